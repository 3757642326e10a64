/*
 * Builds the web request that saves personal preferences. getApi creates one DefaultPersonalizeApi
 * on first use and returns it on every later call. createSaveRequest picks a base URL and adds a
 * versioned endpoint path. It then sets the user agent, token authorization, locale, device and
 * website headers, the JSON processors and the preference list. The caller attaches listeners and
 * runs the request.
 */
package epic.mychart.android.library.personalize;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.List;

/**
 * Provides an implementation of {@link PersonalizeApi}
 */
public class PersonalizeApiProvider {
    /**
     * Set on the first getApi call and reused after that.
     */
    private static PersonalizeApi apiInstance;

    /**
     * @return An implementation of {@link PersonalizeApi}
     */
    public static PersonalizeApi getApi() {
        if (apiInstance == null) {
            apiInstance = new DefaultPersonalizeApi();
        }
        return apiInstance;
    }

    /**
     * A default implementation of {@link PersonalizeApi} that handles making requests via {@link WebService}.
     */
    private static class DefaultPersonalizeApi implements PersonalizeApi {

        @Override
        public IWebService<PersonalizeResponse> createSaveRequest(UserContext userContext, List<PersonalPreference> preferences) {
            IWebService<PersonalizeResponse> webService = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();

            String interconnectUrl = null;
            // The user's own Interconnect URL is used when the context has a user; a blank result
            // falls back to the global URL from UrlProvider.
            if (userContext != null && StringUtils.isNullOrWhiteSpace(null) && userContext.getUser()!=null) {
                interconnectUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }

            if (StringUtils.isNullOrWhiteSpace(interconnectUrl)) {
                interconnectUrl = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // The suffix is joined directly onto the base, so a base of ".../Interconnect" becomes
            // ".../Interconnect_2019/Preferences/SavePersonalPreferences" once the next line
            // appends the endpoint.
            builder.encodedPath(interconnectUrl + "_2019");
            builder.appendEncodedPath("Preferences/SavePersonalPreferences");
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // The token is sent as "MyChart <token>". This step and the headers below read
            // userContext and its user directly, so both must be non-null here.
            String mychartToken = userContext.getUser().getToken(TokenType.MyChart);
            webService.setAuthorization("MyChart " + mychartToken);
            webService.addHeader("X-Epic-Locale", userContext.getUser().getLocaleString());
            webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
            webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, PersonalizeResponse.class, userContext));
            // The whole list goes under one parameter name and is serialized by the JSON request
            // processor set above.
            webService.addParameter("UpdatedPersonalPreferencesList", preferences);

            return webService;
        }
    }
}
