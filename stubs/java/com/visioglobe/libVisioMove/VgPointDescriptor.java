// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgPointDescriptor {
    VgPosition mPosition = new VgPosition();
    VgAltitudeMode mAltitudeMode = VgAltitudeMode.eRelative;
    VgOrientationType mRollOrientationType = VgOrientationType.eVgOrientationFree;
    VgOrientationType mPitchOrientationType = VgOrientationType.eVgOrientationFree;
    VgAnchorMode mAnchorPosition = VgAnchorMode.eVgCenter;
    float mGeometryConstantSizeDistance;
    boolean mDrawOnTop;
    final List<VgMarkerDescriptorRefPtr> mMarkerDescriptors = new ArrayList<VgMarkerDescriptorRefPtr>();

    private VgPointDescriptor() {
    }

    public static VgPointDescriptorRefPtr create() {
        return new VgPointDescriptorRefPtr(new VgPointDescriptor());
    }
}
