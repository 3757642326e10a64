package com.telmeno.sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.telmeno.helpers.Log;
import com.telmeno.models.BaseSensor;
import com.telmeno.models.WifiApsCount;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.TSENSORTYPE;

import java.util.List;
import java.util.Locale;

/**
 * Wifi access points as the engine consumes them: one line an access point (time, BSSID, level in dBm,
 * frequency in MHz) for each scan, and the count of access points to the model listener. A passive sensor
 * starts no scan itself: it reads the results of scans that others asked for.
 */
public class WifiSensor extends BaseSensor {
    private final boolean passive;
    private WifiManager wifiManager;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            publish(wifiManager.getScanResults());
        }
    };

    public WifiSensor(ContextWrapper application, ISensorObserver observer, boolean passive) {
        this.passive = passive;
        setObserver(observer);
        sensorThread = new Thread(this);
        sensorThread.setName("WF_Thread");
        sensorThread.start();
        if (application == null) {
            state = -1;
        } else {
            context = application;
            wifiManager = (WifiManager) application.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            state = wifiManager == null ? -1 : 1;
        }
    }

    private void publish(List<ScanResult> results) {
        if (state != 2 || results == null) {
            return;
        }
        StringBuilder data = new StringBuilder();
        long now = System.currentTimeMillis();
        for (ScanResult r : results) {
            data.append(String.format(Locale.US, "%d %s %d %d\n", now, r.BSSID, r.level, r.frequency));
        }
        if (observer != null) {
            observer.notifyOfNewData(TSENSORTYPE.WIFI, data.toString());
        }
        if (modelListener != null) {
            modelListener.onModelEvent(new WifiApsCount(results.size()));
        }
        if (!passive) {
            wifiManager.startScan();
        }
    }

    @Override
    public boolean activate() {
        if (state != 1) {
            Log.alwaysWarn(getClass().getName(), "Cannot start wifi sensor: previous state = " + state);
            return false;
        }
        context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION), null, new Handler(looper));
        state = 2;
        stoppedFlag = 0;
        if (!passive) {
            wifiManager.startScan();
        }
        return true;
    }

    @Override
    public void deactivate() {
        if (state != 2) {
            return;
        }
        context.unregisterReceiver(receiver);
        state = 1;
        stoppedFlag = 1;
    }

    @Override
    public boolean isActive() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    @Override
    public void start() {
        Log.alwaysWarn(getClass().getName(), "Starting wifi sensors from native .....");
        sendAction(0, 0);
    }

    @Override
    public void stop() {
        Log.alwaysWarn(getClass().getName(), "Stoping wifi sensors from native .....");
        sendAction(1, 0);
    }
}
