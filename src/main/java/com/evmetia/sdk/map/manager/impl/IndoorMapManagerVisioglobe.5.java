package com.evmetia.sdk.map.manager.impl;
import android.util.Log;

import com.evmetia.lib.visioglobe.Blocks.VgMyNavigationHelper;
import com.evmetia.lib.visioglobe.Interfaces.VgMyLayerAndCameraListener;
import com.evmetia.lib.visioglobe.VgMyBasicApplicationController;
import com.evmetia.lib.visioglobe.VgMySurfaceView;
import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.utils.GeoHelper;
import com.evmetia.sdk.map.enums.FloorChangeType;
import com.evmetia.sdk.map.enums.ManeuverTypeEnum;
import com.evmetia.sdk.map.manager.IndoorMapManager;
import com.evmetia.sdk.map.model.Route;
import com.evmetia.sdk.map.model.RouteStep;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IndoorMapManagerVisioglobe extends IndoorMapManager implements
        VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, VgMyNavigationHelper.NearbyPlaceProvider {

    /**
     * Candidate pairing of a distance with the step index it votes for. Several entries may share
     * one index.
     */
    private static class StepDistance {
        double distance;
        int stepIndex;
    }

    private LocationCoordinate lastUserLocation = null;
    private int lastUserLocationLayerIndex = -1;

    private long offRouteTimer = -1;
    private long offRouteWrongFloorTimer = -1;

    private VgMyBasicApplicationController mBasicAppController = null;

    @Override
    public int updateRouteNavigation(Route selectedRoute, int currentInstruction,
            boolean makeDisplayChanges) {
        // Default view angle is -70 and altitude is 15.
        return updateRouteNavigation(selectedRoute, currentInstruction, makeDisplayChanges, -70,
                15);
    }

    @Override
    public int updateRouteNavigation(Route selectedRoute, int currentInstruction,
            boolean makeDisplayChanges, double newInstructionViewAngle) {
        // Default altitude is 15.
        return updateRouteNavigation(selectedRoute, currentInstruction, makeDisplayChanges,
                newInstructionViewAngle, 15);
    }

    /**
     * Updates the route navigation with the current position of the user in the route
     * navigation.
     * @param selectedRoute Selected route.
     * @param currentInstruction Selected instruction.
     * @param makeDisplayChanges If true, the view will update to new the respective instruction.
     * @param newInstructionViewAngle Desired angle of view when the browser view changes to the
     *            new intruction.
     * @param newInstructionViewAltitude Desired altitude of view when the browser view changes to
     *            the new instruction.
     * @return The index of the chosen instruction, or -1 if none could be determined.
     */
    @Override
    public int updateRouteNavigation(final Route selectedRoute, int currentInstruction,
            boolean makeDisplayChanges, final double newInstructionViewAngle,
            final double newInstructionViewAltitude) {
        if (getSurfaceView() == null) {
            return -1;
        }

        // Without a known user position and layer, no step can be matched, so -1 is returned and
        // the off-route timers are left unchanged.
        if ((lastUserLocation == null) || (lastUserLocationLayerIndex == -1)) {
            return -1;
        }
        long currentTime = System.currentTimeMillis();

        // currentInstruction must be a valid index into the step list, or this throws.
        RouteStep selectedRouteStep = selectedRoute.getStepList().get(currentInstruction);
        boolean offRouteByDistance = false;
        boolean offRouteByFloor = false;

        // Check for currently parked escalator
        boolean parkedOnEscalator = false;
        // Any GO_UP or GO_DOWN maneuver counts as being on the escalator here, but only ESCALATOR
        // floor changes suppress the off-route tests.
        if (selectedRouteStep.getManeuver().getType() == ManeuverTypeEnum.GO_UP.getType() ||
                selectedRouteStep.getManeuver().getType() == ManeuverTypeEnum.GO_DOWN.getType()) {
            parkedOnEscalator = true;
        }

        // On an escalator step, off-route tests are skipped, so both flags stay false and the
        // timers below are cleared.
        if (parkedOnEscalator &&
                selectedRouteStep.getFloorChangeType() == FloorChangeType.ESCALATOR) {
            Log.d(Config.TAG, "updateClosestInstruction: IGNORING ESCALATOR");
        } else {
            offRouteByDistance = testForOffrouteDistance(selectedRoute, currentInstruction, lastUserLocation, lastUserLocationLayerIndex);
            offRouteByFloor = testForOffrouteFloor(selectedRoute, currentInstruction, lastUserLocation, lastUserLocationLayerIndex);
        }

        Log.d(Config.TAG, "updateClosestInstruction: isOffRouteDistance=" + offRouteByDistance);
        Log.d(Config.TAG, "updateClosestInstruction: isOffRouteWrongFloor=" + offRouteByFloor);

        // Off-route timers only run while display changes are requested, so a query-only call
        // never fires the off-route notification and resets both timers.
        if (makeDisplayChanges && (offRouteByDistance || offRouteByFloor)) {
            // Each timer is stamped once when the user first goes off route and is kept across
            // calls, so the elapsed time measures how long the user has stayed off route.
            if (offRouteTimer == -1) {
                offRouteTimer = currentTime;
            }
            if (offRouteWrongFloorTimer == -1) {
                offRouteWrongFloorTimer = currentTime;
            }
            long offRouteWrongFloorElapsedTime = (currentTime - offRouteWrongFloorTimer);
            long offRouteElapsedTime = (currentTime - offRouteTimer);

            Log.d(Config.TAG, "offRouteWrongFloor time: " + offRouteWrongFloorElapsedTime);
            Log.d(Config.TAG, "offRoute time: " + offRouteElapsedTime);

            double distanceFromInstruction = getDistanceFromCurrentStep(selectedRouteStep, lastUserLocation);

            Log.d(Config.TAG, "offRoute distance from current step: " + distanceFromInstruction);

            // A wrong floor takes priority over distance, and it needs both a long enough time and
            // a large enough distance from the step before it notifies.
            if (offRouteByFloor) {
                if ((offRouteWrongFloorElapsedTime > getOffrouteWrongFloorTimeThreshold()) &&
                        (distanceFromInstruction > getOffrouteWrongFloorDistanceThreshold())) {
                    Log.e(Config.TAG, "OFFROUTE NOTIFICATION (WRONG FLOOR)");
                    if (navigationEventListener != null) {
                        navigationEventListener.onUserOffRoute(true);
                    }
                    // Both timers are reset after a notification, so the next one needs a full
                    // threshold period off route, not just one more call.
                    offRouteWrongFloorTimer = currentTime;
                    offRouteTimer = currentTime;
                }
            } else if (offRouteElapsedTime > getOffrouteDistanceTimeThreshold()) {
                Log.e(Config.TAG, "OFFROUTE NOTIFICATION (DISTANCE)");
                if (navigationEventListener != null) {
                    navigationEventListener.onUserOffRoute(false);
                }
                offRouteTimer = currentTime;
                offRouteWrongFloorTimer = currentTime;
            }
        } else {
            offRouteWrongFloorTimer = -1;
            offRouteTimer = -1;
        }
        if (currentInstruction == 1) {
            Log.d("x", "X");
        }

        // Find candidate instruction steps
        Log.d(Config.TAG, "updateClosestInstruction IN: current=" + currentInstruction +
                ", user.layerIndex=" + lastUserLocationLayerIndex +
                ", user.position=" + posToString(lastUserLocation));

        final int recommendedInstructionChange =
                getRecommendedNavigationInstruction9(
                        selectedRoute,
                        lastUserLocation,
                        lastUserLocationLayerIndex,
                        currentInstruction
                );


        if (recommendedInstructionChange == -1) {
            Log.e(Config.TAG, "updateClosestInstruction OUT: unable to find closest instruction");
            return -1;

        } else if (recommendedInstructionChange <= currentInstruction) {
            Log.d(Config.TAG, "updateClosestInstruction OUT: no change");
            return currentInstruction;

        } else {

            // The camera move and the listener notification both run inside the surface-view
            // event, so the listener sees the instruction only after the view has been told to
            // change.
            if (makeDisplayChanges) {
                // Must be performed on the same thread of the surface view.
                SurfaceViewEventQuery<Void> updateInstructionView =
                        new SurfaceViewEventQuery<Void>(new Runnable() {
                            @Override
                            public void run() {
                                RouteStep currentRoute = selectedRoute.getStepList().get(recommendedInstructionChange);
                                // When the new step is on another layer than the user,
                                // goToInstruction is called with false instead of true.
                                if (currentRoute.getLayerIndex() != lastUserLocationLayerIndex) {
                                    mBasicAppController.goToInstruction(recommendedInstructionChange,
                                            false, newInstructionViewAngle,
                                            newInstructionViewAltitude);
                                } else {
                                    mBasicAppController.goToInstruction(recommendedInstructionChange,
                                            true, newInstructionViewAngle,
                                            newInstructionViewAltitude);
                                }
                                // Notify listener
                                if (navigationEventListener != null) {
                                    navigationEventListener.onRouteInstructionDisplay(recommendedInstructionChange);
                                }
                            }
                        });

                updateInstructionView.runEvent();
            }

            return recommendedInstructionChange;
        }
    }

    /**
     * Returns the closest instruction id to the given user Location; ties are solved in
     * chronological order.
     * @deprecated Must use getRecommendedNavigationInstruction6() for accurate calculation.
     */
    @Deprecated
    private int getRecommendedNavigationInstruction5(
            Route route,
            LocationCoordinate userPos,
            int userLayerIndex,
            int currentInstruction) {

        final int instructionListSize = route.getStepList().size();
        final double userPosX = userPos.getLongitude();
        final double userPosY = userPos.getLatitude();

        // Short route handling
        if (instructionListSize == 0) {
            Log.d(Config.TAG, "getRecommendedNavigationInstruction5-x1");
            return (-1);

        } else if (instructionListSize == 1) {
            if (currentInstruction == 0) {
                Log.d(Config.TAG, "getRecommendedNavigationInstruction5-x2");
                return (0);
            } else {
                Log.d(Config.TAG, "getRecommendedNavigationInstruction5-x2b");
                return (-1);
            }

        } else if (instructionListSize == 2) {
            LocationCoordinate instructionPos = (LocationCoordinate) (route.getStepList().get(1).getPositionList().get(0));
            final double instructionPosX = instructionPos.getLongitude();
            final double instructionPosY = instructionPos.getLatitude();

            double diffX = userPosX - instructionPosX;
            double diffY = userPosY - instructionPosY;

            double sqrDiffXY = diffX * diffX + diffY * diffY + 0;
            double diffXY = Math.sqrt(sqrDiffXY);

            if (diffXY < 4) {
                return (1);
            } else {
                return (0);
            }
        }
        // Arbitrary route handling
        List<StepDistance> distances = new ArrayList<StepDistance>();

        RouteStep curInstruction = route.getStepList().get(currentInstruction);

        /*
         * Check local distances
         */
        List<LocationCoordinate> positions = getRouteStepCoordinates(
                route.getStepList().get(currentInstruction),
                1000,
                2);
        // Points sampled along the current step, without its two ends, all vote for
        // currentInstruction.
        for (int i = 1; i < (positions.size() - 1); i++) {
            LocationCoordinate instructionPos = positions.get(i);

            double diffXY = GeoHelper.calcDistanceM(instructionPos.getY(), instructionPos.getX(), userPosY, userPosX);

            StepDistance diff = new StepDistance();
            diff.stepIndex = currentInstruction;
            diff.distance = diffXY;
            distances.add(diff);
        }

        /*
         * Global distance computation (excluding non-neighbor layers)
         */
        boolean dontConsiderLayerIndex = (curInstruction.getManeuver() == ManeuverTypeEnum.CHANGE_LAYER);
        for (int i = 0; i < route.getStepList().size(); i++) {
            RouteStep instruction = route.getStepList().get(i);

            // Exclusive neighbourhood
            if (dontConsiderLayerIndex || (instruction.getLayerIndex() == userLayerIndex)) {
                LocationCoordinate instructionPos = (LocationCoordinate) instruction.getPositionList().get(0);
                double instructionPosX = instructionPos.getLongitude();
                double instructionPosY = instructionPos.getLatitude();

                double diffX = userPosX - instructionPosX;
                double diffY = userPosY - instructionPosY;

                double sqrDiffXY = diffX * diffX + diffY * diffY + 0;
                double diffXY = Math.sqrt(sqrDiffXY);

                // The last step only counts when the user is close to it
                if (i == (route.getStepList().size() - 1) && diffXY > 4) {
                    diffXY = 999999;
                }

                StepDistance diff = new StepDistance();
                diff.stepIndex = i;
                diff.distance = diffXY;
                distances.add(diff);
            }
        }

        // Not found
        if (distances.isEmpty()) {
            Log.e(Config.TAG, "getRecommendedNavigationInstruction5-x4");
            return (-1);
        }
        // Initialize
        int chosenInstruction = -1;
        // Deduce order
        List<StepDistance> sorteddistances = (ArrayList<StepDistance>) ((ArrayList<StepDistance>) distances).clone();
        Collections.sort(sorteddistances, new Comparator<StepDistance>() {
            public int compare(StepDistance p1, StepDistance p2) {
                if (p1.distance == p2.distance) {
                    return (0);
                } else if (p1.distance > p2.distance) {
                    return (1);
                } else {
                    return (-1);
                }
            }
        });

        /*
         * 1.
         * Choose the minimal distance stepIndex.
         * If there are no ties...:
         */
        StepDistance minDiff = sorteddistances.get(0);
        // The closest next step within 4 is accepted. Beyond 4 it is accepted only if it is the
        // only candidate with that index.
        if ( (minDiff.stepIndex == (currentInstruction + 1)) && (currentInstruction < (route.getStepList().size() - 1)) )
        {
            // IMPORTANT: minDiff.distance represents the distance between the current position and the next instruction position
            if(minDiff.distance < 4) {
                // UNTIE: Accept
                chosenInstruction = minDiff.stepIndex;
            } else {
                int chosenCount = 0;
                for(int i = 0; i < sorteddistances.size(); ++i) {
                    if(sorteddistances.get(i).stepIndex == minDiff.stepIndex) {
                        ++chosenCount;
                    }
                }
                if(chosenCount == 1) {
                    chosenInstruction = minDiff.stepIndex;
                } else {
                    chosenInstruction = currentInstruction;
                }
            }
        }

        // The previous step being closest never moves back in this method: every path keeps
        // currentInstruction.
        if( (chosenInstruction == -1)
            && (minDiff.stepIndex == (currentInstruction - 1)) && (currentInstruction > 0) )
        {
            // IMPORTANT: minDiff.distance represents the distance between the current position and the previous instruction position
            if(minDiff.distance < 4) {
                // Before assigning, check for untie
                for(int i = 1; (i < sorteddistances.size()); ++i) {
                    if(sorteddistances.get(i).stepIndex == currentInstruction) {
                        if(sorteddistances.get(i).distance < 4) {
                            chosenInstruction = currentInstruction;
                            break;
                        }
                    }
                }
                if(chosenInstruction == -1) {
                    // Untie with current
                    chosenInstruction = currentInstruction;
                }
            } else {
                // Minimal distance is big, consequently there is statistically more sure that
                // we stick with the current instruction and not minDiff.stepIndex
                chosenInstruction = currentInstruction;
            }
        }

        /*
         * 2.
         * Choose the nearest neighbor stepIndex with distance less than the snapping threshold
         */
        if (chosenInstruction == -1) {
            for (int i = 0; i < sorteddistances.size(); ++i) {
                final StepDistance it = sorteddistances.get(i);
                // Any other step within 4 qualifies here, including earlier ones.
                if ((it.distance < 4) && (it.stepIndex != currentInstruction)) {
                    // Choose
                    chosenInstruction = it.stepIndex;
                    break;
                }
            }
        }
        /*
         * 3.
         * Choose the best candiate without check
         */
        if (chosenInstruction == -1) {
            chosenInstruction = minDiff.stepIndex;
        }
        // Return
        return (chosenInstruction);
    }

    /**
     * Returns the closest instruction id to the given user Location; ties are solved in
     * chronological order.
     */
    private int getRecommendedNavigationInstruction6(
            Route route,
            LocationCoordinate userPos,
            int userLayerIndex,
            int currentInstruction) {

        final int instructionListSize = route.getStepList().size();
        final double userPosX;
        final double userPosY;

        // Geographic user positions are converted to scene coordinates, so they can be compared
        // with the step positions, which are used directly as X/Y.
        if (userPos.isUsingGeoCoordinates()) {
            LocationCoordinate pos = convertLatLngToScenePos(userPos);
            userPosX = pos.getLongitude();
            userPosY = pos.getLatitude();
        } else {
            userPosX = userPos.getLongitude();
            userPosY = userPos.getLatitude();
        }

        // Short route handling
        if (instructionListSize == 0) {
            Log.d(Config.TAG, "getRecommendedNavigationInstruction6-x1");
            return (-1);

        } else if (instructionListSize == 1) {
            if (currentInstruction == 0) {
                Log.d(Config.TAG, "getRecommendedNavigationInstruction6-x2");
                return (0);
            } else {
                Log.d(Config.TAG, "getRecommendedNavigationInstruction6-x2b");
                return (-1);
            }

        } else if (instructionListSize == 2) {
            LocationCoordinate instructionPos = (LocationCoordinate) (route.getStepList().get(1).getPositionList().get(0));
            final double instructionPosX = instructionPos.getLongitude();
            final double instructionPosY = instructionPos.getLatitude();

            double diffX = userPosX - instructionPosX;
            double diffY = userPosY - instructionPosY;

            double sqrDiffXY = diffX * diffX + diffY * diffY + 0;
            double diffXY = Math.sqrt(sqrDiffXY);

            if (diffXY < getLastInstructionThreshold()) {
                return (1);
            } else {
                return (0);
            }
        }
        // Arbitrary route handling
        List<StepDistance> distances = new ArrayList<StepDistance>();

        RouteStep curInstruction = route.getStepList().get(currentInstruction);

        /*
         * Check local distances
         */
        List<LocationCoordinate> positions = getRouteStepCoordinates(
                route.getStepList().get(currentInstruction),
                1000,
                2);
        for (int i = 1; i < (positions.size() - 1); i++) {
            LocationCoordinate instructionPos = positions.get(i);

            double diffXY = GeoHelper.calcDistanceM(instructionPos.getY(), instructionPos.getX(), userPosY, userPosX);

            StepDistance diff = new StepDistance();
            diff.stepIndex = currentInstruction;
            diff.distance = diffXY;
            distances.add(diff);
        }

        /*
         * Global distance computation (excluding non-neighbor layers)
         */
        boolean dontConsiderLayerIndex = (curInstruction.getManeuver() == ManeuverTypeEnum.CHANGE_LAYER);
        for (int i = 0; i < route.getStepList().size(); i++) {
            RouteStep instruction = route.getStepList().get(i);

            // Exclusive neighbourhood
            if (dontConsiderLayerIndex || (instruction.getLayerIndex() == userLayerIndex)) {
                LocationCoordinate instructionPos = (LocationCoordinate) instruction.getPositionList().get(0);
                double instructionPosX = instructionPos.getLongitude();
                double instructionPosY = instructionPos.getLatitude();

                double diffX = userPosX - instructionPosX;
                double diffY = userPosY - instructionPosY;

                double sqrDiffXY = diffX * diffX + diffY * diffY + 0;
                double diffXY = Math.sqrt(sqrDiffXY);

                // The last step only counts when the user is close to it
                if (i == (route.getStepList().size() - 1) && diffXY > getLastInstructionThreshold()) {
                    diffXY = 999999;
                }

                StepDistance diff = new StepDistance();
                diff.stepIndex = i;
                diff.distance = diffXY;
                distances.add(diff);
            }
        }

        // Not found
        if (distances.isEmpty()) {
            Log.e(Config.TAG, "getRecommendedNavigationInstruction6-x4");
            return (-1);
        }
        // Initialize
        int chosenInstruction = -1;
        // Deduce order
        List<StepDistance> sorteddistances = (ArrayList<StepDistance>) ((ArrayList<StepDistance>) distances).clone();
        Collections.sort(sorteddistances, new Comparator<StepDistance>() {
            public int compare(StepDistance p1, StepDistance p2) {
                if (p1.distance == p2.distance) {
                    return (0);
                } else if (p1.distance > p2.distance) {
                    return (1);
                } else {
                    return (-1);
                }
            }
        });

        /*
         * 1.
         * Choose the minimal distance stepIndex.
         * If there are no ties...:
         */
        StepDistance minDiff = sorteddistances.get(0);
        // When the closest candidate is the next step, it is accepted at once if it is within the
        // next threshold. Further away, it is accepted only if no other candidate has that index.
        if ( (minDiff.stepIndex == (currentInstruction + 1)) && (currentInstruction < (route.getStepList().size() - 1)) )
        {
            // IMPORTANT: minDiff.distance represents the distance between the current position and the next instruction position
            if(minDiff.distance < getNextInstructionThreshold()) {
                // UNTIE: Accept
                chosenInstruction = minDiff.stepIndex;
            } else {
                int chosenCount = 0;
                for(int i = 0; i < sorteddistances.size(); ++i) {
                    if(sorteddistances.get(i).stepIndex == minDiff.stepIndex) {
                        ++chosenCount;
                    }
                }
                if(chosenCount == 1) {
                    chosenInstruction = minDiff.stepIndex;
                } else {
                    chosenInstruction = currentInstruction;
                }
            }
        }

        // When the closest candidate is the previous step and it is within the threshold, the
        // current step is kept if any other candidate for it is also close. Otherwise the step
        // goes back.
        if( (chosenInstruction == -1)
                && (minDiff.stepIndex == (currentInstruction - 1)) && (currentInstruction > 0) )
        {
            // IMPORTANT: minDiff.distance represents the distance between the current position and the previous instruction position
            if(minDiff.distance < getPrevInstructionThreshold()) {
                // Before assigning, check for untie
                for(int i = 1; (i < sorteddistances.size()); ++i) {
                    if(sorteddistances.get(i).stepIndex == currentInstruction) {
                        if(sorteddistances.get(i).distance < getPrevInstructionThreshold()) {
                            chosenInstruction = currentInstruction;
                            break;
                        }
                    }
                }
                if(chosenInstruction == -1) {
                    // Untie with previous
                    chosenInstruction = minDiff.stepIndex;
                }
            } else {
                // Minimal distance is big, consequently there is statistically more sure that
                // we stick with the current instruction and not minDiff.stepIndex
                chosenInstruction = currentInstruction;
            }
        }

        /*
         * 2.
         * Choose the nearest following stepIndex with distance less than the next instruction threshold
         */
        if (chosenInstruction == -1) {
            for (int i = 0; i < sorteddistances.size(); ++i) {
                final StepDistance it = sorteddistances.get(i);
                // Only candidates at or after the current step qualify, so this fallback never
                // moves backwards.
                if ((it.distance < getNextInstructionThreshold()) && (it.stepIndex >= currentInstruction)) {
                    // Choose
                    chosenInstruction = it.stepIndex;
                    break;
                }
            }
        }
        /*
         * 3.
         * Choose the best candiate without check
         */
        if (chosenInstruction == -1) {
            chosenInstruction = minDiff.stepIndex;
        }
        // Return
        return (chosenInstruction);
    }
    private double getDistanceFromCurrentStep(RouteStep step, LocationCoordinate pos) {
        LocationCoordinate cPos = pos;
        if (cPos.isUsingGeoCoordinates()) {
            cPos = convertLatLngToScenePos(cPos);
        }

        LocationCoordinate stepPos = step.getPositionList().get(0);

        Log.d(Config.TAG, "testForOffrouteFloor.currentPos: " + stepPos.getDetails());
        Log.d(Config.TAG, "testForOffrouteFloor.nextPos: " + stepPos.getDetails());
        double instructionDistance = GeoHelper.calcDistanceM(stepPos.getY(), stepPos.getX(), stepPos.getY(), stepPos.getX());
        Log.d(Config.TAG, "testForOffrouteFloor: instructionDistance = " + instructionDistance);
        // Every branch of the ternaries below picks the same coordinate, so the midpoint equals
        // the step's first position and the distance returned is from the user to that point.
        Log.d(Config.TAG, "testForOffrouteFloor: instructionDistance(half) = " + (instructionDistance / 2.0));

        double midY = ((stepPos.getY() > stepPos.getY()) ? stepPos.getY() : stepPos.getY())
                - (((stepPos.getY() > stepPos.getY()) ? stepPos.getY() : stepPos.getY())
                    - ((stepPos.getY() > stepPos.getY()) ? stepPos.getY() : stepPos.getY())
                  ) / 2.0;
        double midX = ((stepPos.getX() > stepPos.getX()) ? stepPos.getX() : stepPos.getX())
                - (((stepPos.getX() > stepPos.getX()) ? stepPos.getX() : stepPos.getX())
                    - ((stepPos.getX() > stepPos.getX()) ? stepPos.getX() : stepPos.getX())
                  ) / 2.0;
        Log.d(Config.TAG, "testForOffrouteFloor [midX, midY] = [" + midX + ", " + midY + "]");

        // Geographic user positions are converted to scene coordinates first, so both points
        // passed here are in the same coordinate system.
        double positionDistance = GeoHelper.calcDistanceM(cPos.getY(), cPos.getX(), midY, midX);
        Log.d(Config.TAG, "testForOffrouteFloor: positionDistance = " + positionDistance);

        return positionDistance;
    }

}
