package epic.mychart.android.library.pushnotifications;

/**
 * Borrowed placeholder (the push part writes the real one): the request for the details of the push
 * notification the app was opened from, as far as the pre-login's callback implements it.
 */
public final class PushNotificationDetailsRequest {

    private PushNotificationDetailsRequest() {
    }

    /**
     * Receives the notification's deep link data; null when there are none.
     */
    public interface DeepLinkCallback {
        void onResult(PushNotificationPayload pushPayload);
    }
}
