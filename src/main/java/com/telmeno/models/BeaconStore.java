package com.telmeno.models;

import android.content.Context;
import android.content.SharedPreferences;

/** State of the background beacon scan, kept across process restarts: region flag, last beacon time, lost timeout. */
public class BeaconStore {
    private final SharedPreferences prefs;

    public BeaconStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("naosdk_beacon_scan", Context.MODE_PRIVATE);
    }

    public boolean isInRegion() {
        return prefs.getBoolean("in_region", false);
    }

    public void setInRegion(boolean inRegion) {
        prefs.edit().putBoolean("in_region", inRegion).apply();
    }

    public long getLastSeen() {
        return prefs.getLong("last_seen", 0);
    }

    public void setLastSeen(long time) {
        prefs.edit().putLong("last_seen", time).apply();
    }

    public int getLostTimeout() {
        return prefs.getInt("lost_timeout", 0);
    }

    public void setLostTimeout(int seconds) {
        prefs.edit().putInt("lost_timeout", seconds).apply();
    }
}
