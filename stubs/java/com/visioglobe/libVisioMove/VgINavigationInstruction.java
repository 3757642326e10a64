// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgINavigationInstruction {
    long mIndex;
    VgPosition mPosition;
    String mLayer;
    String mModality;
    VgManeuverType mManeuver = VgManeuverType.eVgManeuverTypeUnknown;
    double mLength;
    double mDuration;
    double mHeight;
    float mTotalTime;
    final VgPositionVector mPositions = new VgPositionVector();
    final VgNearPlaceVector mNearPlaces = new VgNearPlaceVector();
}
