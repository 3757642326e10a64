/*
 * Exposes static entry points that start a login and report the outcome to an IWPOnLoginListener,
 * using a username and password, biometric or passcode credentials, or a token or OAuth code. Each
 * login first registers a single shared local BroadcastReceiver for the authentication component's
 * login event action, then hands the credentials to LoginHelper. When the receiver sees a success
 * or error event, it calls the listener's onActivityResult with the request code and a result
 * Intent, then unregisters itself and clears the shared field. getLoginResult reads that Intent
 * back into a WPAPILoginResult, while logout, the post-logout listener and the secondary login
 * settings delegate to stored static state and settings classes.
 */
package epic.mychart.android.library.api.classes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.accountsettings.AccountSettings;
import epic.mychart.android.library.api.enums.WPAPILoginResult;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLogoutListener;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.prelogin.PreloginLogin;
import epic.mychart.android.library.utilities.PreferenceKeys;
import epic.mychart.android.library.utilities.SettingsReader;
import epic.mychart.android.library.utilities.ViewTextUtil;

import java.util.Optional;

public final class WPAPIAuthentication {

    /**
     * The one receiver shared by all login flows. It stays non-null from creation until it handles
     * a success or error event or the next login drops it, and while it is non-null
     * createLoginReceiver returns it instead of building a new one.
     */
    private static BroadcastReceiver loginReceiver;
    /**
     * Set by setOnLogoutListener, cleared by removeOnLogoutListener and returned by
     * getOnLogoutListener.
     */
    private static IWPOnLogoutListener logoutListener;

    public static int WP_RESULT_CONTINUE_LOGIN = 10000;

    /**
     * Key used for getting the number of remaining passcode login attempts.
     */
    public static final String REMAINING_PASSCODE_ATTEMPTS_KEY = "RemainingPasscodeAttemptsKey";

    // No public constructor
    private WPAPIAuthentication() {

    }

    /**
     * Registers a receiver for login events that reports the result to the IWPOnLoginListener.
     *
     * @param listener The IWPOnLoginListener that is notified of the login result.
     * @param loginRequestCode The request code passed back to the listener.
     */
    private static void registerLoginReceiver(final IWPOnLoginListener listener, final int loginRequestCode) {
        // getLoginContext throws IllegalStateException before anything is registered when the
        // listener supplies neither an activity nor a fragment with a context.
        final Context ctx = getLoginContext(listener);
        // The session's server is the branded one the login is sent to.
        WebServer.currentServer = WebServer.getWebServer(ctx);
        // A receiver still pending from an earlier login is unregistered and dropped first, so a
        // fresh one is built for the listener and request code given here.
        unregisterLoginReceiver(ctx);
        final BroadcastReceiver loginReceiver = createLoginReceiver(listener, loginRequestCode);

        final String action = "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT";
        BroadcastManager.registerLocalReceiver(ctx, loginReceiver, action);
    }

    /**
     * Retrieves the WPAPILoginResult from an Intent that has its login result code stored in an int extra.
     *
     * @param loginIntent The Intent that may contain the login result code.
     * @return The WPAPILoginResult for the result code stored in the Intent.
     */
    public static WPAPILoginResult getLoginResult(final Intent loginIntent) {
        // The key matches the one the receiver writes into its result Intent; when the extra is
        // absent, -1 is passed to LoginResultCode.fromInt.
        LoginResultCode loginResultCode = LoginResultCode.fromInt(loginIntent.getIntExtra("epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT", -1));
        return WPAPILoginResult.getLoginResult(loginResultCode);
    }

    /**
     * Retrieves the listener, if any, for an event for after logout has occurred.
     *
     * @return Returns the listener that is attached to happen after logout, if any.
     */
    public static IWPOnLogoutListener getOnLogoutListener() {
        return logoutListener;
    }

    /**
     * Determines if biometrics is currently enabled.
     * @param context A Context object.
     * @return True if biometrics is enabled; false otherwise.
     */
    public static boolean isBiometricEnabled(final Context context) {
        return AccountSettings.isBiometricEnabled(context, WebServer.getWebServer(context));
    }

    /**
     * Determines if passcode is currently enabled.
     * @param context A Context object.
     * @return True if passcode is enabled; false otherwise.
     */
    public static boolean isPasscodeEnabled(final Context context) {
        return AccountSettings.isPasscodeEnabled(WebServer.getWebServer(context));
    }

    /**
     * Returns whether SAML logout is complete.
     *
     * @return Returns true if a saml logout is complete; otherwise, returns false.
     */
    public static boolean isSAMLLogoutComplete() {
        return PreferenceKeys.isSAMLLogoutComplete();
    }

    /**
     * Starts the login process with a username and password.
     *
     * @param listener The IWPOnLoginListener whose onActivityResult is called with the result.
     * @param username The username that will be used to login with.
     * @param password The password that will be used to login with.
     * @param loginRequestCode A unique request code to identify the login flow.  This will be used to identify this
     * request in the listener's onActivityResult.
     */
    public static void login(final IWPOnLoginListener listener,
                             final String username,
                             final String password,
                             final int loginRequestCode) {
        // Registering before starting the login puts the receiver in place before any login event
        // can be broadcast.
        registerLoginReceiver(listener, loginRequestCode);

        OrganizationLogin loginOrgId = OrganizationLogin.getSelfSubmittedInstance(WebServer.getWebServer(getLoginContext(listener)));
        LoginHelper.performUsernamePasswordLogin(loginOrgId, username, password, false);
    }

    /**
     * Starts the login process using biometric authentication. Once the stored credentials are retrieved, the
     * authentication is started server side.
     *
     * @param listener The IWPOnLoginListener whose onActivityResult is called with the result.
     * @param requestCode A unique request code to identify the login flow.  This will be used to identify this
     * request in the listener's onActivityResult.
     */
    public static void loginWithBiometric(final IWPOnLoginListener listener, final int requestCode) {
        // Credentials arrive through a callback; when none are returned, this method registers no
        // receiver and starts no login.
        PreloginLogin.retrieveBiometricCredentials(listener, requestCode, loginCredentials -> {
            if (loginCredentials == null) {
                return;
            }
            registerLoginReceiver(listener, requestCode);
            OrganizationLogin loginOrgId = OrganizationLogin.getSelfSubmittedInstance(WebServer.getWebServer(getLoginContext(listener)));
            LoginHelper.performDeviceTokenLogin(loginOrgId, loginCredentials.getUsername(), loginCredentials.getDeviceToken(),
                    true);
        });
    }

    /**
     * Starts the login process using a passcode.
     *
     * @param listener The IWPOnLoginListener whose onActivityResult is called with the result.
     * @param passcode The passcode that will be used to login with.
     * @param loginRequestCode A unique request code to identify the login flow.  This will be used to identify this
     * request in the listener's onActivityResult.
     */
    public static void loginWithPasscode(final IWPOnLoginListener listener,
                                         final String passcode,
                                         final int loginRequestCode) {
        // Credentials are retrieved synchronously from the passcode; a null result ends the call
        // before any receiver is registered or any login is started.
        PreloginLogin.LoginCredentials loginCredentials = PreloginLogin.retrievePasscodeCredentials(listener, passcode, loginRequestCode);
        if (loginCredentials == null) {
            return;
        }
        registerLoginReceiver(listener, loginRequestCode);
        OrganizationLogin loginOrgId = OrganizationLogin.getSelfSubmittedInstance(WebServer.getWebServer(getLoginContext(listener)));
        LoginHelper.performDeviceTokenLogin(loginOrgId, loginCredentials.getUsername(), loginCredentials.getDeviceToken(),
                false);
    }

    /**
     * Starts the login process with a token and an optional oauth code.
     *
     * @param listener The IWPOnLoginListener whose onActivityResult is called with the result.
     * @param token The token that will be used to login with.
     * @param loginRequestCode A unique request code to identify the login flow.  This will be used to identify this
     * request in the listener's onActivityResult.
     * @param oauthCode (Optional) When given, an oauth code login is performed instead of a token login.
     */
    public static void loginWithToken(final IWPOnLoginListener listener,
                                      final String token,
                                      final int loginRequestCode,
                                      final String oauthCode) {
        registerLoginReceiver(listener, loginRequestCode);

        WebServer server = WebServer.getWebServer(getLoginContext(listener));

        // A non-null oauthCode selects the OAuth code login with the token; otherwise a plain
        // token login runs with an empty string as its second argument.
        if (oauthCode != null) {
            LoginHelper.performOAuthCodeLogin(OrganizationLogin.getSelfSubmittedInstance(server), token, oauthCode);
        }
        else {
            LoginHelper.performTokenLogin(OrganizationLogin.getSelfSubmittedInstance(server), "", token, false);
        }
    }

    /**
     * Starts the logout process.
     *
     * @param activity Activity used for logging out.
     */
    public static void logout(final Activity activity) {
        // Logs out as the library's own screens do: the session and the signed-in status end, and
        // the app's launch screen comes back; the stored logout listener is told by PreferenceKeys.
        ViewTextUtil.performLogout(activity, false, false);
    }

    /**
     * Returns an Intent that can be used by the application to start the Login Activity.
     *
     * @param context A Context object.
     * @return An Intent that can be used to start the Login Activity.
     */
    public static Intent makeLoginIntent(final Context context) {
        return new Intent(context, LoginActivity.class);
    }

    /**
     * Removes the IWPOnLogoutListener from being notified after logout has complete.
     */
    public static void removeOnLogoutListener() {
        logoutListener = null;
    }

    /**
     * Sets a listener to be notified after logout has occurred.
     *
     * @param listener A listener for post logout notification.
     */
    public static void setOnLogoutListener(final IWPOnLogoutListener listener) {
        logoutListener = listener;
    }

    /**
     * Retrieves the username used for secondary logins - e.g. biometrics, and passcode.
     *
     * @param applicationContext Context in which the secondary login information was set.
     * @return The username for the secondary login. Returns an empty string if biometric and passcode login is disabled.
     */
    public static String getUsernameForSecondaryLogin(final Context applicationContext) {
        // Stays empty unless passcode or biometric login is enabled for the current web server, in
        // which case the username saved for that server's organization ID is returned.
        String username = "";

        WebServer server = WebServer.getWebServer(applicationContext);

        if (isPasscodeEnabled(applicationContext) || isBiometricEnabled(applicationContext)) {
            username = SettingsReader.getSavedUsername(server.getOrganizationId());
        }

        return username;
    }

    /**
     * Creates the login BroadcastReceiver if it does not exist yet.
     *
     * @return A BroadcastReceiver for a login that will have onActivityResult called with the BroadcastReceiver's
     * loginRequestCode.
     */
    private static synchronized BroadcastReceiver createLoginReceiver(final IWPOnLoginListener listener,
                                                                      final int loginRequestCode) {
        // Because the method is synchronized, two threads calling it together cannot each build a
        // receiver; the second one gets the first one's.
        if (loginReceiver == null) {
            loginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context ctx, final Intent broadcastIntent) {
                    // Only LOGIN_ERROR and LOGIN_SUCCESS end the flow; any other event code is
                    // ignored and the receiver stays registered for the next event.
                    if (broadcastIntent != null) {
                        switch (LoginHelper.getEventCode(broadcastIntent)) {
                            case LOGIN_ERROR:
                                // The error's LoginResultCode value goes under the same key that
                                // getLoginResult reads, and the listener gets RESULT_CANCELED with
                                // no deep link.
                                int errorCode = LoginHelper.getResultCode(broadcastIntent).getValue();
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT", errorCode);
                                listener.onActivityResult(loginRequestCode, Activity.RESULT_CANCELED, resultIntent,
                                        null);
                                unregisterLoginReceiver(ctx);
                                break;

                            case LOGIN_SUCCESS:
                                // A success reports RESULT_OK with the SUCCESS code and passes
                                // along any deep link from the broadcast as an IWPDeepLink.
                                IDeepLink deepLink = LoginHelper.getDeepLink(broadcastIntent);
                                Intent successIntent = new Intent();
                                successIntent.putExtra("epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT",
                                        LoginResultCode.SUCCESS.getValue());
                                listener.onActivityResult(loginRequestCode, Activity.RESULT_OK, successIntent,
                                        (IWPDeepLink) deepLink);
                                // Unregistering also clears the static field, so the next login
                                // builds a fresh receiver bound to its own listener and request
                                // code.
                                unregisterLoginReceiver(ctx);
                                break;
                            default:
                        }
                    }
                }
            };
        }

        return loginReceiver;
    }

    /**
     * Unregister the loginReceiver on the provided Context.
     *
     * @param ctx The context on which to unregister the loginReceiver.
     */
    private static void unregisterLoginReceiver(final Context ctx) {
        // The null check makes a second call a no-op once the receiver has been cleared.
        if (loginReceiver != null) {
            BroadcastManager.unregisterReceiver(ctx, loginReceiver);
            loginReceiver = null;
        }
    }

    private static Context getLoginContext(final IWPOnLoginListener listener) {
        // Prefers the listener's fragment activity and only asks for the fragment when that is
        // null; a missing fragment, or a fragment whose getContext returns null, both end in
        // IllegalStateException.
        return Optional.<Context>ofNullable(listener.getFragmentActivity())
                .orElseGet(() -> Optional.ofNullable(listener.getFragment())
                        .map(Fragment::getContext)
                        .orElseThrow(() -> new IllegalStateException("Failed to get context from IWPOnLoginListener. Your implementation should define either getFragment or getFragmentActivity.")));
    }
}
