package com.telmeno.models;

import android.content.Context;

import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.api.external.NAOWakeUpNotifier;
import com.telmeno.naosdk.controllers.BeaconWakeUpController;

/** Tells the application's wake-up notifier once that the device entered the beacon area, and once that it left. */
public class BeaconNotifier {
    private final Context context;

    public BeaconNotifier(Context context) {
        this.context = context.getApplicationContext();
    }

    public void notifyEnter() {
        NAOWakeUpNotifier notifier = BeaconWakeUpController.getWakeUpNotifier(context);
        if (notifier != null && !PrefHelper.get(context, "beacon_area_notified", false)) {
            PrefHelper.put(context, "beacon_area_notified", true);
            notifier.onEnterBeaconArea();
        }
    }

    public void notifyExit() {
        NAOWakeUpNotifier notifier = BeaconWakeUpController.getWakeUpNotifier(context);
        if (notifier != null && PrefHelper.get(context, "beacon_area_notified", false)) {
            reset();
            notifier.onExitBeaconArea();
        }
    }

    /** Forgets the area entered, without telling the notifier. */
    public void reset() {
        PrefHelper.put(context, "beacon_area_notified", false);
    }
}
