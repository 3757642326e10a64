package com.telmeno.sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.managers.NaoServiceManager;

/** The BLE sensor's wake-up alarm: it ends the low-power window and starts the scan again. */
public class WakeupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.restricted(getClass().getSimpleName(), " >> wake-up alarm");
        if (NaoServiceManager.getService() == null || NaoServiceManager.getService().getNaoContext() == null) {
            return;
        }
        BleSensor sensor = NaoServiceManager.getService().getNaoContext().getSensorsManager().getBleSensor();
        if (sensor instanceof BleSensor43) {
            ((BleSensor43) sensor).setLowPowerActive(false);
            sensor.restartScan();
        }
    }
}
