package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuditEvent;
import epic.mychart.android.library.general.AuthenticationStatusHolder;
import epic.mychart.android.library.general.LogEvent;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.session.SessionHelper;
import epic.mychart.android.library.springboard.CustomFeature;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * Helpers for putting text on screen: labels that hide when empty, currency amounts, short
 * messages, and the store intent used by login pages.
 */
public final class ViewTextUtil {

    private static boolean sOverrideLocked;

    private ViewTextUtil() {
    }

    /**
     * @return True once the server override URL may no longer be changed.
     */
    public static boolean isOverrideLocked() {
        return sOverrideLocked;
    }

    /**
     * Sets the label's text; a null text clears the label.
     */
    public static void setText(TextView view, CharSequence text) {
        if (view == null) {
            return;
        }
        view.setText(text == null ? "" : text);
    }

    /**
     * Sets the label's text and shows it only when the text is not empty.
     */
    public static void setTextAndVisibility(TextView view, CharSequence text) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            view.setText("");
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The amount in the device's currency format; a null amount gives an empty string.
     */
    public static String formatCurrency(BigDecimal amount) {
        if (amount == null) {
            return "";
        }
        return NumberFormat.getCurrencyInstance().format(amount);
    }

    /**
     * Writes the user action to the app's log.
     */
    public static void logEvent(AuditEvent event) {
        Logger.getInstance().info(event.toString());
    }

    /**
     * Writes a feature's event to the application's log.
     */
    public static void log(LogEvent event) {
        Log.i("MyChart", event.toString());
    }

    /**
     * Shows a short message over the current screen.
     */
    public static void showText(Context context, CharSequence message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Decodes a byte array sent as Base64 text; null when the text is empty or not Base64.
     */
    public static byte[] decodeBytes(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * An intent that opens the store page of the application with the given id; extraQuery, when
     * not empty, is added to the page's query.
     */
    public static Intent createPlayStoreIntent(Context context, String applicationId, String extraQuery) {
        String url = "market://details?id=" + Uri.encode(applicationId == null ? "" : applicationId);
        if (!TextUtils.isEmpty(extraQuery)) {
            url += "&" + extraQuery;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Opens the intent (a link, a phone number, another app) for the named feature; a request code
     * above 0 asks for a result. When no app on the device can open it, the user is told so.
     */
    public static void launchIntent(Activity activity, Intent intent, String featureName, boolean isInternal,
                                    int requestCode, CustomFeature.LaunchFeatureType launchType) {
        try {
            if (requestCode > 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            showText(activity, activity.getString(R.string.wp_generic_missingapplicationbrowser));
        }
    }

    /**
     * Opens a map app at the coordinates, labelled with the address (or the place name when one is
     * given).
     */
    public static void openMap(Activity activity, String address, String featureName, String placeName,
                               double latitude, double longitude) {
        String label = StringUtils.isNullOrWhiteSpace(placeName) ? address : placeName;
        String uri = "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude
                + (StringUtils.isNullOrWhiteSpace(label) ? "" : "(" + Uri.encode(label) + ")");
        launchIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), featureName, false, 0,
                CustomFeature.LaunchFeatureType.UNKNOWN);
    }

    /**
     * Opens the link in the app that handles it (the browser for a web page).
     */
    public static void openLink(Activity activity, String link) {
        if (StringUtils.isNullOrWhiteSpace(link)) {
            return;
        }
        launchIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(link)), link, false, 0,
                CustomFeature.LaunchFeatureType.UNKNOWN);
    }

    /**
     * @return The reason the patient gave for refusing the proxy's access, or an empty string.
     */
    public static String getRefusalDetail(Context context, PatientAccess access) {
        String reason = access.getRefusalReason();
        return reason == null ? "" : reason;
    }

    /**
     * @return The name that identifies the patient to the user: the proxy display name when there
     * is one, otherwise the patient's name.
     */
    public static String getPatientIdentifier(Context context, PatientAccess access) {
        String name = access.getProxyDisplayName();
        return StringUtils.isNullOrWhiteSpace(name) ? access.getName() : name;
    }

    /**
     * Ends the signed-in session and starts the app flow over: at the login screen, where another
     * organisation can be picked, when switchOrganization is set, otherwise at the app's launch
     * screen.
     *
     * @param isSessionTimeout whether the session ends because it was idle too long
     */
    public static void performLogout(Context context, boolean isSessionTimeout, boolean switchOrganization) {
        SessionHelper.stopIdleTimer();
        PreferenceKeys.logout(context instanceof Activity ? (Activity) context : null);
        AuthenticationStatusHolder.setAuthenticationStatus(WPAPIAuthenticationStatus.NOT_AUTHENTICATED);
        Intent intent = switchOrganization ? new Intent(context, LoginActivity.class) : MyChartManager.getLaunchIntent(context);
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * @return True when a user is fully signed in, so a screen may act on results that need the
     * session.
     */
    public static boolean isReady() {
        return AuthenticationStatusHolder.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED;
    }

    /**
     * Opens directions to the destination (an address) in a maps app; when the device has none,
     * the maps web page opens in the web view.
     *
     * @param purpose What the directions are for, noted in the log when no app can open them.
     */
    public static void openDirections(Activity activity, String destination, String purpose, WebView webView) {
        Uri directions = Uri.parse("https://www.google.com/maps/dir/?api=1&destination=" + Uri.encode(destination));
        Intent intent = new Intent(Intent.ACTION_VIEW, directions);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.i("ViewTextUtil", "no maps app for directions " + purpose);
            if (webView != null) {
                webView.loadUrl(directions.toString());
            }
        }
    }

    /**
     * Writes to the app's log that a document of the MIME type was shown.
     */
    public static void recordView(String mimeType) {
        Logger.getInstance().info("document viewed: " + mimeType);
    }

    /**
     * Writes to the app's log that a document of the MIME type was downloaded.
     */
    public static void recordDownload(String mimeType) {
        Logger.getInstance().info("document downloaded: " + mimeType);
    }

    /**
     * @return True when a text about the patient names them: the patient is not the signed-in user.
     */
    public static boolean shouldShowPatientName(PatientAccess patient) {
        return patient != null && !patient.isSelf();
    }

    /**
     * Handles a screen that is being recreated from its saved state: its one-time prompts were
     * already shown, and a screen whose session ended meanwhile is closed.
     *
     * @return true when there was saved state, so the caller skips its first-start work.
     */
    public static boolean handleSavedInstanceState(Bundle savedInstanceState, Activity activity) {
        if (savedInstanceState == null) {
            return false;
        }
        if (SessionUtil.getCurrentUser() == null) {
            activity.finish();
        }
        return true;
    }
}
