// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

import java.util.List;

public class VgINavigationModule extends VgIModule {
    private static final double WALKING_SPEED = 1.2;
    private static final double FLOOR_CHANGE_TIME = 30.0;

    VgINavigationModule() {
        super("Navigation");
    }

    /** Makes the instructions of the route: one at each node of it. The callback is told at once. */
    public void computeNavigation(VgINavigationRequestParameters parameters) {
        VgINavigationCallback callback = parameters.mCallback != null ? parameters.mCallback.get() : null;
        if (parameters.mRoute == null || !parameters.mRoute.isValid()) {
            if (callback != null) {
                callback.notifyNavigationComputed(VgNavigationRequestStatus.eError, null);
            }
            return;
        }
        VgIRoute route = parameters.mRoute.get();
        List<VgIRoutingNodeRefPtr> nodes = route.mNodes;
        VgINavigation navigation = new VgINavigation();
        double totalTime = 0;
        for (int i = 0; i < nodes.size(); i++) {
            VgIRoutingNodeRefPtr node = nodes.get(i);
            VgIRoutingNodeRefPtr next = i + 1 < nodes.size() ? nodes.get(i + 1) : null;
            VgINavigationInstruction instruction = new VgINavigationInstruction();
            instruction.mIndex = i;
            instruction.mPosition = new VgPosition(node.mPosition);
            instruction.mLayer = node.getLayerName();
            instruction.mModality = node.mModality != null ? node.mModality : "pedestrian";
            instruction.mPositions.add(new VgPosition(node.mPosition));
            boolean floorChange = next != null && !next.getLayerName().equals(node.getLayerName());
            if (i == 0) {
                instruction.mManeuver = VgManeuverType.eVgManeuverTypeStart;
            } else if (next == null) {
                instruction.mManeuver = VgManeuverType.eVgManeuverTypeEnd;
            } else if (floorChange) {
                instruction.mManeuver = next.mPosition.getMZOrAltitude() > node.mPosition.getMZOrAltitude()
                        ? VgManeuverType.eVgManeuverTypeGoUp : VgManeuverType.eVgManeuverTypeGoDown;
            } else if (route.mDestinationIndexes.contains(i)) {
                instruction.mManeuver = VgManeuverType.eVgManeuverTypeWaypoint;
            } else {
                instruction.mManeuver = turn(nodes.get(i - 1).mPosition, node.mPosition, next.mPosition);
            }
            if (next != null) {
                instruction.mPositions.add(new VgPosition(next.mPosition));
                instruction.mLength = floorChange ? 0 : VgPositionToolbox.distance(node.mPosition, next.mPosition);
                instruction.mDuration = floorChange ? FLOOR_CHANGE_TIME : instruction.mLength / WALKING_SPEED;
            }
            instruction.mHeight = node.mPosition.getMZOrAltitude();
            totalTime += instruction.mDuration;
            instruction.mTotalTime = (float) totalTime;
            navigation.mInstructions.add(instruction);
        }
        if (callback != null) {
            callback.notifyNavigationComputed(VgNavigationRequestStatus.eSuccess, new VgINavigationRefPtr(navigation));
        }
    }

    private static VgManeuverType turn(VgPosition previous, VgPosition node, VgPosition next) {
        double angle = VgPositionToolbox.heading(node, next) - VgPositionToolbox.heading(previous, node);
        while (angle > 180) {
            angle -= 360;
        }
        while (angle < -180) {
            angle += 360;
        }
        double a = Math.abs(angle);
        boolean right = angle > 0;
        if (a < 20) {
            return VgManeuverType.eVgManeuverTypeGoStraight;
        } else if (a < 60) {
            return right ? VgManeuverType.eVgManeuverTypeTurnGentleRight : VgManeuverType.eVgManeuverTypeTurnGentleLeft;
        } else if (a < 135) {
            return right ? VgManeuverType.eVgManeuverTypeTurnRight : VgManeuverType.eVgManeuverTypeTurnLeft;
        } else if (a < 170) {
            return right ? VgManeuverType.eVgManeuverTypeTurnSharpRight : VgManeuverType.eVgManeuverTypeTurnSharpLeft;
        }
        return right ? VgManeuverType.eVgManeuverTypeUTurnRight : VgManeuverType.eVgManeuverTypeUTurnLeft;
    }
}
