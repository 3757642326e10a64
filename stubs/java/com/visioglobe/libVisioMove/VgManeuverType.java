// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public enum VgManeuverType {
    eVgManeuverTypeUnknown(0),
    eVgManeuverTypeGoStraight(1),
    eVgManeuverTypeTurnGentleRight(2),
    eVgManeuverTypeTurnGentleLeft(3),
    eVgManeuverTypeTurnRight(4),
    eVgManeuverTypeTurnLeft(5),
    eVgManeuverTypeTurnSharpRight(6),
    eVgManeuverTypeTurnSharpLeft(7),
    eVgManeuverTypeUTurnRight(8),
    eVgManeuverTypeUTurnLeft(9),
    eVgManeuverTypeStart(10),
    eVgManeuverTypeEnd(11),
    eVgManeuverTypeGoUp(12),
    eVgManeuverTypeGoDown(13),
    eVgManeuverTypeChangeModality(14),
    eVgManeuverTypeChangeLayer(15),
    eVgManeuverTypeWaypoint(16);

    private final int mValue;

    VgManeuverType(int value) {
        mValue = value;
    }

    public int swigValue() {
        return mValue;
    }
}
