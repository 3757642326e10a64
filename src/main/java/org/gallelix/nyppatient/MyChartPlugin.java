/*
 * Bridges JavaScript calls from a Cordova web view to the WPAPI library. execute maps action names
 * to private handlers. The three login actions launch EpicActivity for a result with a login mode
 * in its extras, store the callback in the static callBack, and answer NO_RESULT with keepCallback
 * so JavaScript keeps waiting. onActivityResult then either opens the library homepage, plus a
 * deep-linked screen for loginType "Appointments" or "UrgentCare", or sends the library's error
 * message on the stored callback. Each login also installs a logout listener that later sends
 * "successResult" on that login's callback. The query actions answer at once with OK or ERROR
 * strings.
 */
package org.gallelix.nyppatient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.api.classes.WPAPIActivity;
import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.api.enums.WPAPILoginResult;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLogoutListener;
import epic.mychart.android.library.api.classes.WPAPIPersonManager;
import epic.mychart.android.library.api.classes.WPAPIHomepage;
import epic.mychart.android.library.api.classes.WPAPIIdleTimer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyChartPlugin extends CordovaPlugin {
    private final static int REQUEST_NONE = -1;
    private static final int REQUEST_MEDADVICE = 1;
    private static final int REQUEST_SCHEDULE = 2;
    private static final int REQUEST_WEBSCHEDULE = 3;
    private static final int REQUEST_TERMSCONDITIONS = 4;

    /**
     * Same value EpicActivity uses. onActivityResult acts only on results with this code, and
     * ignores the 54321 results from the screens it opens after login.
     */
    private static final int REQUECT_CODE = 12345;

    /**
     * Created lazily by getIdleTimeoutListener and reused after that.
     */
    WPAPIIdleTimer.IWPOnIdleTimeoutListener mIdleTimeoutListener;
    /**
     * Set only by EpicLogin from its third argument. Touch and passcode logins keep whatever the
     * last EpicLogin stored ("" at first), which still steers the navigation after login.
     */
    private String loginType = "";

    /**
     * Static so that onActivityResult can reach the JavaScript callback of the most recent login.
     * Each new login overwrites it.
     */
    private static CallbackContext callBack;

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Returning false for an unknown action makes Cordova report an invalid action to
        // JavaScript.
        switch (action) {
            case "showSpringBoard":
                this.ShowSpringBoard(args, callbackContext);
                break;
            case "isLoggedIn":
                this.isLoggedIn(args, callbackContext);
                break;
            case "logout":
                this.logout(args, callbackContext);
                break;
            case "EpicTouchLogin":
                this.EpicTouchLogin(args, callbackContext);
                break;
            case "EpicPassCodeLogin":
                this.EpicPassCodeLogin(args, callbackContext);
                break;
            case "isTouchIDEnabled":
                this.isTouchIDEnabled(args, callbackContext);
                break;
            case "isPasscodeEnabled":
                this.isPasscodeEnabled(args, callbackContext);
                break;

            case "EpicLogin":
                this.EpicLogin(args, callbackContext);
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * With keepCallBack true, Cordova keeps the callback open, so a later sendPluginResult on the
     * same context still reaches JavaScript.
     */
    private void sendNoResult(CallbackContext callbackContext, Boolean keepCallBack) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
        pluginResult.setKeepCallback(keepCallBack);
        callbackContext.sendPluginResult(pluginResult);
    }

    private void sendEmptyResult(CallbackContext callbackContext) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
        pluginResult.setKeepCallback(false);
        callbackContext.sendPluginResult(pluginResult);
    }

    private void sendJSONArrayResult(CallbackContext callbackContext, JSONArray data) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, data);
        pluginResult.setKeepCallback(false);
        callbackContext.sendPluginResult(pluginResult);
    }

    private void sendJSONObjectResult(CallbackContext callbackContext, JSONObject data) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, data);
        pluginResult.setKeepCallback(false);
        callbackContext.sendPluginResult(pluginResult);
    }

    private void sendStringResult(CallbackContext callbackContext, String data) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, data);
        pluginResult.setKeepCallback(false);
        callbackContext.sendPluginResult(pluginResult);
    }

    /**
     * keepCallback is not set here, so it stays at PluginResult's default of false and the error
     * ends the callback.
     */
    private void sendErrorResult(CallbackContext callbackContext, String data) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, data);
        callbackContext.sendPluginResult(pluginResult);
    }

    /**
     * A negative answer is sent as an error with "False", so JavaScript receives it in its failure
     * handler rather than its success handler.
     */
    private void isTouchIDEnabled(JSONArray args, CallbackContext callbackContext) {
        if (WPAPIAuthentication.isBiometricEnabled(this.getContext())) {
            this.sendStringResult(callbackContext, "True");
        } else {
            this.sendErrorResult(callbackContext, "False");
        }
    }

    private void EpicTouchLogin(JSONArray args, CallbackContext callbackContext) {
        Context returnActivity = cordova.getActivity().getApplicationContext();
        // Installing a listener replaces the one from any earlier login. The captured
        // callbackContext is this call's, which stays open because of the sendNoResult(true)
        // below, so a later logout reports "successResult" to this call.
        WPAPIAuthentication.setOnLogoutListener(new IWPOnLogoutListener() {
            @Override
            public void onLogoutFinished(Activity activity) {
                activity.finish();
                sendStringResult(callbackContext, "successResult");
            }

            @Override
            public boolean shouldUseCustomUI() {
                return false;
            }

            @Override
            public void onLogoutStarted(Activity activity) {

            }

            @Override
            public void canDismissUI() {

            }
        });

        // For TouchId, EpicActivity passes neither username nor password to the library, so empty
        // strings are enough.
        Intent intent = new Intent(returnActivity, EpicActivity.class);
        intent.putExtra("username", "");
        intent.putExtra("password", "");
        intent.putExtra("logintype", "TouchId");
        this.cordova.startActivityForResult(this, intent, REQUECT_CODE);

        // Stored before the pending reply so that onActivityResult can send a login error to this
        // call.
        callBack = callbackContext;
        this.sendNoResult(callbackContext, true);
    }

    private void isPasscodeEnabled(JSONArray args, CallbackContext callbackContext) {
        if (WPAPIAuthentication.isPasscodeEnabled(this.getContext())) {
            this.sendStringResult(callbackContext, "True");
        } else {
            this.sendErrorResult(callbackContext, "False");
        }
    }

    private void EpicPassCodeLogin(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // args[0] holds the passcode. A missing entry throws JSONException out of execute.
        String password = args.getString(0);
        Context returnActivity = cordova.getActivity().getApplicationContext();
        WPAPIAuthentication.setOnLogoutListener(new IWPOnLogoutListener() {
            @Override
            public void onLogoutFinished(Activity activity) {
                activity.finish();
                sendStringResult(callbackContext, "successResult");
            }

            @Override
            public boolean shouldUseCustomUI() {
                return false;
            }

            @Override
            public void onLogoutStarted(Activity activity) {

            }

            @Override
            public void canDismissUI() {

            }
        });

        Intent intent = new Intent(returnActivity, EpicActivity.class);
        intent.putExtra("username", "");
        // The passcode travels as the "password" extra, which EpicActivity hands to
        // loginWithPasscode.
        intent.putExtra("password", password);
        intent.putExtra("logintype", "PassCode");
        this.cordova.startActivityForResult(this, intent, REQUECT_CODE);

        callBack = callbackContext;
        this.sendNoResult(callbackContext, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        IWPPerson patient = WPAPIPersonManager.getCurrentPerson();
        if (requestCode == REQUECT_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // On success the homepage is opened only if the library returns an intent for it.
                // When it returns null, nothing is started and no result is sent.
                Intent homeintent = WPAPIHomepage.makeHomepageIntent(cordova.getActivity().getApplicationContext(), null);
                if (homeintent != null) {
                    WPAPIIdleTimer.resetTimer();

                    cordova.startActivityForResult(this, homeintent, 54321);
                    if (this.loginType.equals("Appointments")) {
                        Intent intent_appointments;
                        intent_appointments = WPAPIActivity.makeIntentForActivity("epichttp://appointments", cordova.getActivity().getApplicationContext());
                        cordova.startActivityForResult(this, intent_appointments, 54321);
                    }
                    if (this.loginType.equals("UrgentCare")) {
                        Intent telehealthIntent;
                        telehealthIntent = WPAPIActivity.makeIntentForActivity("epichttp://telehealth", cordova.getActivity().getApplicationContext());
                        cordova.startActivityForResult(this, telehealthIntent, 54321);
                    }
                }
            } else {
                // On failure or cancellation, the library decodes the reason from the returned
                // intent. Its name is logged and its message is sent as an error on callBack.
                WPAPILoginResult result = WPAPIAuthentication.getLoginResult(intent);
                Log.i("MyLoginActivity", result.name());

                String message = result.getErrorMessage(cordova.getActivity().getApplicationContext(), null);
                // An empty message sends nothing, so the JavaScript callback stays pending.
                if (!message.isEmpty()) {
                    PluginResult errorResult = new PluginResult(PluginResult.Status.ERROR, message);
                    callBack.sendPluginResult(errorResult);
                }
            }
        }
    }

    public Context getContext() {
        return this.cordova.getActivity().getApplicationContext();
    }

    /**
     * Empty body: activities are launched through cordova.startActivityForResult, not through this
     * method.
     */
    public void startActivityForResult(Intent intent, int requestCode) {

    }

    public FragmentManager getSupportFragmentManager() {
        return null;
    }

    private void EpicLogin(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Expected args order: username, password, then a loginType that controls navigation after
        // login.
        String username = args.getString(0);
        String password = args.getString(1);
        this.loginType = args.getString(2);

        Context returnActivity = cordova.getActivity().getApplicationContext();

        WPAPIAuthentication.setOnLogoutListener(new IWPOnLogoutListener() {
            @Override
            public void onLogoutFinished(Activity activity) {
                activity.finish();
                sendStringResult(callbackContext, "successResult");
            }

            @Override
            public boolean shouldUseCustomUI() {
                return false;
            }

            @Override
            public void onLogoutStarted(Activity activity) {

            }

            @Override
            public void canDismissUI() {

            }
        });

        Intent intent = new Intent(returnActivity, EpicActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        // The extra is always "Password" here. The caller's third argument only affects what opens
        // after a successful login.
        intent.putExtra("logintype", "Password");
        this.cordova.startActivityForResult(this, intent, REQUECT_CODE);

        callBack = callbackContext;
        this.sendNoResult(callbackContext, true);
    }

    private void ShowSpringBoard(JSONArray args, CallbackContext callbackContext) throws JSONException {

        Activity returnActivity = cordova.getActivity();
        // With a homepage intent, the homepage and then the appointments screen are opened.
        // Without one and with no current person, JavaScript is told to end its session through
        // MyChartPlugin.EpicSessionLogOut.
        Intent intent = WPAPIHomepage.makeHomepageIntent(returnActivity, null);
        if (intent != null) {
            Intent intent_appointments;

            WPAPIIdleTimer.resetTimer();

            returnActivity.startActivity(intent);

            intent_appointments = WPAPIActivity.makeIntentForActivity("epichttp://appointments", returnActivity);
            returnActivity.startActivity(intent_appointments);

        } else if (WPAPIPersonManager.getCurrentPerson() == null) {

            webView.loadUrl("javascript:MyChartPlugin.EpicSessionLogOut()");
        }

        // The callback is left open with no result whichever branch ran.
        this.sendNoResult(callbackContext, true);

    }

    private void logout(JSONArray args, CallbackContext callbackContext) {
        String logoutStatus = "User Logged Out";
        this.sendStringResult(callbackContext, logoutStatus);

    }

    private void isLoggedIn(JSONArray args, CallbackContext callbackContext) {

        if (WPAPIPersonManager.getCurrentPerson() != null) {
            this.sendStringResult(callbackContext, "User Logged In");
        } else {
            this.sendErrorResult(callbackContext, "User Not Logged");
        }

        this.sendErrorResult(callbackContext, "UserNotLogged");

    }

    /**
     * Both timeout callbacks run the same JavaScript session logout. The same listener instance is
     * returned on every call.
     */
    public WPAPIIdleTimer.IWPOnIdleTimeoutListener getIdleTimeoutListener() {

        if (mIdleTimeoutListener == null) {
            mIdleTimeoutListener = new WPAPIIdleTimer.IWPOnIdleTimeoutListener() {


                @Override
                public void onIdleTimeout() {
                    webView.loadUrl("javascript:MyChartPlugin.EpicSessionLogOut()");

                }
                public void onIdleTimeoutComplete() {
                    webView.loadUrl("javascript:MyChartPlugin.EpicSessionLogOut()");
                }
            };
        }
        return mIdleTimeoutListener;
    }

}
