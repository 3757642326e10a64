// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgMarkerDescriptorRefPtr {
    private final VgIconMarkerDescriptor mDescriptor;

    public VgMarkerDescriptorRefPtr(VgIconMarkerDescriptor descriptor) {
        mDescriptor = descriptor;
    }

    public VgIconMarkerDescriptor get() {
        return mDescriptor;
    }
}
