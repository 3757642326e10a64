// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgIPlaceListenerRefPtr {
    private VgIPlaceListener mObject;

    public VgIPlaceListenerRefPtr(VgIPlaceListener object) {
        mObject = object;
    }

    public VgIPlaceListener get() {
        return mObject;
    }

    public void set(VgIPlaceListener object) {
        mObject = object;
    }

    public boolean isValid() {
        return mObject != null;
    }
}
