// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgSpatial {
    private final VgPoint mPoint;

    VgSpatial(VgPoint point) {
        mPoint = point;
    }

    public VgPoint asPoint() {
        return mPoint;
    }
}
