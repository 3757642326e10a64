// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgIGeometryCallbackRefPtr {
    private VgIGeometryCallback mObject;

    public VgIGeometryCallbackRefPtr(VgIGeometryCallback object) {
        mObject = object;
    }

    public VgIGeometryCallback get() {
        return mObject;
    }

    public void set(VgIGeometryCallback object) {
        mObject = object;
    }

    public boolean isValid() {
        return mObject != null;
    }
}
