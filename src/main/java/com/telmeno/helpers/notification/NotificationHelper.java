package com.telmeno.helpers.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/** Notification channels of the indoor-location SDK. */
public final class NotificationHelper {
    private NotificationHelper() {
    }

    public static void createNotificationChannel(Context context, String id, String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW));
        }
    }
}
