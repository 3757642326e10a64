package com.telmeno.helpers;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.telmeno.naosdk.managers.NaoServiceManager;

import java.util.List;

/** Checks on the application and on the NAO service. */
public final class NaoUtils {
    private static final long NAO_SERVICE_TIMEOUT_MS = 10000;

    private NaoUtils() {
    }

    /** Whether the application's manifest declares the service class. */
    public static boolean isServiceAvailable(Context context, String serviceName) {
        try {
            context.getPackageManager().getServiceInfo(new ComponentName(context, serviceName), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the application's process runs, and with foreground set, whether it is in the foreground. */
    public static boolean isAppAlive(Context context, boolean foreground) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return !foreground || process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** Waits until the NAO service runs with its NaoContext; false after the timeout. */
    public static boolean waitForNaoService() {
        long end = System.currentTimeMillis() + NAO_SERVICE_TIMEOUT_MS;
        while (NaoServiceManager.getService() == null || NaoServiceManager.getService().getNaoContext() == null) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }
}
