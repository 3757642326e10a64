/*
 * Adapts a web-service success callback to the deep-link callback: when the push notification
 * request completes, the response's payload is handed to the stored callback.
 */
package epic.mychart.android.library.pushnotifications;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

final class DeepLinkCompleteListener implements OnWebServiceCompleteListener<PushNotificationResponse> {
    final PushDeepLinks.DeepLinkCallback callback;

    DeepLinkCompleteListener(PushDeepLinks.DeepLinkCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onWebServiceComplete(PushNotificationResponse pushNotificationResponse) {
        callback.onResult(pushNotificationResponse.getPayload());
    }
}
