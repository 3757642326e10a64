package com.telmeno.models;

/** How many wifi access points a scan saw. */
public class WifiApsCount extends SensorEvent2 {
    private final int mCount;

    public WifiApsCount(int count) {
        mCount = count;
    }

    public int getCount() {
        return mCount;
    }
}
