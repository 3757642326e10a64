// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public enum VgAltitudeMode {
    eRelative(0),
    eAbsolute(1);

    private final int mValue;

    VgAltitudeMode(int value) {
        mValue = value;
    }

    public int swigValue() {
        return mValue;
    }
}
