package epic.mychart.android.library.pushnotifications;

import com.google.gson.annotations.SerializedName;

/**
 * A class that contains the deep link data associated with a push notification.
 */
public class PushNotificationPayload {
    /**
     * Field names come from the server's JSON keys through the serialized names, so renaming a
     * Java field is safe but changing an annotation string is not.
     */
    @SerializedName("PushNotificationID")
    private String pushNotificationId;

    @SerializedName("FocusWPR")
    private String focusWpr;

    @SerializedName("DeepLinkURL")
    private String deepLinkUrl;

    /**
     * Gets a URL that deep links to a location within the app.
     * @return A deep link URL string.
     */
    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }
}
