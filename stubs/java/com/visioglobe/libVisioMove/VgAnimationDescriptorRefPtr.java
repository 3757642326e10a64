// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgAnimationDescriptorRefPtr {
    private final VgAnimationDescriptor mDescriptor;

    VgAnimationDescriptorRefPtr(VgAnimationDescriptor descriptor) {
        mDescriptor = descriptor;
    }

    public VgAnimationDescriptor get() {
        return mDescriptor;
    }

    public void setMDuration(float duration) {
        mDescriptor.mDuration = duration;
    }

    public VgFunctorDescriptorMap getMFunctorDescriptors() {
        return mDescriptor.mFunctorDescriptors;
    }
}
