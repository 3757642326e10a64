// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgVectorInterpolationFunctorDescriptorRefPtr {
    private final VgVectorInterpolationFunctorDescriptor mDescriptor;

    VgVectorInterpolationFunctorDescriptorRefPtr(VgVectorInterpolationFunctorDescriptor descriptor) {
        mDescriptor = descriptor;
    }

    public VgVectorInterpolationFunctorDescriptor get() {
        return mDescriptor;
    }

    public void setMStartTime(float time) {
        mDescriptor.mStartTime = time;
    }

    public void setMEndTime(float time) {
        mDescriptor.mEndTime = time;
    }

    public void setMStartPosition(VgPosition position) {
        mDescriptor.mStartPosition = new VgPosition(position);
    }

    public void setMEndPosition(VgPosition position) {
        mDescriptor.mEndPosition = new VgPosition(position);
    }

    public void setMCubic(boolean cubic) {
        mDescriptor.mCubic = cubic;
    }
}
