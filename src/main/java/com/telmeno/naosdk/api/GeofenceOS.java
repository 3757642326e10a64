package com.telmeno.naosdk.api;

/** A circular OS geofence: name, centre, radius (m) and location timeout (ms, -1 when none). */
public class GeofenceOS {
    private final String mName;
    private final double mLat;
    private final double mLon;
    private final float mRadius;
    private final int mLocationTimeout;

    public GeofenceOS(String name, double lat, double lon, float radius, int locationTimeout) {
        mName = name;
        mLat = lat;
        mLon = lon;
        mRadius = radius;
        mLocationTimeout = locationTimeout;
    }

    public String getName() {
        return mName;
    }

    public double getLat() {
        return mLat;
    }

    public double getLon() {
        return mLon;
    }

    public float getRadius() {
        return mRadius;
    }

    public int getLocationTimeout() {
        return mLocationTimeout;
    }
}
