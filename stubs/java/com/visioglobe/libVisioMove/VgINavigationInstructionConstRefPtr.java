// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgINavigationInstructionConstRefPtr {
    private final VgINavigationInstruction mInstruction;

    VgINavigationInstructionConstRefPtr(VgINavigationInstruction instruction) {
        mInstruction = instruction;
    }

    public boolean isValid() {
        return mInstruction != null;
    }

    public long getIndex() {
        return mInstruction.mIndex;
    }

    public VgPosition getPosition() {
        return new VgPosition(mInstruction.mPosition);
    }

    public String getLayer() {
        return mInstruction.mLayer;
    }

    public String getModality() {
        return mInstruction.mModality;
    }

    public VgManeuverType getManeuverType() {
        return mInstruction.mManeuver;
    }

    public double getLength() {
        return mInstruction.mLength;
    }

    public double getDuration() {
        return mInstruction.mDuration;
    }

    public double getHeight() {
        return mInstruction.mHeight;
    }

    public float getTotalTime() {
        return mInstruction.mTotalTime;
    }

    public VgPositionVector getInstructionPositions() {
        VgPositionVector positions = new VgPositionVector();
        for (VgPosition position : mInstruction.mPositions) {
            positions.add(new VgPosition(position));
        }
        return positions;
    }

    public VgNearPlaceVector getNearPlaces() {
        return mInstruction.mNearPlaces;
    }
}
