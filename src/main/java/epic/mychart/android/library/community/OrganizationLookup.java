package epic.mychart.android.library.community;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import epic.mychart.android.library.utilities.SessionUtil;

import java.util.List;

/**
 * Asks the organisation's server whether the organisations linked to the patient's record are
 * still loading their data for a feature, and tells the screens of that feature (by local
 * broadcast) once the data is all there.
 */
public final class OrganizationLookup {

    /**
     * Broadcast when the linked organisations' data for the checked feature has finished loading.
     */
    public static final String ACTION_COMMUNITY_CONNECTION_UPDATE = "epic.mychart.android.library.utilities.COMMUNITY_CONNECTION_UPDATE";

    private static final OrganizationLookup sInstance = new OrganizationLookup();

    private String mCurrentlyCheckingFeature;

    private OrganizationLookup() {
    }

    public static OrganizationLookup getInstance() {
        return sInstance;
    }

    /**
     * Records the feature (by its server id, e.g. "47" for test results) whose loading status the
     * next request checks.
     */
    public synchronized void setCurrentlyCheckingStatus(String featureId) {
        mCurrentlyCheckingFeature = featureId;
    }

    /**
     * Asks for the loading status of the feature with the next request.
     */
    public void request(String featureId) {
        setCurrentlyCheckingStatus(featureId);
    }

    public synchronized String getCurrentlyCheckingStatus() {
        return mCurrentlyCheckingFeature;
    }

    /**
     * Sends the loading status request for the feature being checked; nothing is sent while no
     * one is signed in or no feature is being checked.
     */
    public static void launchLoadingStatusRequest(Context context) {
        UserContext userContext = SessionUtil.getCurrentUserContext();
        String featureId = getInstance().getCurrentlyCheckingStatus();
        if (userContext == null || userContext.getUser() == null || featureId == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        IWebService<LoadingStatusResponse> webService = new WebService<>(false);
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(UrlProvider.getInstance().getUrlString(UrlType.Interconnect) + "_2019");
        builder.appendEncodedPath("Community/GetLoadingStatus");
        webService.setUrl(builder.build().toString());
        webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
        webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, LoadingStatusResponse.class, userContext));
        webService.addParameter("FeatureId", featureId);
        webService.setCompleteListener(response -> {
            if (response != null && !response.isAnyLoading() && featureId.equals(getInstance().getCurrentlyCheckingStatus())) {
                getInstance().setCurrentlyCheckingStatus(null);
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(ACTION_COMMUNITY_CONNECTION_UPDATE));
            }
        });
        webService.run();
    }

    public static void refresh(Context context) {
        launchLoadingStatusRequest(context);
    }

    /**
     * The server's answer: each linked organisation and whether it is still loading.
     */
    public static class LoadingStatusResponse {
        private List<OrganizationStatus> Organizations;

        boolean isAnyLoading() {
            if (Organizations == null) {
                return false;
            }
            for (OrganizationStatus status : Organizations) {
                if (status.IsLoading) {
                    return true;
                }
            }
            return false;
        }
    }

    static class OrganizationStatus {
        String OrganizationID;
        boolean IsLoading;
    }
}
