// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgIconMarkerDescriptor {
    VgITextureRefPtr mIcon;
    float mScale = 1.0f;

    private VgIconMarkerDescriptor() {
    }

    public static VgIconMarkerDescriptorRefPtr create() {
        return new VgIconMarkerDescriptorRefPtr(new VgIconMarkerDescriptor());
    }
}
