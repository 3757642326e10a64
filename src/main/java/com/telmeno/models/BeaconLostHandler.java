package com.telmeno.models;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.controllers.BeaconWakeUpController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles the results of the background beacon scan (its class name is stored under
 * "background_scan_receiver" while the scan runs): the first beacon enters the beacon region, each
 * result goes to the wake-up listeners, and the region is left when no beacon came for the counter.
 */
public class BeaconLostHandler {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public void onScanResults(Context context, List<ScanResult> results) {
        final Context appContext = context.getApplicationContext();
        final RegionTracker tracker = new RegionTracker(new BeaconStore(appContext));
        if (results.isEmpty()) {
            return;
        }
        if (tracker.onBeaconSeen(System.currentTimeMillis())) {
            Log.writeToLog(getClass().getSimpleName(), "enter beacon region");
            PrefHelper.put(appContext, "inside_beacon_region", true);
            new BeaconNotifier(appContext).notifyEnter();
        }
        for (WeakReference<WakeUpListener> ref : new ArrayList<>(BeaconWakeUpController.getListeners())) {
            WakeUpListener listener = ref.get();
            if (listener != null) {
                for (ScanResult result : results) {
                    listener.processScanResult(result);
                }
            }
        }
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tracker.isLost(System.currentTimeMillis())) {
                    Log.writeToLog(BeaconLostHandler.class.getSimpleName(), "beacons lost: exit beacon region");
                    PrefHelper.put(appContext, "inside_beacon_region", false);
                    tracker.triggerExit();
                    new BeaconNotifier(appContext).notifyExit();
                }
            }
        }, new BeaconStore(appContext).getLostTimeout() * 1000L);
    }
}
