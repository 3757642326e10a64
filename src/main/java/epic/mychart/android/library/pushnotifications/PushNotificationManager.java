package epic.mychart.android.library.pushnotifications;

/**
 * Borrowed placeholder (the push part writes the real one): the push notification the app was
 * opened from, until its link is followed, as far as PushDeepLinks reads it; none is recorded here.
 */
public final class PushNotificationManager {

    private static final PushNotificationManager sInstance = new PushNotificationManager();

    private String mAccountId;
    private String mOrganizationId;
    private String mToken;

    private PushNotificationManager() {
    }

    public static PushNotificationManager getInstance() {
        return sInstance;
    }

    public synchronized String getAccountId() {
        return mAccountId;
    }

    public synchronized String getOrganizationId() {
        return mOrganizationId;
    }

    /**
     * Keeps the deep link token of the notification the app was opened from.
     */
    public synchronized void saveToken(String token) {
        mToken = token;
    }

    /**
     * Registers the kept token with the organisation; none is registered here.
     */
    public void registerToken() {
    }
}
