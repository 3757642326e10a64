package epic.mychart.android.library.utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import epic.mychart.android.library.R;

/**
 * Builds and posts the library's local notifications: file downloads, appointment arrival, and
 * the ongoing notification of the arrival-monitoring service.
 */
public final class NotificationBuilder {

    private static final String CHANNEL_ID = "MyChartLocal";
    private static final String SERVICE_CHANNEL_ID = "MyChartArrival";

    private NotificationBuilder() {
    }

    /**
     * Posts a notification that opens the intent when tapped; a later one with the same id
     * replaces it.
     */
    public static void show(Context context, String title, String message, int id, Intent intent, int pendingIntentFlags) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                pendingIntentFlags | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(getSmallIcon(context))
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        manager.notify(id, notification);
    }

    public static void showNotification(Context context, String title, String message, int id, Intent intent, int pendingIntentFlags) {
        show(context, title, message, id, intent, pendingIntentFlags);
    }

    /**
     * @param isBeaconApp True when arrival is detected by nearby beacons rather than by location.
     * @return The ongoing notification the arrival service shows while it runs in the foreground.
     */
    public static Notification buildNotification(Context context, boolean isBeaconApp) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(SERVICE_CHANNEL_ID,
                context.getString(R.string.wp_arrival_service_channel_name), NotificationManager.IMPORTANCE_LOW));
        return new NotificationCompat.Builder(context, SERVICE_CHANNEL_ID)
                .setSmallIcon(getSmallIcon(context))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(isBeaconApp ? R.string.wp_arrival_service_beacon_message
                        : R.string.wp_arrival_service_location_message))
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    private static int getSmallIcon(Context context) {
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.ic_dialog_info;
    }
}
