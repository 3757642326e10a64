// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public enum VgModalityParameterType {
    eStraightAngleThreshold(0),
    eDistanceFromCouloirThreshold(1);

    private final int mValue;

    VgModalityParameterType(int value) {
        mValue = value;
    }

    public int swigValue() {
        return mValue;
    }
}
