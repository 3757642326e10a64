// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public enum VgOrientationType {
    eVgOrientationFree(0),
    eVgOrientationFixed(1);

    private final int mValue;

    VgOrientationType(int value) {
        mValue = value;
    }

    public int swigValue() {
        return mValue;
    }
}
