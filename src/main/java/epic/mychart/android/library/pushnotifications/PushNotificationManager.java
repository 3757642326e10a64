package epic.mychart.android.library.pushnotifications;

import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * The push notification the app was opened from, until its link is followed, as far as PushDeepLinks
 * reads it, and the registration of this device for pushes.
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
     * Registers this device's push token with the signed-in organisation.
     */
    public void registerToken() {
        RegistrationIntentService.register(MyChartManager.applicationContext);
    }
}
