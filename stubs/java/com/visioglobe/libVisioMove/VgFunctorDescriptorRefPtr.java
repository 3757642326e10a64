// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgFunctorDescriptorRefPtr {
    private final VgVectorInterpolationFunctorDescriptor mDescriptor;

    public VgFunctorDescriptorRefPtr(VgVectorInterpolationFunctorDescriptor descriptor) {
        mDescriptor = descriptor;
    }

    public VgVectorInterpolationFunctorDescriptor get() {
        return mDescriptor;
    }
}
