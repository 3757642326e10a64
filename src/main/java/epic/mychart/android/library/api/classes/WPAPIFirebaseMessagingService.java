package epic.mychart.android.library.api.classes;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.pushnotifications.RegistrationIntentService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the MyChart push notifications. The hosting application extends it and overrides
 * onMessageReceived(RemoteMessage, IWPDeepLink), which gets the message together with the deep
 * link it carries; the default posts the message as a notification that opens the application.
 * A new registration token is kept, and registered with the organisation when someone is signed in.
 */
public class WPAPIFirebaseMessagingService extends FirebaseMessagingService {

    private static final String PREFERENCES = "epic.mychart.android.library.api.classes.WPAPIFirebaseMessagingService";
    private static final String KEY_TOKEN = "PushToken";
    private static final String CHANNEL_ID = "mychart_notifications";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String url = WPAPIDeepLinkManager.getDeepLinkUrl(message.getData());
        onMessageReceived(message, url != null ? new WPDeepLink(url, getPerson(message.getData().get("FocusWPR"))) : null);
    }

    /**
     * @return The signed-in account's person whose account id the message names (the payload's
     * FocusWPR), or null.
     */
    private static IWPPerson getPerson(String accountId) {
        List<IWPPerson> people = accountId == null ? null : WPAPIPersonManager.getPersonList();
        if (people != null) {
            for (IWPPerson person : people) {
                if (accountId.equals(person.getAccountId())) {
                    return person;
                }
            }
        }
        return null;
    }

    /**
     * Handles a push notification.
     *
     * @param link The deep link the message carries, or null.
     */
    public void onMessageReceived(RemoteMessage message, IWPDeepLink link) {
        String title = null;
        String body = null;
        if (message.getNotification() != null) {
            title = message.getNotification().getTitle();
            body = message.getNotification().getBody();
        }
        String payload = message.getData().get("payload");
        if (payload != null) {
            try {
                JSONObject payloadObject = new JSONObject(payload);
                if (title == null) {
                    title = payloadObject.optString("messageTitle", null);
                }
                if (body == null) {
                    body = payloadObject.optString("alert", null);
                }
            } catch (JSONException e) {
                // Not a MyChart payload; shown with the notification's own text.
            }
        }
        if (title == null && body == null) {
            return;
        }
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(message.toIntent());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "MyChart",
                NotificationManager.IMPORTANCE_DEFAULT));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(message.getMessageId() != null ? message.getMessageId().hashCode() : 0, builder.build());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        savePushToken(this, token);
        RegistrationIntentService.register(this);
    }

    /**
     * Keeps the registration token Firebase gave this device.
     */
    public static void savePushToken(Context context, String token) {
        getPreferences(context).edit().putString(KEY_TOKEN, token).apply();
    }

    /**
     * @return The last registration token Firebase gave this device, or null.
     */
    public static String getPushToken(Context context) {
        return getPreferences(context).getString(KEY_TOKEN, null);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
