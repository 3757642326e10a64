// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgIGeometryEvent {
    private final VgPoint mGeometry;

    VgIGeometryEvent(VgPoint geometry) {
        mGeometry = geometry;
    }

    public VgPoint getGeometry() {
        return mGeometry;
    }
}
