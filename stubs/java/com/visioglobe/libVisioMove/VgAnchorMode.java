// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public enum VgAnchorMode {
    eVgTopLeft(0),
    eVgTopCenter(1),
    eVgTopRight(2),
    eVgCenterLeft(3),
    eVgCenter(4),
    eVgCenterRight(5),
    eVgBottomLeft(6),
    eVgBottomCenter(7),
    eVgBottomRight(8);

    private final int mValue;

    VgAnchorMode(int value) {
        mValue = value;
    }

    public int swigValue() {
        return mValue;
    }
}
