// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgIconMarkerDescriptorRefPtr {
    private final VgIconMarkerDescriptor mDescriptor;

    VgIconMarkerDescriptorRefPtr(VgIconMarkerDescriptor descriptor) {
        mDescriptor = descriptor;
    }

    public VgIconMarkerDescriptor get() {
        return mDescriptor;
    }

    public void setMIcon(VgITextureRefPtr icon) {
        mDescriptor.mIcon = icon;
    }

    public void setMScale(float scale) {
        mDescriptor.mScale = scale;
    }
}
