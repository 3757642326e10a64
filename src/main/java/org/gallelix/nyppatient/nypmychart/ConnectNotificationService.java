/*
 * Receives Firebase push messages through the MyChart library's messaging service and decides how
 * each is surfaced. In the foreground a message goes to the Capacitor plugin or the library's
 * deep-link handler. In the background it is passed to the parent service, remembered in static
 * fields and reposted as a notification that opens the app. Those static fields are shared with
 * the app: the read-and-clear getters hand each stored value out once, and wasAppInForeground
 * tells which path the last message took. Private helpers build notification text, intent extras
 * and a channel.
 */
package org.gallelix.nyppatient.nypmychart;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.getcapacitor.JSObject;
import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.api.classes.WPAPIDeepLinkManager;
import epic.mychart.android.library.api.classes.WPAPIFirebaseMessagingService;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom Firebase Messaging Service that extends Epic's WPAPIFirebaseMessagingService.
 * Handles both foreground and background notification processing.
 */
public class ConnectNotificationService extends WPAPIFirebaseMessagingService {
    private static final String TAG = "ConnectNotificationService";
    private static final String CHANNEL_ID = "default_channel";
    /**
     * Set only on the background path and cleared by getAndClearLastMessage; being static, it
     * lives as long as the process and is readable from outside the service.
     */
    private static RemoteMessage lastNotificationMessage = null;
    /**
     * Every background message overwrites it, with null when that message has no link, so it
     * always belongs to the most recent background message.
     */
    private static String notificationLinkUrl = null; // MyChart Next: store link URL for retriever
    /**
     * Overwritten by every message, so it describes only the most recent one.
     */
    private static boolean wasInForeground = false; // Track if delivered while in foreground

    @Override
    public void onMessageReceived(RemoteMessage message, final IWPDeepLink link) {

        // getMyMemoryState fills in this process's importance, and IMPORTANCE_FOREGROUND means the
        // app is visible to the user.
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);

        if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            wasInForeground = true;

            // Check if it is a VEND notification.
            if (link != null && link.getPerson() != null) {
                // A deep link tied to a person is shown as an in-app alert naming that person's
                // nickname; if no plugin instance exists, nothing is shown on this path.
                ConnectMyChartPlugin plugin = ConnectMyChartPlugin.getPushNotificationsInstance();
                if (plugin != null) {
                    plugin.showAlertForDeepLink(link, link.getPerson().getNickname());
                }
            } else {
                // Without a person-bound link the library handles the message itself, and the
                // plugin also receives the raw message.
                WPAPIDeepLinkManager.execute(NYPApplication.getAppContext(), message);
                ConnectMyChartPlugin.sendRemoteMessage  (message);
            }
        } else {
            //call link function to store url to be used for later retrieval
            synchronized (ConnectNotificationService.class) {
                notificationLinkUrl = (link != null) ? link.getUrl() : null;
            }
            // The parent receives null in place of the link; the URL was already saved above for
            // later retrieval.
            super.onMessageReceived(message, null);
            
            //stored message for synchronous retrieval when app activates
            synchronized (ConnectNotificationService.class) {
                wasInForeground = false; // NOTE: This is delivered when app is in background or killed
                lastNotificationMessage = message;
            }
            
            // Runs after the parent's handling and first cancels every notification this app shows
            // before posting its own.
            rebuildNotification(message);
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The new registration token goes to the parent first, then to the plugin.
        ConnectMyChartPlugin.onNewToken(s);
    }

    /**
     * Returns the stored background message and clears it, so a second call returns null until
     * another background message arrives.
     */
    public static synchronized RemoteMessage getAndClearLastMessage() {
        RemoteMessage msg = lastNotificationMessage;
        lastNotificationMessage = null;
        return msg;
    }

    public static synchronized String getNotificationLinkUrlAndClear() {
        String url = notificationLinkUrl;
        notificationLinkUrl = null;
        return url;
    }

    /**
     * Whether the last message was delivered while the app was in the foreground.
     */
    public static boolean wasAppInForeground() {
        return wasInForeground;
    }

    /**
     * Checks if the app is currently in the foreground.
     */
    private boolean isAppInForeground() {
        // Uses the same importance test as onMessageReceived.
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
    }

    /**
     * Helper method to rebuild and show the notification with the app's launch intent.
     */
    private void rebuildNotification(RemoteMessage message) {
        // Create launch intent for the app
        Intent deepLinkIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Without a launch intent for this package, no notification is posted at all.
        if (deepLinkIntent == null) {
            return;
        }
        // CLEAR_TOP together with SINGLE_TOP brings an existing instance of the launch activity
        // forward instead of stacking a new one.
        deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        // Create pending intent for this new notification
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(
            this,
            (int) System.currentTimeMillis(), // unique request code
            deepLinkIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Build notification
        String title = "New Notification";
        String body = "";
        
        // A notification block takes precedence, and a null title or body in it falls back to its
        // default on its own.
        if (message.getNotification() != null) {
            title = message.getNotification().getTitle() != null 
                ? message.getNotification().getTitle() : "New Notification";
            body = message.getNotification().getBody() != null 
                ? message.getNotification().getBody() : "";
        } else {
            // Parse payload for title/alert
            String payload = message.getData().get("payload");
            // Example: payload {"messageTitle":"Lab","alert":"New result"} gives title "Lab" and
            // body "New result"; malformed JSON is logged and the defaults stay.
            if (payload != null) {
                try {
                    org.json.JSONObject payloadObject = new org.json.JSONObject(payload);
                    if (payloadObject.has("messageTitle")) {
                        title = payloadObject.getString("messageTitle");
                    }
                    if (payloadObject.has("alert")) {
                        body = payloadObject.getString("alert");
                    }
                } catch (Exception e) {
                    Log.e("ConnectNotification", "Error parsing payload", e);
                }
            }
        }

        // Get notification manager and cancel existing notifications
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, so only the one built here
        // remains visible.
        notificationManager.cancelAll();
        
        // Create notification channel
        NotificationChannel channel = new NotificationChannel(
            CHANNEL_ID,
            "Notifications",
            NotificationManager.IMPORTANCE_DEFAULT
        );
        // Creating a channel whose id already exists does not change its importance. Whichever
        // code registers "default_channel" first, this method at DEFAULT or
        // createNotificationChannel at HIGH, fixes the importance.
        notificationManager.createNotificationChannel(channel);
        
        // Build and show the notification
        Notification notificationObject = new NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(ConnectMyChartPlugin.getNotificationIconResId())
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(notificationPendingIntent)
            .build();
        
        // The id, like the request code above, is the current time in milliseconds cast to int.
        // Messages handled in different milliseconds get different ids and request codes, so a new
        // post does not replace an earlier one.
        notificationManager.notify((int) System.currentTimeMillis(), notificationObject);
    }

    /**
     * Reads notificationSource from the JSON in the data entry "payload"; malformed JSON or a
     * missing key raises JSONException and yields an empty string.
     */
    private String getNotificationSource(RemoteMessage message) {
        String payloadString = message.getData().get("payload");
        String notificationSource = "";

        try {
            JSONObject payload = new JSONObject(payloadString);
            notificationSource = payload.getString("notificationSource");
        } catch (JSONException e) {
            Log.d(TAG, "Error parsing notificationSource: ");
        }

        Log.d(TAG, "notificationSource: " + notificationSource);
        return notificationSource;
    }

    private JSObject buildNotificationData(RemoteMessage message, IWPDeepLink link) {
        JSObject notificationData = new JSObject();
        
        // Add ID
        String id = message.getMessageId();
        // Messages without a Firebase id get the current time in milliseconds as their id.
        if (id == null) {
            id = String.valueOf(System.currentTimeMillis());
        }
        notificationData.put("id", id);

        // Add title and body from notification payload
        if (message.getNotification() != null) {
            // Title and body come only from the notification block, so data-only messages omit
            // both keys.
            notificationData.put("title", message.getNotification().getTitle());
            notificationData.put("body", message.getNotification().getBody());
        }

        // Add data payload
        if (!message.getData().isEmpty()) {
            // Every data entry is copied as a string into a nested "data" object, which is left
            // out when the map is empty.
            JSObject data = new JSObject();
            for (Map.Entry<String, String> entry : message.getData().entrySet()) {
                data.put(entry.getKey(), entry.getValue());
            }
            notificationData.put("data", data);
        }

        // Add deep link if available
        if (link != null) {
            // A link with a null or empty URL still yields an empty "deepLink" object, so its
            // presence means a link existed, not that a URL is available.
            JSObject deepLink = new JSObject();
            String url = link.getUrl();
            if (url != null && !url.isEmpty()) {
                deepLink.put("url", url);
            }
            notificationData.put("deepLink", deepLink);
            Log.d(TAG, "DeepLink included: " + url);
        } else {
            Log.d(TAG, "No deepLink in this notification");
        }

        Log.d(TAG, "Built notification data: " + notificationData.toString());
        return notificationData;
    }

    private void showNotification(RemoteMessage message, JSObject notificationData) {
        // Create intent to launch the app
        Intent intent = null;
        // Prefers the activity class the plugin reports and falls back to the package's launch
        // intent; if both are missing, no notification is shown.
        Class<?> activityClass = ConnectMyChartPlugin.getMainActivityClass();
        
        if (activityClass != null) {
            intent = new Intent(this, activityClass);
            Log.d(TAG, "Using activity class: " + activityClass.getName());
        } else {
            Log.w(TAG, "Activity class null - falling back to getLaunchIntentForPackage");
            intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (intent == null) {
                Log.e(TAG, "Could not get launch intent - cannot show notification");
                return;
            }
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        // Get notificationSource before putting into intent
        String payloadString = message.getData().get("payload");
        // Same extraction as getNotificationSource, repeated inline.
        String notificationSource = "";

        try {
            JSONObject payload = new JSONObject(payloadString);
            notificationSource = payload.getString("notificationSource");
        } catch (JSONException e) {
            Log.d(TAG, "Error parsing notificationSource: ");
        }

        Log.d(TAG, "notificationSource: " + notificationSource);
        
        //save the remote message to pull off the notification in the remoteMessage variable
        if ("MyChartMobile".equals(notificationSource)) {
            // Only messages whose source is exactly "MyChartMobile" carry the RemoteMessage itself
            // as an extra, which works because RemoteMessage is Parcelable; others carry only the
            // JSON text.
            Log.d(TAG, "Saving remoteMessage for VEND deep link");
            intent.putExtra("remoteMessage", message);
        } else {
            Log.d(TAG, "Not a MyChartMobile notification - skipping remoteMessage");
        }

        // Add the notification data so we can save it if the app launches
        intent.putExtra("pushNotificationData", notificationData.toString());

        // Create pending intent
        PendingIntent pendingIntent = PendingIntent.getActivity(
            this,
            (int) System.currentTimeMillis(), // unique request code
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Get notification content before building
        String title = getNotificationTitle(message);
        String body = getNotificationBody(message);
        
        Log.d(TAG, "Building notification - Title: " + title + ", Body: " + body);

        // Build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(ConnectMyChartPlugin.getNotificationIconResId())
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH);

        // Show notification
        NotificationManager notificationManager = (NotificationManager) 
            getSystemService(Context.NOTIFICATION_SERVICE);
        
        if (notificationManager != null) {
            // Uses the current time as the id, so each call posts a separate notification instead
            // of replacing an earlier one.
            int notificationId = (int) System.currentTimeMillis();
            notificationManager.notify(notificationId, builder.build());
            Log.d(TAG, "Notification displayed with id: " + notificationId);
        } else {
            Log.e(TAG, "NotificationManager is null - cannot display notification");
        }
    }

    /**
     * Delegates to the plugin so that every notification uses the same small icon.
     */
    private int getNotificationIcon() {
        return ConnectMyChartPlugin.getNotificationIconResId();
    }

    /**
     * Example: a data-only message with data {"title":"Reminder"} returns "Reminder"; with neither
     * source present the title is "New Notification".
     */
    private String getNotificationTitle(RemoteMessage message) {
        if (message.getNotification() != null && message.getNotification().getTitle() != null) {
            return message.getNotification().getTitle();
        }
        if (message.getData().containsKey("title")) {
            return message.getData().get("title");
        }
        return "New Notification";
    }

    /**
     * Same fallback order as the title, ending in an empty string.
     */
    private String getNotificationBody(RemoteMessage message) {
        if (message.getNotification() != null && message.getNotification().getBody() != null) {
            return message.getNotification().getBody();
        }
        if (message.getData().containsKey("body")) {
            return message.getData().get("body");
        }
        return "";
    }

    private void createNotificationChannel() {
        // Registers default_channel at high importance with lights and vibration; if that id
        // already exists, the importance set here has no effect.
        NotificationChannel channel = new NotificationChannel(
            CHANNEL_ID,
            "Push Notifications",
            NotificationManager.IMPORTANCE_HIGH
        );
        channel.setDescription("App push notifications");
        channel.enableLights(true);
        channel.enableVibration(true);
        
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
            Log.d(TAG, "Notification channel created");
        }
    }
}
