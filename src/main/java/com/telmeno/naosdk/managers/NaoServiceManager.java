package com.telmeno.naosdk.managers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;

/**
 * The NAO service: it holds the SDK's NaoContext while it runs. startService stores the class started
 * (this one or a subclass declared by the application) under "[logger]service_name", so the geofencing
 * services can start it again after the process was gone.
 */
public class NaoServiceManager extends Service {
    private static volatile NaoServiceManager service;
    private static PowerManager.WakeLock wakeLock;
    private NaoContext naoContext;

    public static void startService(Context context, Class<?> serviceClass) {
        PrefHelper.put(context, "[logger]service_name", serviceClass.getName());
        context.startService(new Intent(context, serviceClass));
    }

    public static NaoServiceManager getService() {
        return service;
    }

    public NaoContext getNaoContext() {
        return naoContext;
    }

    public static synchronized void acquireWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "naosdk:sensors");
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public static synchronized void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        naoContext = new NaoContext(this);
        service = this;
        Log.restricted(getClass().getSimpleName(), " >> NaoContext created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        service = null;
        naoContext.getSensorsManager().stopSensors();
        releaseWakeLock();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
