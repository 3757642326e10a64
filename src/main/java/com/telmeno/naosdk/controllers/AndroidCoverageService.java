package com.telmeno.naosdk.controllers;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.notification.NotificationHelper;
import com.telmeno.naosdk.api.external.NAOWakeUpNotifier;

/**
 * Keeps the site's coverage watched in the background after a GPS-area enter: the device counts as
 * inside the coverage area while the service runs, for "extra_timeout" ms at most. With
 * "action_check_exit" it ends the coverage at once when the device is out of the beacon region, and
 * tells the wake-up notifier.
 */
public class AndroidCoverageService extends Service {
    private static volatile boolean insideCoverageArea = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String logTag = getClass().getSimpleName();

    public static boolean isInsideCoverageArea() {
        return insideCoverageArea;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NAOWakeUpNotifier wakeUpNotifier = BeaconWakeUpController.getWakeUpNotifier(getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && wakeUpNotifier != null) {
            Notification notification = wakeUpNotifier.wakeUpNotification();
            if (notification == null) {
                NotificationHelper.createNotificationChannel(this, "my_service", "My Background Service");
                notification = new NotificationCompat.Builder(this, "my_service").build();
            }
            startForeground(1001, notification);
        }
        if (intent != null && "action_check_exit".equals(intent.getAction())) {
            if (!BeaconWakeUpController.isInsideBeaconRegion(this)) {
                Log.writeToLog(logTag, "check exit >> out of coverage");
                if (wakeUpNotifier != null) {
                    wakeUpNotifier.onExitCoverage();
                }
                stopSelf();
            }
            return START_NOT_STICKY;
        }
        insideCoverageArea = true;
        long timeout = intent != null ? intent.getIntExtra("extra_timeout", 3600000) : 3600000;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.writeToLog(logTag, "coverage timeout");
                stopSelf();
            }
        }, timeout);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        insideCoverageArea = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
