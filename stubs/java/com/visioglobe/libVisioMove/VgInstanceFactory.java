// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgInstanceFactory {
    public VgPointRefPtr instantiate(VgPointDescriptorRefPtr descriptor) {
        return new VgPointRefPtr(new VgPoint(descriptor.get()));
    }

    public VgAnimationRefPtr instantiate(VgAnimationDescriptorRefPtr descriptor) {
        return new VgAnimationRefPtr(descriptor);
    }
}
