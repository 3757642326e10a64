// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgPlaceIconDescriptor {
    private VgITextureRefPtr mIcon;
    private double mScale = 1.0;

    public void setMIcon(VgITextureRefPtr icon) {
        mIcon = icon;
    }

    public void setMScale(double scale) {
        mScale = scale;
    }
}
