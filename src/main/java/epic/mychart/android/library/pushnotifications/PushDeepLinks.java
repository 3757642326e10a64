package epic.mychart.android.library.pushnotifications;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.DeepLinkRouter;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * A class that contains helper methods for deep linking from a push notification.
 */
public final class PushDeepLinks {

    /**
     * Requests a deep link for the specified push notification ID and passes the deep link payload
     * back to {@code callback}.
     * @param callback A callback for when the deep link request completes or the call fails.
     */
    public static void requestDeepLink(String pushNotificationId, DeepLinkCallback callback) {
        // A null callback could never receive a result, so no request is made at all.
        if (callback == null) {
            return;
        }
        // Skips the network call when the feature is off or the ID is null or empty, and reports
        // null at once instead.
        if (isDeepLinkEnabled() && !StringUtil.isNullOrEmpty(pushNotificationId)) {
            // The complete and error listeners share one callback, so exactly one of them reports
            // each request.
            DeepLinkRequestFactory.getInstance()
                    .fetchPushNotification(SessionUtil.getSessionContext(), pushNotificationId)
                    .setCompleteListener(new DeepLinkCompleteListener(callback))
                    .setErrorListener(new DeepLinkErrorListener(callback))
                    .run();
        } else {
            callback.onResult(null);
        }
    }

    /**
     * Determines whether the current account matches the one associated with the push notification.
     * @return True if the account for the session matches that of the push notification.
     */
    public static boolean isCurrentAccountMatching() {
        // Both a pending notification and a signed-in account are required; without either the
        // accounts are treated as not matching.
        if (DeepLinkRouter.hasPendingPushNotification() && SessionUtil.getCurrentAccount() != null) {
            // Throws if the manager has no stored account ID, since equals is called on that
            // value.
            return PushNotificationManager.getInstance().getAccountId()
                    .equals(SessionUtil.getCurrentAccount().getAccountId());
        }
        return false;
    }

    /**
     * Determines whether deep linking is enabled for the current session.
     * @return True if deep linking is enabled.
     */
    public static boolean isDeepLinkEnabled() {
        return SessionUtil.isFeatureEnabled(AuthenticateResponse.Feature.PushNotificationDeepLink);
    }

    /**
     * Checks if the server that the user is logged into matches the endpoint corresponding to the
     * specified organization ID.
     *
     * <p>The active server matches if its ID equals the organization ID or starts with the
     * organization ID followed by a hyphen.</p>
     * @param organizationId The organization ID of a server endpoint.
     * @return True if the session server matches the specified organization ID.
     */
    public static boolean isServerMatching(String organizationId) {
        WebServer server = SessionUtil.getWebServer();
        if (server == null) {
            return false;
        }
        // The null check above covers this second lookup only if the session server does not
        // change between the calls.
        String activeServer = SessionUtil.getWebServer().getOrganizationId();

        // Match either the exact ID or a hyphen-suffixed variant of it.
        return activeServer.equals(organizationId)
                || activeServer.startsWith(organizationId + "-");
    }

    /**
     * Determines whether the current server matches the one associated with the push notification.
     * @return True if the server for the session matches that of the push notification.
     */
    public static boolean isCurrentServerMatching() {
        // With no pending notification there is no server to compare against, so the answer is
        // false.
        if (!DeepLinkRouter.hasPendingPushNotification()) {
            return false;
        }
        return isServerMatching(PushNotificationManager.getInstance().getOrganizationId());
    }

    /**
     * A simple callback for requesting the deep link payload data for a push notification.
     */
    public interface DeepLinkCallback {
        /**
         * Called when the request completes.
         * @param payload The data associated with a push notification.
         */
        void onResult(PushNotificationPayload payload);
    }
}
