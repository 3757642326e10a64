// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgAnimationConstRefPtr {
    private final VgAnimationRefPtr mAnimation;

    VgAnimationConstRefPtr(VgAnimationRefPtr animation) {
        mAnimation = animation;
    }

    public boolean isValid() {
        return mAnimation != null;
    }

    public boolean isPlaying() {
        return false;
    }
}
