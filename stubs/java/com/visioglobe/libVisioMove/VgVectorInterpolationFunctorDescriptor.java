// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgVectorInterpolationFunctorDescriptor {
    float mStartTime;
    float mEndTime;
    VgPosition mStartPosition;
    VgPosition mEndPosition;
    boolean mCubic;

    private VgVectorInterpolationFunctorDescriptor() {
    }

    public static VgVectorInterpolationFunctorDescriptorRefPtr create() {
        return new VgVectorInterpolationFunctorDescriptorRefPtr(new VgVectorInterpolationFunctorDescriptor());
    }
}
