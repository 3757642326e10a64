package epic.mychart.android.library.pushnotifications;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * Builds the request for the deep link data of a push notification.
 */
public class DeepLinkRequestFactory {
    private static DeepLinkRequestFactory instance;

    public static DeepLinkRequestFactory getInstance() {
        if (instance == null) {
            instance = new DeepLinkRequestFactory();
        }
        return instance;
    }

    /**
     * Returns a configured web service that the caller runs; the user, its token and the
     * organization of userContext must be set.
     */
    public IWebService<PushNotificationResponse> fetchPushNotification(UserContext userContext, String pushNotificationId) {
        IWebService<PushNotificationResponse> webService = new WebService<>(false);
        Uri.Builder builder = new Uri.Builder();

        String interconnectUrl = null;
        if (userContext != null && userContext.getUser() != null) {
            interconnectUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
        }
        if (StringUtils.isNullOrWhiteSpace(interconnectUrl)) {
            interconnectUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
        }

        builder.encodedPath(interconnectUrl + "_2019");
        builder.appendEncodedPath("PushNotifications/GetPushNotificationDetails");
        webService.setUrl(builder.build().toString());
        WebService.setUp(webService, userContext, RequestFormat.JSON);
        webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, PushNotificationResponse.class, userContext));
        webService.addParameter("PushNotificationID", pushNotificationId);
        return webService;
    }
}
