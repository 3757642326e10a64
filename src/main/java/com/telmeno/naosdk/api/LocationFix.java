package com.telmeno.naosdk.api;

/**
 * A position from the location engine: x is the longitude, y the latitude, z the altitude (m),
 * with horizontal accuracy (m), heading (degrees), and whether it is indoor and on the route graph.
 */
public class LocationFix {
    private final long mTime;
    private final double mX;
    private final double mY;
    private final double mZ;
    private final double mHrzAccuracy;
    private final double mHeading;
    private final boolean mIsIndoor;
    private final boolean mIsOnGraph;

    public LocationFix(long time, double x, double y, double z, double hrzAccuracy, double heading,
                       boolean isIndoor, boolean isOnGraph) {
        mTime = time;
        mX = x;
        mY = y;
        mZ = z;
        mHrzAccuracy = hrzAccuracy;
        mHeading = heading;
        mIsIndoor = isIndoor;
        mIsOnGraph = isOnGraph;
    }

    public long getTime() {
        return mTime;
    }

    public double getX() {
        return mX;
    }

    public double getY() {
        return mY;
    }

    public double getZ() {
        return mZ;
    }

    public double getHrzAccuracy() {
        return mHrzAccuracy;
    }

    public double getHeading() {
        return mHeading;
    }

    public boolean getIsIndoor() {
        return mIsIndoor;
    }

    public boolean getIsOnGraph() {
        return mIsOnGraph;
    }
}
