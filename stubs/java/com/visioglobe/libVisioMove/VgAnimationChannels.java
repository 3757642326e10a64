// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgAnimationChannels {
    private VgAnimationChannels() {
    }

    public static String getMscPositionChannel() {
        return "position";
    }
}
