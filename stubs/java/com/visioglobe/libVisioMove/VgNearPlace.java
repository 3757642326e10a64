// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgNearPlace {
    private final String mID;

    VgNearPlace(String id) {
        mID = id;
    }

    public String getMID() {
        return mID;
    }
}
