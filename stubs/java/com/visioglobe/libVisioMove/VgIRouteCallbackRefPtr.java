// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgIRouteCallbackRefPtr {
    private VgIRouteCallback mObject;

    public VgIRouteCallbackRefPtr(VgIRouteCallback object) {
        mObject = object;
    }

    public VgIRouteCallback get() {
        return mObject;
    }

    public void set(VgIRouteCallback object) {
        mObject = object;
    }

    public boolean isValid() {
        return mObject != null;
    }
}
