// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgINavigationListener {
    public void notifyNewInstruction(VgINavigationConstRefPtr navigation, long instructionIndex) {
    }

    public void notifyPositionUpdated(VgINavigationConstRefPtr navigation, VgPosition position, double deviation) {
    }
}
