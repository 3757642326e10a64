package epic.mychart.android.library.utilities;

import android.app.Activity;

import com.brivitra.patientengagement.core.session.ContextProvider;

import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLogoutListener;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * State of the signed-in session that outlives a single screen: whether someone is signed in, and
 * ending the session.
 */
public final class PreferenceKeys {

    private PreferenceKeys() {
    }

    /**
     * @return The key under which it is kept that the user went past the arrival prompt (the
     * arrival onboarding).
     */
    public static String getArrivalPromptShownKey() {
        return "wp_arrival_onboarding_seen";
    }

    /**
     * @return The key under which the user's choice to have arrival at appointments monitored is
     * kept.
     */
    public static String getArrivalMonitoringKey() {
        return "wp_arrival_monitoring_enabled";
    }

    public static boolean isLoggedIn() {
        return SessionUtil.getCurrentUser() != null;
    }

    /**
     * @return True once no one is signed in any more, which is when the logout of a SAML-signed-in
     * user has ended its session.
     */
    public static boolean isSAMLLogoutComplete() {
        return !isLoggedIn();
    }

    /**
     * Ends the signed-in session and tells the application's logout listener, if any, before and
     * after.
     */
    public static void logout(Activity activity) {
        IWPOnLogoutListener listener = WPAPIAuthentication.getOnLogoutListener();
        if (listener != null) {
            listener.onLogoutStarted(activity);
        }
        ContextProvider.get().clearContext();
        WebServer.currentServer = null;
        if (listener != null) {
            listener.onLogoutFinished(activity);
        }
    }
}
