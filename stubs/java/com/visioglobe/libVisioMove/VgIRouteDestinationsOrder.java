// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public enum VgIRouteDestinationsOrder {
    eInOrder(0),
    eOptimal(1),
    eOptimalFinishOnLast(2);

    private final int mValue;

    VgIRouteDestinationsOrder(int value) {
        mValue = value;
    }

    public int swigValue() {
        return mValue;
    }
}
