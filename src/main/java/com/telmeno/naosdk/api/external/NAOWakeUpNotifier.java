package com.telmeno.naosdk.api.external;

import android.app.Notification;
import android.content.Context;

/**
 * The application's wake-up notifier: its class name is stored in the preferences and an instance is
 * made for each event, so it must have a public no-argument constructor.
 */
public abstract class NAOWakeUpNotifier {
    protected Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public abstract void onEnterGPSArea();

    public abstract void onExitGPSArea();

    public abstract void onEnterBeaconArea();

    public abstract void onExitBeaconArea();

    public abstract void onExitCoverage();

    /** The notification shown while a wake-up service runs in the foreground; null for a default one. */
    public abstract Notification wakeUpNotification();
}
