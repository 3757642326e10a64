// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public enum VgNavigationRequestStatus {
    eSuccess(0),
    eError(1);

    private final int mValue;

    VgNavigationRequestStatus(int value) {
        mValue = value;
    }

    public int swigValue() {
        return mValue;
    }
}
