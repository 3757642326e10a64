// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgSRSConstRefPtr {
    private final boolean mGeoReferenced;

    VgSRSConstRefPtr(boolean geoReferenced) {
        mGeoReferenced = geoReferenced;
    }

    public VgSRSConstRefPtr(VgSRSConstRefPtr other) {
        mGeoReferenced = other != null && other.mGeoReferenced;
    }

    public boolean isGeoReferenced() {
        return mGeoReferenced;
    }
}
