// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgPosition {
    private double mX;
    private double mY;
    private double mZ;
    private VgSRSConstRefPtr mSRS;

    public VgPosition() {
        this(0, 0, 0, VgPositionToolbox.SCENE_SRS);
    }

    public VgPosition(VgSRSConstRefPtr srs) {
        this(0, 0, 0, srs);
    }

    public VgPosition(double x, double y, double z) {
        this(x, y, z, VgPositionToolbox.SCENE_SRS);
    }

    public VgPosition(double x, double y, double z, VgSRSConstRefPtr srs) {
        mX = x;
        mY = y;
        mZ = z;
        mSRS = srs;
    }

    public VgPosition(VgPosition other) {
        this(other.mX, other.mY, other.mZ, other.mSRS);
    }

    public double getMXOrLongitude() {
        return mX;
    }

    public void setMXOrLongitude(double x) {
        mX = x;
    }

    public double getMYOrLatitude() {
        return mY;
    }

    public void setMYOrLatitude(double y) {
        mY = y;
    }

    public double getMZOrAltitude() {
        return mZ;
    }

    public void setMZOrAltitude(double z) {
        mZ = z;
    }

    public VgSRSConstRefPtr getMSRS() {
        return mSRS;
    }

    public void setMSRS(VgSRSConstRefPtr srs) {
        mSRS = srs;
    }
}
