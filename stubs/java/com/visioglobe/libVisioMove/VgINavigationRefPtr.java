// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgINavigationRefPtr {
    private final VgINavigation mNavigation;

    public VgINavigationRefPtr(VgINavigation navigation) {
        mNavigation = navigation;
    }

    public VgINavigationRefPtr(VgINavigationRefPtr other) {
        mNavigation = other != null ? other.mNavigation : null;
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

    public void addListener(VgINavigationListenerRefPtr listener) {
        mNavigation.mListeners.add(listener);
    }

    public void removeListener(VgINavigationListenerRefPtr listener) {
        mNavigation.mListeners.remove(listener);
    }

    public void updateCurrentPosition(VgPosition position, double time) {
        mNavigation.updateCurrentPosition(position);
    }
}
