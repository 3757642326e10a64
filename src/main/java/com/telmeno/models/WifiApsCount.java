package com.telmeno.models;

/** How many wifi access points a scan saw. */
public class WifiApsCount extends SensorModelEvent {
    private final int mCount;

    public WifiApsCount(int count) {
        mCount = count;
    }

    public int getCount() {
        return mCount;
    }
}
