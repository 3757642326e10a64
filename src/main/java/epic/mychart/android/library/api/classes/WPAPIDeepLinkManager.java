package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.deeplink.IDeepLinkAlertProvider;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.pushnotifications.PushDeepLinks;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.ViewTextUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs MyChart deep links for the hosting application. A link to a MyChart screen opens that
 * screen when a user is signed in; before login a pre-login link runs (PreloginDeeplinkManager) and
 * any other is kept as the pending link, which the homepage opens after login
 * (WPAPIHomepage.makeHomepageIntent). A web (http/https) link is
 * resolved first (DeepLinkManager.checkMismatchedOrganization) and the MyChart link it leads to is
 * run in the same way; one that leads to another organisation than the signed-in one asks first
 * (showMismatchedOrgAlert).
 */
public final class WPAPIDeepLinkManager {

    private static final String TAG = "WPAPIDeepLinkManager";

    private static IWPDeepLink sPendingDeepLink;

    private WPAPIDeepLinkManager() {
    }

    /**
     * Runs a deep link given as a URL.
     */
    public static WPAPIDeepLinkExecuteResult execute(Context context, String url) {
        if (url == null || url.trim().isEmpty()) {
            return WPAPIDeepLinkExecuteResult.ExecuteFailedUnknown;
        }
        return execute(context, new WPDeepLink(url.trim(), null));
    }

    /**
     * Runs a deep link object, e.g. one handed out with a push notification.
     */
    public static WPAPIDeepLinkExecuteResult execute(Context context, IWPDeepLink deepLink) {
        if (deepLink == null || deepLink.getUrl() == null) {
            return WPAPIDeepLinkExecuteResult.ExecuteFailedUnknown;
        }
        Uri uri = Uri.parse(deepLink.getUrl());
        String scheme = uri.getScheme();
        if (scheme == null || uri.getHost() == null) {
            return WPAPIDeepLinkExecuteResult.ExecuteFailedUnknown;
        }
        if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
            DeepLinkManager.executeWebLink(context, deepLink.getUrl());
            return WPAPIDeepLinkExecuteResult.ExecuteSuccess;
        }
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
            // Pre-login links (token login, organisation selection, pre-login pages) run now; any
            // other reaches the deep-link component, which keeps it (keepForLogin) for the homepage.
            PreloginDeeplinkManager.handleDeeplink(context, deepLink instanceof IDeepLink ? (IDeepLink) deepLink : new DeepLink(deepLink.getUrl()));
            return WPAPIDeepLinkExecuteResult.ExecuteSuccess;
        }
        if (deepLink instanceof IDeepLink && ((IDeepLink) deepLink).getLaunchOptions().contains(DeepLinkOption.ShowAlertForMismatchedOrg)
                && !SessionUtil.getCurrentOrganization().getOrgId().equalsIgnoreCase((String) ((IDeepLink) deepLink).getParams().get(DeepLinkParam.OrgId))) {
            showMismatchedOrgAlert((FragmentActivity) context, deepLink);
            return WPAPIDeepLinkExecuteResult.ExecuteSuccess;
        }
        IDeepLinkComponentAPI deepLinkApi = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkApi == null) {
            return WPAPIDeepLinkExecuteResult.ExecuteFailedUnableToExecute;
        }
        deepLinkApi.launchActivity(context, (IPEPerson) deepLink.getPerson(), WPAPIActivity.getActivityName(uri), uri.getEncodedQuery());
        return WPAPIDeepLinkExecuteResult.ExecuteSuccess;
    }

    /**
     * Asks before a link of another organisation logs the user out: confirmed, the link is kept
     * for after login and the login screen opens on its organisation (the kept link's); cancelled,
     * the user stays where they are.
     */
    private static void showMismatchedOrgAlert(FragmentActivity activity, IWPDeepLink deepLink) {
        IDeepLinkAlertProvider provider = (IDeepLinkAlertProvider) ((IDeepLink) deepLink).getParams().get(DeepLinkParam.AlertProvider);
        provider.getMismatchedOrgAlertMessage(activity, message -> {
            AlertUtil.AlertDialogFragment alert = AlertUtil.makeAlertFragment(activity, ContextProvider.getThemeForCurrentOrganization(), null, message, true);
            alert.addPositiveButton(activity.getString(R.string.wp_deeplink_mismatched_org_switch), (dialog, which) -> {
                keepForLogin(deepLink);
                ViewTextUtil.performLogout(activity, false, true);
            });
            alert.addNegativeButton(activity.getString(R.string.wp_generic_cancel), null);
            alert.show(activity.getSupportFragmentManager(), null);
        });
    }

    /**
     * Keeps the link, with its organisation and options, as the one the homepage opens after login.
     */
    public static void keepForLogin(IWPDeepLink deepLink) {
        sPendingDeepLink = deepLink;
    }

    /**
     * Runs the deep link a MyChart push notification carries, in its data field "url" or in the
     * "url" of its JSON "payload".
     */
    public static WPAPIDeepLinkExecuteResult execute(Context context, RemoteMessage message) {
        if (message == null) {
            return WPAPIDeepLinkExecuteResult.ExecuteFailedUnknown;
        }
        String url = getDeepLinkUrl(message.getData());
        if (url == null) {
            return WPAPIDeepLinkExecuteResult.ExecuteFailedUnableToExecute;
        }
        return execute(context, url);
    }

    /**
     * @return The link kept while no user was signed in, or null.
     */
    public static IWPDeepLink getPendingDeepLink() {
        return sPendingDeepLink;
    }

    /**
     * @return The kept link, which is cleared so that it is opened once.
     */
    public static IWPDeepLink getAndClearPendingDeepLink() {
        IWPDeepLink deepLink = sPendingDeepLink;
        sPendingDeepLink = null;
        return deepLink;
    }

    /**
     * Fetches a push notification's details from the signed-in organisation; the listener gets
     * them with the deep link the notification opens under "url".
     */
    public static void getPushNotificationDetails(String pushNotificationId, final IWPOnGetPushNotificationDetails listener) {
        PushDeepLinks.requestDeepLink(pushNotificationId, payload -> {
            if (payload == null) {
                listener.onFailToGetPushNotificationDetails();
                return;
            }
            Map<String, String> details = new HashMap<>();
            details.put("url", payload.getDeepLinkUrl());
            listener.onGetPushNotificationDetails(details);
        });
    }

    /**
     * Keeps the link (e.g. a push notification's) as the one to open; an empty link keeps none.
     */
    public static void setEpicMyChartDeepLink(String url) {
        sPendingDeepLink = url == null || url.trim().isEmpty() ? null : new WPDeepLink(url.trim(), null);
    }

    public static boolean hasEpicMyChartDeepLink() {
        return sPendingDeepLink != null;
    }

    /**
     * @return The kept link's query parameters and, under "feature", the screen it names (e.g.
     * messagedetail for epichttp://messagedetail?mid=12); empty when no link is kept.
     */
    public static Map<String, String> getEpicMyChartDeepLinkInfo() {
        Map<String, String> info = new HashMap<>();
        if (sPendingDeepLink != null) {
            Uri uri = Uri.parse(sPendingDeepLink.getUrl());
            for (String name : uri.getQueryParameterNames()) {
                info.put(name, uri.getQueryParameter(name));
            }
            info.put("feature", WPAPIActivity.getActivityName(uri));
        }
        return info;
    }

    public static void clearEpicMyChartDeepLink() {
        sPendingDeepLink = null;
    }

    static String getDeepLinkUrl(Map<String, String> data) {
        String url = data.get("url");
        if (url != null && !url.isEmpty()) {
            return url;
        }
        String payload = data.get("payload");
        if (payload == null) {
            return null;
        }
        try {
            String payloadUrl = new JSONObject(payload).optString("url", "");
            return payloadUrl.isEmpty() ? null : payloadUrl;
        } catch (JSONException e) {
            Log.d(TAG, "Push payload is not JSON");
            return null;
        }
    }

    /**
     * Receives the details of a push notification, or that they could not be had.
     */
    public interface IWPOnGetPushNotificationDetails {
        void onGetPushNotificationDetails(Map<String, String> details);

        void onFailToGetPushNotificationDetails();
    }
}
