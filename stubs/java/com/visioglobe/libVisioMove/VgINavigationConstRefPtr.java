// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgINavigationConstRefPtr {
    private final VgINavigation mNavigation;

    public VgINavigationConstRefPtr(VgINavigation navigation) {
        mNavigation = navigation;
    }

    public VgINavigation get() {
        return mNavigation;
    }

    public boolean isValid() {
        return mNavigation != null;
    }

    public long getNumInstructions() {
        return mNavigation.getNumInstructions();
    }

    public VgINavigationInstructionConstRefPtr getInstruction(long index) {
        return mNavigation.getInstruction(index);
    }
}
