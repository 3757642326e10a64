// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgINavigationCallbackRefPtr {
    private VgINavigationCallback mObject;

    public VgINavigationCallbackRefPtr(VgINavigationCallback object) {
        mObject = object;
    }

    public VgINavigationCallback get() {
        return mObject;
    }

    public void set(VgINavigationCallback object) {
        mObject = object;
    }

    public boolean isValid() {
        return mObject != null;
    }
}
