/*
 * Gives host apps static access to the MyChart Now component: checking access, listing available
 * activities, mapping activity enums to feature names, and obtaining an embeddable fragment or a
 * deep link Intent. Each call looks up the component API from ComponentAPIProvider and, where
 * needed, builds a PatientContext from the current web server, user and patient in FeatureAccess.
 * Component results are then turned into the library's public result and error types. A missing
 * component yields a null return, a listener error or MISSING_CLIENT_COMPONENT rather than an
 * exception.
 */
package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.enums.WPAPIMyChartNowActivity;
import epic.mychart.android.library.api.interfaces.listeners.IWPMyChartNowFeatureListListener;
import epic.mychart.android.library.components.MyChartNowComponents;
import epic.mychart.android.library.general.FeatureAccess;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.PreferenceKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Provides a set of utility methods to help manage MyChart Now.
 */
public class WPAPIMyChartNow {
    /**
     * Private constructor to prevent instantiation.
     */
    private WPAPIMyChartNow() {}

    /**
     * Returns the access check result for MyChart Now.
     *
     * @return The access check result.
     */

    public static WPAPIAccessResult accessResultForMyChartNow() {
        IMyChartNowComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        PatientContext patientContext = ContextProvider.get().getContext(WebServer.currentServer, FeatureAccess.getCurrentUser(), FeatureAccess.getCurrentPatient());

        // Authentication is checked first: without a login or a patient context the result is
        // NOT_AUTHENTICATED even if the component is missing, so MISSING_CLIENT_COMPONENT is
        // returned only for a logged-in user.
        if (PreferenceKeys.isLoggedIn() && patientContext != null) {
            if (api == null) {
                return WPAPIAccessResult.MISSING_CLIENT_COMPONENT;
            }
            ComponentAccessResult componentAccessResult = api.hasAccessForMyChartNow(patientContext);
            if (componentAccessResult == ComponentAccessResult.MISSING_SERVER_UPDATE) {
                return WPAPIAccessResult.MISSING_SERVER_UPDATE;
            }
            else if (componentAccessResult == ComponentAccessResult.MISSING_SECURITY) {
                return WPAPIAccessResult.MISSING_SECURITY;
            }
            else if (componentAccessResult != ComponentAccessResult.ACCESS_ALLOWED){
                return WPAPIAccessResult.UNKNOWN_ERROR;
            }

            return WPAPIAccessResult.ACCESS_ALLOWED;
        }
        return WPAPIAccessResult.NOT_AUTHENTICATED;
    }

    /**
     * Gets a list of the MyChart Now activities that are available for the user. These names can be used with the other
     * WPAPIMyChartNow API calls to perform actions.
     */
    public static void getMyChartNowFeatureList(final IWPMyChartNowFeatureListListener listener) {
        IMyChartNowComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        PatientContext patientContext = ContextProvider.get().getContext(WebServer.currentServer, FeatureAccess.getCurrentUser(), FeatureAccess.getCurrentPatient());

        // The component check runs before the patient context check, so with both missing the
        // listener receives the component error; each failure returns after exactly one listener
        // call.
        if (api == null) {
            listener.onNotGetMyChartNowFeaturesWithError(new WPAPIError("MyChart Now component is not registered.", WPAPIErrorType.GENERIC_FAILURE));
            return;
        }

        if (patientContext == null) {
            listener.onNotGetMyChartNowFeaturesWithError(new WPAPIError("Patient context was not available.", WPAPIErrorType.GENERIC_FAILURE));
            return;
        }

        api.getMyChartNowActivities(patientContext, new IMyChartNowComponentAPI.OnMyChartNowActivitiesLoaded() {
            @Override
            public void myChartNowActivitiesError(int errorCode) {
                listener.onNotGetMyChartNowFeaturesWithError(new WPAPIError("MyChart Now activities are not available.", WPAPIErrorType.GENERIC_FAILURE));
            }

            @Override
            public void myChartNowActivitiesLoaded(List<String> activities) {
                // A null or empty list is reported as an error rather than as an empty success,
                // and a non-empty list is copied into a new ArrayList before being handed to the
                // listener.
                if (activities != null && activities.size() > 0) {
                    listener.onGetMyChartNowFeatures(new ArrayList<>(activities));
                }
                else {
                    listener.onNotGetMyChartNowFeaturesWithError(new WPAPIError("MyChart Now activities are not available.", WPAPIErrorType.GENERIC_FAILURE));
                }
            }
        });
    }

    /**
     * For a given activity type, get the MyChart Now feature name that can be used in some of the other APIs.
     * @param activity The {@link WPAPIMyChartNowActivity}.
     */
    public static String getMyChartNowFeatureNameForActivity(WPAPIMyChartNowActivity activity) {
        // Activities without a case keep UNSUPPORTED, whose activity descriptor is then returned;
        // a null activity throws in the switch.
        BaseFeatureType featureType = BaseFeatureType.UNSUPPORTED;
        switch (activity) {
            case CARE_TEAM:
                featureType = BaseFeatureType.CARE_TEAM;
                break;
            case QUESTIONNAIRES:
                featureType = BaseFeatureType.QUESTIONNAIRES;
                break;
            case MEDICATIONS:
                featureType = BaseFeatureType.MEDICATIONS_LIST;
                break;
            case TEST_RESULTS:
                featureType = BaseFeatureType.TEST_RESULTS_LIST;
                break;
            case EDUCATION:
                featureType = BaseFeatureType.EDUCATION;
                break;
            case DOCUMENT_CENTER:
                featureType = BaseFeatureType.MY_DOCUMENTS;
                break;
        }

        return featureType.getActivityDescriptor();
    }

    /**
     * Gets a fragment that can be embedded in your application that displays the MyChart Now list of activities.
     *
     * @return An initialized fragment containing the MyChart Now information or null if the fragment could not be
     * obtained.
     */
    public static Fragment getMyChartNowFragment() {
        IMyChartNowComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        PatientContext patientContext = ContextProvider.get().getContext(WebServer.currentServer,
                FeatureAccess.getCurrentUser(),
                FeatureAccess.getCurrentPatient());
        // Returns null unless the patient context, the component and its fragment are all
        // available; a fragment that is returned is always wrapped by MyChartNowComponents first.
        if (patientContext != null && api != null) {
            Fragment fragment = api.getMyChartNowWidgetFragment(patientContext);
            if (fragment != null) {
                return MyChartNowComponents.wrapFragment(fragment);
            }
        }

        return null;
    }
    
    /**
     * Get an Intent for a MyChart Now deep link, or null if the MyChart Now component is not registered.
     *
     * @param extras Extra information about a MyChart Now dropoff.
     * @return An intent for the MyChart Now deep link.
     */
    public static Intent makeMyChartNowDeepLinkIntent(Context context, Map<String, String> extras) {
        IMyChartNowComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        // Only the component's presence is checked here; the context and extras are passed
        // straight to the component.
        if (api != null) {
            return  api.getMyChartNowDeepLinkIntent(context, FeatureAccess.getCurrentPatient(), extras);
        }
        else {
            return null;
        }
    }
}
