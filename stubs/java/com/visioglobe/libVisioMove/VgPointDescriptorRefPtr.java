// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

import java.util.List;

public class VgPointDescriptorRefPtr {
    private final VgPointDescriptor mDescriptor;

    VgPointDescriptorRefPtr(VgPointDescriptor descriptor) {
        mDescriptor = descriptor;
    }

    public VgPointDescriptor get() {
        return mDescriptor;
    }

    public void setMPosition(VgPosition position) {
        mDescriptor.mPosition = new VgPosition(position);
    }

    public void setMAltitudeMode(VgAltitudeMode mode) {
        mDescriptor.mAltitudeMode = mode;
    }

    public void setMRollOrientationType(VgOrientationType type) {
        mDescriptor.mRollOrientationType = type;
    }

    public void setMPitchOrientationType(VgOrientationType type) {
        mDescriptor.mPitchOrientationType = type;
    }

    public void setMAnchorPosition(VgAnchorMode anchor) {
        mDescriptor.mAnchorPosition = anchor;
    }

    public void setMGeometryConstantSizeDistance(float distance) {
        mDescriptor.mGeometryConstantSizeDistance = distance;
    }

    public void setMDrawOnTop(boolean drawOnTop) {
        mDescriptor.mDrawOnTop = drawOnTop;
    }

    public List<VgMarkerDescriptorRefPtr> getMMarkerDescriptors() {
        return mDescriptor.mMarkerDescriptors;
    }
}
