package epic.mychart.android.library.pushnotifications;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a push notification details request.
 */
public class PushNotificationResponse {
    /**
     * Null when the server sent no payload for the notification.
     */
    @SerializedName("Payload")
    private PushNotificationPayload payload;

    public PushNotificationPayload getPayload() {
        return payload;
    }
}
