// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgAnimationDescriptor {
    float mDuration;
    final VgFunctorDescriptorMap mFunctorDescriptors = new VgFunctorDescriptorMap();

    private VgAnimationDescriptor() {
    }

    public static VgAnimationDescriptorRefPtr create() {
        return new VgAnimationDescriptorRefPtr(new VgAnimationDescriptor());
    }
}
