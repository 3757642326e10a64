// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public enum VgIRouteRequestType {
    eShortest(0),
    eFastest(1);

    private final int mValue;

    VgIRouteRequestType(int value) {
        mValue = value;
    }

    public int swigValue() {
        return mValue;
    }
}
