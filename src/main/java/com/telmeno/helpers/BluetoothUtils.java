package com.telmeno.helpers;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/** State of the device's Bluetooth radio. */
public final class BluetoothUtils {
    private BluetoothUtils() {
    }

    private static BluetoothAdapter adapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : null;
    }

    /** Whether the radio is on. */
    public static boolean isReady(Context context) {
        BluetoothAdapter adapter = adapter(context);
        return adapter != null && adapter.getState() == BluetoothAdapter.STATE_ON;
    }

    /** Turns the radio on if it is off; true when it is on or turning on. */
    @SuppressLint("MissingPermission")
    public static boolean startHardware(Context context) {
        BluetoothAdapter adapter = adapter(context);
        if (adapter == null) {
            return false;
        }
        try {
            return adapter.isEnabled() || adapter.enable();
        } catch (SecurityException e) {
            Log.alwaysWarn("BluetoothUtils", "startHardware: " + e.getMessage());
            return false;
        }
    }
}
