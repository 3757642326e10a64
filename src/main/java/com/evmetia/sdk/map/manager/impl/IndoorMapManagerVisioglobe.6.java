package com.evmetia.sdk.map.manager.impl;
import android.util.Log;

import com.evmetia.lib.visioglobe.Blocks.VgMyNavigationHelper;
import com.evmetia.lib.visioglobe.Interfaces.VgMyLayerAndCameraListener;
import com.evmetia.lib.visioglobe.VgMySurfaceView;
import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.utils.GeoHelper;
import com.evmetia.sdk.map.enums.ManeuverTypeEnum;
import com.evmetia.sdk.map.manager.IndoorMapManager;
import com.evmetia.sdk.map.model.Route;
import com.evmetia.sdk.map.model.RouteStep;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class IndoorMapManagerVisioglobe extends IndoorMapManager implements
        VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, VgMyNavigationHelper.NearbyPlaceProvider {
    private int lastUserLocationLayerIndex = -1;

    private static class StepDistance {
        double distance;
        int stepIndex;
    }

    private int getRecommendedNavigationInstruction7(Route route, LocationCoordinate userPos, int currentLayerIndex, int currentStepIndex) {
        List<RouteStep> stepList = route.getStepList();
        long stepCount = stepList.size();
        double xx, yy;
        if (userPos.isUsingGeoCoordinates()) {
            LocationCoordinate scenePos = convertLatLngToScenePos(userPos);
            xx = scenePos.getX();
            yy = scenePos.getY();
        } else {
            xx = userPos.getX();
            yy = userPos.getY();
        }
        if (stepCount == 0) {
            Log.d(Config.TAG, "getRecommendedNavigationInstruction7-x1");
            return -1;
        }
        if (stepCount == 1) {
            if (currentStepIndex == 0) {
                Log.d(Config.TAG, "getRecommendedNavigationInstruction7-x2");
                return 0;
            }
            Log.d(Config.TAG, "getRecommendedNavigationInstruction7-x2b");
            return -1;
        }
        if (stepCount == 2) {
            LocationCoordinate pos1 = stepList.get(1).getPositionList().get(0);
            double xPos1 = pos1.getX();
            double yPos1 = pos1.getY();
            // The distance to the second step's start point decides between step 0 and step 1 with
            // no sampling at all; the same holds for any route with exactly two steps.
            double dToGoalM = Math.sqrt(((xx - xPos1) * (xx - xPos1)) + ((yy - yPos1) * (yy - yPos1)) + (0.0));
            if (dToGoalM < getLastInstructionThreshold()) {
                return 1;
            }
            return 0;
        }
        int finalStepIndex = route.getStepList().size() - 1;
        RouteStep finalStep = route.getStepList().get(finalStepIndex);
        if (currentLayerIndex == finalStep.getLayerIndex()) {
            LocationCoordinate finalStepGoalPos = finalStep.getPositionList().get(0);
            double xVal = finalStepGoalPos.getX();
            double yVal = finalStepGoalPos.getY();
            double dToGoalM = Math.sqrt(((xx - xVal) * (xx - xVal)) + ((yy - yVal) * (yy - yVal)) + (0.0));
            if (dToGoalM < getLastInstructionThreshold()) {
                return finalStepIndex;
            }
        }
        ArrayList<StepDistance> distList = new ArrayList<>();
        // currentStepIndex must be a valid index into the step list, or this get throws.
        List<LocationCoordinate> nearbyPosList = getRouteStepCoordinates(route.getStepList().get(currentStepIndex), 1000d, 2);
        // The first and last sampled points are skipped, so the current step's endpoints are not
        // counted twice beside the step start points added below. Fewer than three samples add
        // nothing here.
        for (int i = 1; i < nearbyPosList.size() - 1; i++) {
            LocationCoordinate stepPos = nearbyPosList.get(i);
            double dDistXYM = GeoHelper.calcDistanceM(stepPos.getY(), stepPos.getX(), yy, xx);

            StepDistance entry = new StepDistance();
            entry.stepIndex = currentStepIndex;
            entry.distance = dDistXYM;
            distList.add(entry);
        }
        RouteStep currentStep = route.getStepList().get(currentStepIndex);
        for (int sIdx = 0; sIdx < route.getStepList().size(); sIdx++) {
            RouteStep futureStep = route.getStepList().get(sIdx);
            // Unless the current step is a layer change, steps on other layers are skipped, so
            // their start points cannot pull the choice across floors.
            if ((currentStep.getManeuver() != ManeuverTypeEnum.CHANGE_LAYER) && (futureStep.getLayerIndex() != currentLayerIndex)) {
                continue;
            }
            LocationCoordinate futureStepGoalPos = futureStep.getPositionList().get(0);
            double xVal = futureStepGoalPos.getX();
            double yVal = futureStepGoalPos.getY();
            double dToGoalM = Math.sqrt(((xx - xVal) * (xx - xVal)) + ((yy - yVal) * (yy - yVal)) + (0.0));
            if (sIdx == route.getStepList().size() - 1) {
                if (dToGoalM > getLastInstructionThreshold()) {
                    // The final step is pushed far out of reach unless the user is within the
                    // last-instruction threshold, so it cannot win the nearest-distance choice
                    // early.
                    dToGoalM = 999999;
                }
            }

            StepDistance entry = new StepDistance();
            entry.stepIndex = sIdx;
            entry.distance = dToGoalM;
            distList.add(entry);
        }
        if (distList.isEmpty()) {
            Log.e(Config.TAG, "getRecommendedNavigationInstruction7-x4");
            return -1;
        }
        // The sort works on a shallow copy, so distList keeps its insertion order.
        ArrayList<StepDistance> distListSorted = (ArrayList<StepDistance>) distList.clone();
        // The comparator orders by ascending distance. Collections.sort is stable, so equal
        // distances keep their insertion order, with the current step's samples first.
        Collections.sort(distListSorted, new Comparator<StepDistance>() {
            @Override
            public int compare(StepDistance s1, StepDistance s2) {
                if (s1.distance == s2.distance) {
                    return 0;
                }
                return s1.distance > s2.distance ? 1 : -1;
            }
        });

        StepDistance shortestDistStep = distListSorted.get(0);

        int newStepIndex = -1;

        if (shortestDistStep.stepIndex == currentStepIndex + 1 && (currentStepIndex < route.getStepList().size() - 1)) {
            if (shortestDistStep.distance < getNextInstructionThreshold()) {
                newStepIndex = shortestDistStep.stepIndex;
            } else {
                // If the next step is the nearest but not within the threshold, it is accepted
                // only when it has a single distance entry. Several entries mean the current
                // step's own samples share the index and it is kept.
                int sameIdxCount = 0;
                for (int i = 0; i < distListSorted.size(); i++) {
                    if (distListSorted.get(i).stepIndex == shortestDistStep.stepIndex) {
                        sameIdxCount++;
                    }
                }
                if (sameIdxCount == 1) {
                    // Only step that will result in the shortest distance --> accept
                    newStepIndex = shortestDistStep.stepIndex;
                } else {
                    // Next step is not close enough and has several entries --> keep current step
                    newStepIndex = currentStepIndex;
                }
            }
        }
        if ((newStepIndex == -1) && (shortestDistStep.stepIndex == currentStepIndex - 1) && (currentStepIndex > 0)) {
            if (shortestDistStep.distance < getPrevInstructionThreshold()) {
                // The search starts at 1 because entry 0 is the previous step itself.
                for (int i = 1; i < distListSorted.size(); i++) {
                    if (distListSorted.get(i).stepIndex == currentStepIndex) {
                        if (distListSorted.get(i).distance < getPrevInstructionThreshold()) {
                            newStepIndex = currentStepIndex;
                            // Current step is also below the threshold ---> keep current step text
                            break;
                        }
                    }
                }
                if (newStepIndex == -1) {
                    // No other step is anywhere close to the prev step --> recommend it
                    newStepIndex = shortestDistStep.stepIndex;
                }
            } else {
                // Prev step is not close enough --> keep current step
                newStepIndex = currentStepIndex;
            }
        }

        if (newStepIndex == -1) {
            for (int i = 0; i < distListSorted.size(); i++) {
                StepDistance stepDist = distListSorted.get(i);
                if (stepDist.distance < getNextInstructionThreshold()) {
                    // Go to first route step that is close enough
                    if (stepDist.stepIndex >= currentStepIndex) {
                        newStepIndex = stepDist.stepIndex;
                        break;
                    }
                }
            }
        }

        if (newStepIndex == -1) {
            newStepIndex = shortestDistStep.stepIndex;
        }
        return newStepIndex;
    }

    /**
     * Unlike versions 7 and 9, this one samples every step and does not special-case two-step
     * routes.
     */
    private int getRecommendedNavigationInstruction8(Route route, LocationCoordinate userPosOrig, int currentLayerIndex, int currentStepIndex) {
        List<RouteStep> stepList = route.getStepList();
        long stepCount = stepList.size();
        LocationCoordinate userPos = userPosOrig;
        // Only a layer index of 17 adds a debug log line here; for every other value this check
        // has no effect.
        if (lastUserLocationLayerIndex == 17) {
            Log.d(Config.TAG, "getRecommendedNavigationInstruction8: layerIndex=" + currentLayerIndex);
        }

        if (userPos.isUsingGeoCoordinates()) {
            userPos = convertLatLngToScenePos(userPos);
        }
        // This sets altitude on the caller's object when no conversion took place, because userPos
        // then aliases userPosOrig.
        userPos.setAltitude(0);

        if (stepCount == 0) {
            Log.d(Config.TAG, "getRecommendedNavigationInstruction8-x1");
            return -1;
        }
        if (stepCount == 1) {
            if (currentStepIndex == 0) {
                Log.d(Config.TAG, "getRecommendedNavigationInstruction8-x2");
                return 0;
            }
            Log.d(Config.TAG, "getRecommendedNavigationInstruction8-x2b");
            return -1;
        }
        int finalStepIndex = route.getStepList().size() - 1;
        RouteStep finalStep = route.getStepList().get(finalStepIndex);
        if (currentLayerIndex == finalStep.getLayerIndex()) {
            // The goal is copied before its altitude is cleared, so the route's own position stays
            // unchanged.
            LocationCoordinate finalStepEndPos = new LocationCoordinate(finalStep.getPositionList().get(0));
            finalStepEndPos.setAltitude(0);
            double dToGoalM = GeoHelper.calcDistanceM(userPos.getY(), userPos.getX(), finalStepEndPos.getY(), finalStepEndPos.getX());
            if (dToGoalM < getLastInstructionThreshold()) {
                return finalStepIndex;
            }
        }
        ArrayList<StepDistance> distList = new ArrayList<>();
        for (int stepIdx = 0; stepIdx < route.getStepList().size(); stepIdx++) {
            List<LocationCoordinate> nearbyPosList = getRouteStepCoordinates(route.getStepList().get(stepIdx), 1000d, 2);
            if (nearbyPosList.isEmpty()) {
                continue;
            }
            // The last sample is left out, and that is the next segment's or step's end point. A
            // step with one sample therefore adds no entries.
            for (int i = 0; i < nearbyPosList.size() - 1; i++) {
                LocationCoordinate stepPosOrig = nearbyPosList.get(i);
                LocationCoordinate stepPos = stepPosOrig;
                double dDistXYM = GeoHelper.calcDistanceM(stepPos.getY(), stepPos.getX(), userPos.getY(), userPos.getX());

                StepDistance entry = new StepDistance();
                entry.stepIndex = stepIdx;
                entry.distance = dDistXYM;
                distList.add(entry);
            }
        }

        ArrayList<StepDistance> distListSorted = (ArrayList<StepDistance>) distList.clone();
        Collections.sort(distListSorted, new Comparator<StepDistance>() {
            @Override
            public int compare(StepDistance s1, StepDistance s2) {
                if (s1.distance == s2.distance) {
                    return 0;
                }
                return s1.distance > s2.distance ? 1 : -1;
            }
        });

        // The sorted order carries into both lists, so each later scan finds the nearest matching
        // entry first.
        List<StepDistance> distListCurrentLayer = new ArrayList<>();
        List<StepDistance> distListNotCurrentLayer = new ArrayList<>();

        for (StepDistance sd : distListSorted) {
            if (route.getStepList().get(sd.stepIndex).getLayerIndex() == currentLayerIndex) {
                distListCurrentLayer.add(sd);
            } else {
                distListNotCurrentLayer.add(sd);
            }
        }

        int newStepIndex = -1;
        if (!distListCurrentLayer.isEmpty()) {
            for (StepDistance sd : distListCurrentLayer) {
                // A final step within the last-instruction threshold on this layer takes priority
                // over nearer steps.
                if ((sd.stepIndex == stepCount - 1) && (sd.distance <= getLastInstructionThreshold())) {
                    newStepIndex = sd.stepIndex;
                    break;
                }
            }
            if (newStepIndex == -1) {
                for (StepDistance sd : distListCurrentLayer) {
                    if (sd.distance <= getNextInstructionThreshold()) {
                        newStepIndex = sd.stepIndex;
                        break;
                    }
                }
            }

            if (newStepIndex != -1) {
                return newStepIndex;
            }
        }
        // Other layers are consulted only when nothing on the current layer is within the
        // next-instruction threshold.
        if (!distListNotCurrentLayer.isEmpty()) {
            for (StepDistance sd : distListNotCurrentLayer) {
                if (sd.distance <= getNextInstructionThreshold()) {
                    newStepIndex = sd.stepIndex;
                    break;
                }

            }
        }

        // If no step is near enough, the current step is kept. This method never returns -1 for
        // two or more steps.
        if (newStepIndex == -1) {
            newStepIndex = currentStepIndex;
        }

        return newStepIndex;
    }

    private int getRecommendedNavigationInstruction9(Route route, LocationCoordinate userPos, int currentLayerIndex, int currentStepIndex) {
        List<RouteStep> stepList = route.getStepList();
        long stepCount = stepList.size();
        double xx, yy;
        if (userPos.isUsingGeoCoordinates()) {
            LocationCoordinate scenePos = convertLatLngToScenePos(userPos);
            xx = scenePos.getX();
            yy = scenePos.getY();
        } else {
            xx = userPos.getX();
            yy = userPos.getY();
        }
        if (stepCount == 0) {
            Log.d(Config.TAG, "getRecommendedNavigationInstruction7-x1");
            return -1;
        }
        if (stepCount == 1) {
            if (currentStepIndex == 0) {
                Log.d(Config.TAG, "getRecommendedNavigationInstruction7-x2");
                return 0;
            }
            Log.d(Config.TAG, "getRecommendedNavigationInstruction7-x2b");
            return -1;
        }
        if (stepCount == 2) {
            LocationCoordinate pos1 = stepList.get(1).getPositionList().get(0);
            double xPos1 = pos1.getX();
            double yPos1 = pos1.getY();
            double dToGoalM = Math.sqrt((xx - xPos1) * (xx - xPos1) + (yy - yPos1) * (yy - yPos1) + (0.0));
            if (dToGoalM < getLastInstructionThreshold()) {
                return 1;
            }
            return 0;
        }
        int finalStepIndex = route.getStepList().size() - 1;
        RouteStep finalStep = route.getStepList().get(finalStepIndex);
        if (currentLayerIndex == finalStep.getLayerIndex()) {
            LocationCoordinate finalStepGoalPos = finalStep.getPositionList().get(0);
            double xVal = finalStepGoalPos.getX();
            double yVal = finalStepGoalPos.getY();
            double dToGoalM = Math.sqrt((xx - xVal) * (xx - xVal) + (yy - yVal) * (yy - yVal) + (0.0));
            if (dToGoalM < getLastInstructionThreshold()) {
                return finalStepIndex;
            }
        }
        ArrayList<StepDistance> distList = new ArrayList<>();
        // currentStepIndex must be a valid index into the step list, or this get throws.
        List<LocationCoordinate> nearbyPosList = getRouteStepCoordinates(route.getStepList().get(currentStepIndex), 1000d, 2);
        // The first and last sampled points are skipped, so the current step's endpoints are not
        // counted twice beside the step start points added below. Fewer than three samples add
        // nothing here.
        for (int i = 1; i < nearbyPosList.size() - 1; i++) {
            LocationCoordinate stepPos = nearbyPosList.get(i);
            double dDistXYM = GeoHelper.calcDistanceM(stepPos.getY(), stepPos.getX(), yy, xx);

            StepDistance entry = new StepDistance();
            entry.stepIndex = currentStepIndex;
            entry.distance = dDistXYM;
            distList.add(entry);
        }
        RouteStep currentStep = route.getStepList().get(currentStepIndex);
        for (int sIdx = 0; sIdx < route.getStepList().size(); sIdx++) {
            RouteStep futureStep = route.getStepList().get(sIdx);
            // Unless the current step is a layer change, steps on other layers are skipped, so
            // their start points cannot pull the choice across floors.
            if ((currentStep.getManeuver() != ManeuverTypeEnum.CHANGE_LAYER) && (futureStep.getLayerIndex() != currentLayerIndex)) {
                continue;
            }
            LocationCoordinate futureStepGoalPos = futureStep.getPositionList().get(0);
            double xVal = futureStepGoalPos.getX();
            double yVal = futureStepGoalPos.getY();
            double dToGoalM = Math.sqrt((xx - xVal) * (xx - xVal) + (yy - yVal) * (yy - yVal) + (0.0));
            if (sIdx == route.getStepList().size() - 1) {
                if (dToGoalM > getLastInstructionThreshold()) {
                    // The final step is pushed far out of reach unless the user is within the
                    // last-instruction threshold, so it cannot win the nearest-distance choice
                    // early.
                    dToGoalM = 999999;
                }
            }

            StepDistance entry = new StepDistance();
            entry.stepIndex = sIdx;
            entry.distance = dToGoalM;
            distList.add(entry);
        }
        if (distList.isEmpty()) {
            Log.e(Config.TAG, "getRecommendedNavigationInstruction7-x4");
            return -1;
        }
        ArrayList<StepDistance> distListSorted = (ArrayList<StepDistance>) distList.clone();
        Collections.sort(distListSorted, new Comparator<StepDistance>() {
            @Override
            public int compare(StepDistance s1, StepDistance s2) {
                if (s1.distance == s2.distance) {
                    return 0;
                }
                return s1.distance > s2.distance ? 1 : -1;
            }
        });

        StepDistance shortestDistStep = distListSorted.get(0);

        int newStepIndex = -1;

        if (shortestDistStep.stepIndex == currentStepIndex + 1 && (currentStepIndex < route.getStepList().size() - 1)) {
            if (route.getStepList().get(shortestDistStep.stepIndex).getLayerIndex() == currentLayerIndex) {
                if (shortestDistStep.distance < getNextInstructionThreshold()) {
                    newStepIndex = shortestDistStep.stepIndex;
                } else {
                    int sameIdxCount = 0;
                    for (int i = 0; i < distListSorted.size(); i++) {
                        if (distListSorted.get(i).stepIndex == shortestDistStep.stepIndex) {
                            sameIdxCount++;
                        }
                    }
                    if (sameIdxCount == 1) {
                        // Only step that will result in the shortest distance --> accept
                        newStepIndex = shortestDistStep.stepIndex;
                    } else {
                        // Next step is not close enough and has several entries --> keep current step
                        newStepIndex = currentStepIndex;
                    }
                }
            }
        }
        if ((newStepIndex == -1) && (shortestDistStep.stepIndex == currentStepIndex - 1) && (currentStepIndex > 0)) {
            if (route.getStepList().get(shortestDistStep.stepIndex).getLayerIndex() == currentLayerIndex) {
                if (shortestDistStep.distance < getPrevInstructionThreshold()) {
                    // The search starts at 1 because entry 0 is the previous step itself.
                    for (int i = 1; i < distListSorted.size(); i++) {
                        if (distListSorted.get(i).stepIndex == currentStepIndex) {
                            if (distListSorted.get(i).distance < getPrevInstructionThreshold()) {
                                newStepIndex = currentStepIndex;
                                // Current step is also below the threshold ---> keep current step text
                                break;
                            }
                        }
                    }
                    if (newStepIndex == -1) {
                        // No other step is anywhere close to the prev step --> recommend it
                        newStepIndex = shortestDistStep.stepIndex;
                    }
                } else {
                    // Prev step is not close enough --> keep current step
                    newStepIndex = currentStepIndex;
                }
            }
        }

        if (newStepIndex == -1) {
            for (int i = 0; i < distListSorted.size(); i++) {
                StepDistance stepDist = distListSorted.get(i);
                if (stepDist.distance < getNextInstructionThreshold()) {
                    if (route.getStepList().get(stepDist.stepIndex).getLayerIndex() == currentLayerIndex) {
                        // Go to first later route step on this layer that is close enough
                        if (stepDist.stepIndex > currentStepIndex) {
                            newStepIndex = stepDist.stepIndex;
                            break;
                        }
                    }
                }
            }
        }

        // If nothing is within the threshold, the nearest step on the current layer wins, even if
        // it lies behind the current step.
        if (newStepIndex == -1) {
            for (int i = 0; i < distListSorted.size(); i++) {
                StepDistance stepDist = distListSorted.get(i);
                if (route.getStepList().get(stepDist.stepIndex).getLayerIndex() == currentLayerIndex) {
                    // Go to the nearest route step on the current layer
                    newStepIndex = stepDist.stepIndex;
                    break;
                }
            }
        }

        if (newStepIndex == -1) {
            newStepIndex = shortestDistStep.stepIndex;
        }
        return newStepIndex;
    }

    // Samples points along the step's polyline every (intervalM / 1000 * intervalScale) units,
    // then drops consecutive points that are nearly identical.
    private List<LocationCoordinate> getRouteStepCoordinates(RouteStep routeStep, double intervalM, double intervalScale) {
        List<LocationCoordinate> nearbyPosList = new ArrayList<>();
        // A step with fewer than two positions yields an empty list, since there is no segment to
        // sample.
        for (int i = 0; i < routeStep.getPositionList().size() - 1; i++) {
            LocationCoordinate pos1 = routeStep.getPositionList().get(i);
            LocationCoordinate pos2 = routeStep.getPositionList().get(i + 1);

            double x1 = pos1.getX();
            double y1 = pos1.getY();
            double x2 = pos2.getX();
            double y2 = pos2.getY();
            double dDiffX = x1 - x2;
            double dDiffY = y1 - y2;
            double dDistXYM = Math.sqrt((dDiffX * dDiffX) + (dDiffY * dDiffY));

            double dProcessedDist = 0.0;
            // A zero-length segment never enters this loop and adds no points.
            while (dProcessedDist < dDistXYM) {
                double currentDist;
                double frac;
                double newX;
                double newY;
                // The last sample of each segment snaps exactly to the segment end, so the end
                // vertex is always emitted even when the length is not a multiple of the spacing.
                // With intervalM 1000 and intervalScale 2 the spacing is 2 units, so a 5-unit
                // segment yields samples at fractions 0, 0.4, 0.8 and then the end point.
                if (dProcessedDist + ((intervalM / 1000d) * intervalScale) >= dDistXYM) {
                    newX = x2;
                    newY = y2;
                    dProcessedDist = dDistXYM;
                } else {
                    currentDist = (intervalM / 1000d) * intervalScale;
                    // The fraction is taken before the spacing is added, so the first sample of
                    // every segment is its start vertex.
                    frac = dProcessedDist / dDistXYM;
                    newX = x1 + frac * (x2 - x1);
                    newY = y1 + frac * (y2 - y1);
                    dProcessedDist += currentDist;
                }
                // Each sample copies the segment start, so fields other than X and Y, such as
                // altitude, come from pos1.
                LocationCoordinate newPos = new LocationCoordinate(pos1);
                newPos.setX(newX);
                newPos.setY(newY);
                nearbyPosList.add(newPos);
            }
        }

        for (int i = 1; i < nearbyPosList.size(); ) {
            LocationCoordinate pos1 = nearbyPosList.get(i - 1);
            LocationCoordinate pos2 = nearbyPosList.get(i);
            // Points closer than 0.001 on both axes and at the same altitude count as duplicates;
            // removing in place without advancing i lets a run of three or more identical points
            // collapse to one.
            if ((Math.abs(pos1.getY() - pos2.getY()) < 0.001) && (Math.abs(pos1.getX() - pos2.getX()) < 0.001) && (pos1.getAltitude() == pos2.getAltitude())) {
                nearbyPosList.remove(i);
            } else {
                i++;
            }
        }

        return nearbyPosList;
    }
}
