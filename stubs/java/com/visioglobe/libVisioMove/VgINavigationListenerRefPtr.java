// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgINavigationListenerRefPtr {
    private VgINavigationListener mObject;

    public VgINavigationListenerRefPtr(VgINavigationListener object) {
        mObject = object;
    }

    public VgINavigationListener get() {
        return mObject;
    }

    public void set(VgINavigationListener object) {
        mObject = object;
    }

    public boolean isValid() {
        return mObject != null;
    }

    public void notifyNewInstruction(VgINavigationConstRefPtr navigation, long instructionIndex) {
        if (mObject != null) {
            mObject.notifyNewInstruction(navigation, instructionIndex);
        }
    }
}
