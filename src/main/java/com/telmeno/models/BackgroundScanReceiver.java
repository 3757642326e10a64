package com.telmeno.models;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;

import java.util.ArrayList;

/**
 * Receives the results of the background beacon scan ("event_new_scan_result") and hands them to the
 * handler whose class name is stored under "background_scan_receiver"; none is stored once the scan stopped.
 */
public class BackgroundScanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"event_new_scan_result".equals(intent.getAction())) {
            return;
        }
        String handlerName = PrefHelper.get(context, "background_scan_receiver", null);
        ArrayList<ScanResult> results = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
        if (handlerName == null || results == null) {
            return;
        }
        try {
            ((BeaconLostHandler) Class.forName(handlerName).newInstance()).onScanResults(context, results);
        } catch (ReflectiveOperationException e) {
            Log.alwaysError(getClass().getSimpleName(), "no scan handler " + handlerName + ": " + e);
        }
    }
}
