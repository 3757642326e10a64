// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgIViewPoint {
    private VgPosition mPosition = new VgPosition();
    private double mHeading;
    private double mPitch = -90.0;

    public VgPosition getMPosition() {
        return mPosition;
    }

    public void setMPosition(VgPosition position) {
        mPosition = new VgPosition(position);
    }

    public double getMHeading() {
        return mHeading;
    }

    public void setMHeading(double heading) {
        mHeading = heading;
    }

    public double getMPitch() {
        return mPitch;
    }

    public void setMPitch(double pitch) {
        mPitch = pitch;
    }
}
