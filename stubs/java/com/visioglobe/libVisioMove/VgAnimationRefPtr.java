// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgAnimationRefPtr {
    private final VgAnimationDescriptorRefPtr mDescriptor;
    private VgPoint mTarget;

    VgAnimationRefPtr(VgAnimationDescriptorRefPtr descriptor) {
        mDescriptor = descriptor;
    }

    void setTarget(VgPoint target) {
        mTarget = target;
    }

    /** Without rendering frames, the animation ends at once: the point takes its end position. */
    public void start() {
        VgFunctorDescriptorRefPtr functor = mDescriptor.getMFunctorDescriptors().get(VgAnimationChannels.getMscPositionChannel());
        if (mTarget != null && functor != null && functor.get().mEndPosition != null) {
            mTarget.setPosition(functor.get().mEndPosition);
        }
    }
}
