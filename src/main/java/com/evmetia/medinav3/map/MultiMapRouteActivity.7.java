package com.evmetia.medinav3.map;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.debug.MapDebugDialog;
import com.evmetia.medinav3.ui.config.landmark.UiArrow;
import com.evmetia.medinav3.ui.config.landmark.UiConfigLandmark;
import com.evmetia.medinav3.ui.config.landmark.UiDirection;
import com.evmetia.medinav3.ui.config.landmark.UiLandmark;
import com.evmetia.medinav3.ui.config.landmark.UiNode;
import com.evmetia.medinav3.utils.CoordinateConverterUtil;
import com.evmetia.medinav3.utils.LandmarkLogger;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.utils.GeoHelper;
import com.evmetia.sdk.core.utils.MathHelper;
import com.evmetia.sdk.core.utils.VectorCoordinate;
import com.evmetia.sdk.location.manager.PositionListener;
import com.evmetia.sdk.map.enums.ManeuverTypeEnum;
import com.evmetia.sdk.map.manager.MapInteractionEventListener;
import com.evmetia.sdk.map.manager.NavigationEventListener;
import com.evmetia.sdk.map.manager.OutsideNavigationEventListener;
import com.evmetia.sdk.map.model.Route;
import com.evmetia.sdk.map.model.RouteStep;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Route screen that shows landmarks along the current route step. Landmarks for the floor are
 * located once, matched to each step, and shown when the user (camera position) reaches one of
 * their origin nodes heading the right way.
 */
public class MultiMapRouteActivity extends BaseMapRouteActivity implements PositionListener,
        MixedMapFragment.MapReadyListener,
        NavigationEventListener,
        OutsideNavigationEventListener,
        MapInteractionEventListener,
        MapDebugDialog.DebugDialogListener {

    /**
     * Fixed view ids for the two arrow images, so the arrows from the previous landmark can be
     * found and removed before new ones are added.
     */
    private final static int ARROW_THUMBNAIL_ID = 88888888;
    private final static int ARROW_FULLSCREEN_ID = 99999999;

    private LandmarkLogger landmarkLogger;
    private String distanceUnit;
    private Map<String, UiLandmark> landmarksMap;

    private FrameLayout landmarkFullscreenContainer;
    private CardView landmarkThumbnailCardView;
    private TextView landmarkDistanceTextView;
    private LinearLayout landmarkDirectionPanelLinearLayout;
    /**
     * -1 until the first route step is entered. It keys landmarksByStep and picks the current and
     * next step from vgRoute.
     */
    private int appCurrentRouteStepIndex = -1;
    /**
     * Holds one landmark list per step index. An empty list is stored too, so a step with no
     * landmarks is not searched again.
     */
    private HashMap<Integer, List<UiLandmark>> landmarksByStep;
    /**
     * Nodes already shown, by id. A node is shown at most once while it stays in this map.
     */
    private Map<String, UiNode> displayedNodeLandmarksMap;
    private Route vgRoute;
    private boolean wasLandmarkReached;

    /**
     * Initialize Landmarks Geo coordinate
     * Sets the geo coordinate of every landmark of the floor, of its origins and of their sub-origins
     */
    private void initializeLandmarksCoordinates(Floor mapFloor) {
        UiConfigLandmark configLandmark = App.ui().getLandmark();
        if (configLandmark != null) {
            landmarksMap = configLandmark.getLandmarksByFloor(mapFloor.getMapId());
            if (landmarksMap != null) {
                for (Map.Entry<String, UiLandmark> entry : landmarksMap.entrySet()) {
                    UiLandmark landmark = entry.getValue();
                    // Geo coordinates have to be set here, before any step search, because every
                    // distance and angle below reads getGeoCoordinate().
                    landmark.setGeoCoordinate(CoordinateConverterUtil.getGeoCoordinate(landmark.getUiGeoLocation()));
                    if (entry.getValue().getOrigins() != null) {
                        for (UiNode origins : entry.getValue().getOrigins()) {
                            origins.setGeoCoordinate(CoordinateConverterUtil.getGeoCoordinate(origins.getGeoLocation()));
                            //Get Sub-origins if any
                            if (origins.getSubOrigins() != null) {
                                for (UiNode subOrigin : origins.getSubOrigins()) {
                                    subOrigin.setGeoCoordinate(CoordinateConverterUtil.getGeoCoordinate(subOrigin.getGeoLocation()));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This method gets the list of landmarks that are on a route step.
     * Takes all the landmarks in the map whose distance from the start of the routeStep is less
     * than the distance of the routeStep, then keeps only those within 5 meters of a step position
     *
     * @param routeStep current route step
     */
    private void findLandmarksInStep(RouteStep routeStep) {
        landmarkLogger.setMethod(LandmarkLogger.Method.findLandmarksInStep);
        landmarkLogger.log(String.format(Locale.getDefault(), "The current step instruction is: %s", routeStep.getInstruction()));
        // On the END step the landmark is hidden and nothing is stored. landmarkDisplayIfNeeded2
        // therefore gets a null list and calls this method again on every update during that step.
        if (routeStep.getManeuver() == ManeuverTypeEnum.END) {
            landmarkHide2();
        }
        if (landmarksMap != null && routeStep.getManeuver() != ManeuverTypeEnum.END) {
            List<LocationCoordinate> geoPositionStepList = routeStep.getGeoPositionList();
            List<UiLandmark> candidates = new ArrayList<>();
            for (Map.Entry<String, UiLandmark> entry : landmarksMap.entrySet()) {
                UiLandmark innerEntry = entry.getValue();
                double distanceSPToLandmark = GeoHelper.calcDistance(geoPositionStepList.get(0), innerEntry.getGeoCoordinate());
                // Cheap first filter: the straight-line distance from the step start must be less
                // than the step length. For a 30 m step, a landmark 35 m from its start is dropped
                // without scanning the positions.
                if (distanceSPToLandmark < routeStep.getDistance()) {
                    candidates.add(innerEntry);
                }
            }
            Iterator<UiLandmark> it = candidates.iterator();
            while (it.hasNext()) {
                UiLandmark candidateLandmark = it.next();
                double minVal = GeoHelper.calcDistance(geoPositionStepList.get(0), candidateLandmark.getGeoCoordinate());
                // Measured in a straight line from the first position of the route's first step,
                // not along the path. The value is only passed to the logger.
                candidateLandmark.setDistanceFromStart(GeoHelper.calcDistance(vgRoute.getStepList().get(0).getGeoPositionList().get(0), candidateLandmark.getGeoCoordinate()));
                for (int i = 1; i < geoPositionStepList.size(); i++) {
                    double tmpMin = GeoHelper.calcDistance(geoPositionStepList.get(i), candidateLandmark.getGeoCoordinate());
                    if (tmpMin < minVal) {
                        minVal = tmpMin;
                    }
                }
                // A landmark is kept only if at least one step position lies within 5 m of it.
                // Only the listed positions are compared, not the segments between them.
                if (minVal > 5) {
                    it.remove();
                }
            }
            for (UiLandmark landmark : candidates) {
                landmarkLogger.log(String.format(Locale.getDefault(), "The landmark: %s is on this route step", landmark.getId()));
            }
            // Stored under the step index current at call time, so appCurrentRouteStepIndex must
            // already point at routeStep.
            landmarksByStep.put(appCurrentRouteStepIndex, candidates);
        }
    }

    /**
     * Method to get if a node is on a direction of a landmark
     *
     * @param landMark currentLandmark
     * @param node     current node
     * @param step     latest Route step
     * @return true / false
     */
    private boolean isNodeOnDirection(UiLandmark landMark, UiNode node, RouteStep step) {
        landmarkLogger.setMethod(LandmarkLogger.Method.isNodeOnDirection);
        // Uses the last position of the step, the point where the step ends.
        LocationCoordinate geoPositionCurrentStep = step.getGeoPositionList().get(step.getGeoPositionList().size() - 1);
        VectorCoordinate originToLandmarkVector = new VectorCoordinate(node.getGeoCoordinate(), landMark.getGeoCoordinate());
        VectorCoordinate originToEndOfStepVector = new VectorCoordinate(node.getGeoCoordinate(), geoPositionCurrentStep);
        double angle = VectorCoordinate.getAngleBetweenVectors(originToLandmarkVector, originToEndOfStepVector);
        landmarkLogger.log(String.format(Locale.getDefault(), "angle = %f", angle));
        landmarkLogger.log(String.format(Locale.getDefault(), "directionOL = %f", VectorCoordinate.getDirection(originToLandmarkVector)), LandmarkLogger.Priority.LOW);
        landmarkLogger.log(String.format(Locale.getDefault(), "directionOE = %f", VectorCoordinate.getDirection(originToEndOfStepVector)), LandmarkLogger.Priority.LOW);
        // True when the landmark and the end of the step lie within 25 degrees of each other, seen
        // from the node. This means the user at the node is facing the landmark while heading
        // along the step.
        return angle < 25.0;
    }

    /**
     * Method that verifies if a node is on the current threshold(meters) of the user to the node.
     *
     * @param landMark currentLandmark
     * @param node     current node
     * @param userPos  current user position
     * @param step     latest Route step
     * @return true / false
     */
    private boolean isNodeOnThreshold(UiLandmark landMark, UiNode node, LocationCoordinate userPos, RouteStep step) {
        landmarkLogger.setMethod(LandmarkLogger.Method.isNodeOnThreshold);
        double distanceUserToNode = GeoHelper.calcDistance(userPos, node.getGeoCoordinate());
        // Side effect: the distance stored on the node is what the candidate log prints later. It
        // stays on the shared node object after this call returns.
        node.setDistanceUserToNode(distanceUserToNode);
        double distanceUserToLandmark = GeoHelper.calcDistance(userPos, landMark.getGeoCoordinate());
        landmarkLogger.log(String.format(Locale.getDefault(), "distanceUserToNode = %f", distanceUserToNode), LandmarkLogger.Priority.MEDIUM);
        landmarkLogger.log(String.format(Locale.getDefault(), "distanceUserToLandmark = %f", distanceUserToLandmark), LandmarkLogger.Priority.MEDIUM);
        // Evaluate if the distance to the node is less than 2 meters and if is closer to the node
        // than to the landmark
        if (distanceUserToNode < 2 && distanceUserToNode < distanceUserToLandmark) {
            landmarkLogger.log(String.format(Locale.getDefault(), "Node: %s is on threshold", node.getId()));
            return isNodeOnDirection(landMark, node, step);
        } else return false;
    }

    /**
     * Method that calculates if a landmark is between D1 and D3 distance
     * of the route step. D1 <= Distance <= D3
     *
     * @param currentLandMark    current landmark
     * @param currentRouteStep current RouteStep
     * @return true / false
     */
    private boolean isLandmarkInTheMiddle(UiLandmark currentLandMark, RouteStep currentRouteStep) {
        landmarkLogger.setMethod(LandmarkLogger.Method.isLandmarkInTheMiddle);
        int totalStepDistance = currentRouteStep.getDistance();
        // Integer division splits the step into quarters. For a 40 m step d1 = 10 and d3 = 10 + 20
        // = 30, so landmarks 10..30 m from the start count as middle. For a 10 m step d1 = 2 and
        // d3 = 7.
        int d1Threshold = totalStepDistance / 4;
        int d3Threshold = d1Threshold + (totalStepDistance / 2);
        List<LocationCoordinate> positionList = currentRouteStep.getGeoPositionList();
        double distance = GeoHelper.calcDistance(positionList.get(0), currentLandMark.getGeoCoordinate());
        // Rounded up before the integer comparison, so 9.2 m counts as 10 m and falls inside a
        // 10..30 range.
        distance = Math.ceil(distance);
        boolean landmarkIsInTheMiddle;
        landmarkIsInTheMiddle = (int) distance >= d1Threshold && (int) distance <= d3Threshold;
        if (landmarkIsInTheMiddle) {
            landmarkLogger.log("Landmark is between D1 and D3");
        }
        if (!landmarkIsInTheMiddle) {
            // A landmark before D1 still counts as middle if it lies within 25 degrees of the
            // direction from this step's start to the next step's start.
            if (distance < d1Threshold) {
                landmarkLogger.log("Landmark is in D1");
                VectorCoordinate ocVector = new VectorCoordinate(currentRouteStep.getGeoPositionList().get(0), currentLandMark.getGeoCoordinate());
                // Reads the next step. This requires that the current step is not the last one in
                // vgRoute.
                RouteStep nextStep = vgRoute.getStepList().get(appCurrentRouteStepIndex + 1);
                VectorCoordinate ocENextVector = new VectorCoordinate(currentRouteStep.getGeoPositionList().get(0), nextStep.getGeoPositionList().get(0));
                double angle = VectorCoordinate.getAngleBetweenVectors(ocVector, ocENextVector);
                landmarkLogger.log(String.format(Locale.getDefault(), "angle = %f", angle));
                landmarkIsInTheMiddle = angle < 25.0;

            } else if (distance > d3Threshold) {
                landmarkLogger.log("Landmark is in D4");
            }
        }
        return landmarkIsInTheMiddle;
    }

    /**
     * Called with the current camera position on each update. It finds landmarks for the current
     * step on first use, shows at most one direction per newly reached node, and refreshes the
     * distance label of the landmark already on screen.
     */
    public void landmarkDisplayIfNeeded2(LocationCoordinate cameraGeoPos, String buildingId, RouteStep currentRouteStep) {
        landmarkLogger.setMethod(LandmarkLogger.Method.landmarkDisplayIfNeeded2);
        List<UiLandmark> landmarkList = landmarksByStep.get(appCurrentRouteStepIndex);
        if (landmarkList == null) {
            findLandmarksInStep(currentRouteStep);
            landmarkList = landmarksByStep.get(appCurrentRouteStepIndex);
            landmarkLogger.log("Landmark was re-initiated");
            if (landmarkList == null) {
                return;
            }
        }
        for (UiLandmark currentLandMark : landmarkList) {
            landmarkLogger.log(String.format(Locale.getDefault(), "Evaluating Landmark: %s", currentLandMark.getId()), LandmarkLogger.Priority.HIGH);
            List<UiNode> candidateNodes = new ArrayList<>();
            List<UiDirection> tmpDirections = null;
            if (currentLandMark.getOrigins() != null) {
                for (UiNode currentNode : currentLandMark.getOrigins()) {
                    //Evaluate Origin
                    landmarkLogger.log(String.format(Locale.getDefault(), "Evaluating Origin: %s", currentNode.getId()), LandmarkLogger.Priority.LOW);
                    if (isNodeOnThreshold(currentLandMark, currentNode, cameraGeoPos, currentRouteStep)) {
                        candidateNodes.add(currentNode);
                    }
                    //Evaluate Sub-origin if any
                    if (currentNode.getSubOrigins() != null) {
                        for (UiNode subOrigin : currentNode.getSubOrigins()) {
                            landmarkLogger.log(String.format(Locale.getDefault(), "Evaluating Sub-Origin: %s", subOrigin.getId()), LandmarkLogger.Priority.LOW);
                            if (isNodeOnThreshold(currentLandMark, subOrigin, cameraGeoPos, currentRouteStep)) {
                                candidateNodes.add(subOrigin);
                            }
                        }
                    }
                }
                if (!candidateNodes.isEmpty()) {
                    if (candidateNodes.size() > 1) {
                        // Sorted by UiNode's natural order, and the first element is taken as the
                        // closest node.
                        Collections.sort(candidateNodes);
                    }
                    for (UiNode n : candidateNodes) {
                        landmarkLogger.log(String.format(Locale.getDefault(),
                                "Candidate node : %s has DistanceUserToNode = %f",
                                n.getId(), n.getDistanceUserToNode()));
                    }
                    UiNode closestNode = candidateNodes.get(0);
                    landmarkLogger.log(String.format(Locale.getDefault(), "closetNode = %s", closestNode.getId()));
                    if (!displayedNodeLandmarksMap.containsKey(closestNode.getId())) {
                        //Initialize directions list for the current node, condition if sub-Origin
                        if (closestNode.isSubNode()) { //If it is a sub-origin
                            tmpDirections = App.ui().getLandmark().getOriginDirectionsList(buildingId,
                                    closestNode.getLandmark(), closestNode.getParentNode());
                        } else tmpDirections = closestNode.getDirections();
                        /*If the landmark is in the middle of the route step the evaluated direction
                         * is Go Straight, otherwise it is the maneuver of the current step */
                        if (tmpDirections != null) {
                            if (isLandmarkInTheMiddle(currentLandMark, currentRouteStep)) {
                                landmarkLogger.log("Landmark is IN the Middle");
                                for (UiDirection direction : tmpDirections) {
                                    // Only the first GO_STRAIGHT direction is shown, then the loop
                                    // stops. If there is none, nothing is shown and the node is
                                    // not marked as displayed.
                                    if (direction.getManeuverType() == ManeuverTypeEnum.GO_STRAIGHT.getType()) {
                                        //Display landmark
                                        displayedNodeLandmarksMap.put(closestNode.getId(), closestNode);
                                        landmarkLogger.addDisplayedNode(closestNode.getId(), closestNode.isSubNode());
                                        landmarkLogger.addCandidateLandmark(currentLandMark.getId(), currentLandMark.getDistanceFromStart());
                                        landmarkShow2(direction, closestNode.getId(), closestNode.getLandmark());
                                        break;
                                    }
                                }
                            } else {
                                landmarkLogger.log("Landmark is NOT in the Middle");
                                //If the node has a direction that matches the current step direction,
                                //display landmark
                            /* If the landmark is not in the middle
                             Match the nodes' directions against the current Step maneuver, if there
                             is any accord, display landmark, if not do not display landmark */
                                int currentStepManeuver = vgRoute.getStepList().get(appCurrentRouteStepIndex).getManeuver().getType();
                                UiDirection matchedDirection = null;
                                for (UiDirection direction : tmpDirections) {
                                    if (direction.getManeuverType() == currentStepManeuver) {
                                        matchedDirection = direction;
                                        break;
                                    }
                                }
                                if (matchedDirection != null) {
                                    displayedNodeLandmarksMap.put(closestNode.getId(), closestNode);
                                    landmarkLogger.addDisplayedNode(closestNode.getId(), closestNode.isSubNode());
                                    landmarkLogger.addCandidateLandmark(currentLandMark.getId(), currentLandMark.getDistanceFromStart());
                                    //display landmark
                                    landmarkShow2(matchedDirection, closestNode.getId(), closestNode.getLandmark());
                                }
                            }
                        } else {
                            landmarkLogger.log(String.format(Locale.getDefault(), "Node : %s doesn't have directions list", closestNode.getId()));
                        }
                    } else  // Evaluate if the closest node was already Displayed
                        landmarkLogger.log(String.format(Locale.getDefault(), "Node : %s was already displayed", closestNode.getId()), LandmarkLogger.Priority.LOW);
                }
                /* Update Distance Counter & Landmark mechanism*/
                if (landmarkDirectionPanelLinearLayout.getVisibility() == View.VISIBLE) {
                    String direction = landmarkDirectionPanelLinearLayout.getTag().toString();
                    // The panel tag holds the direction id of the node on screen. It is used
                    // together with the id of the landmark being evaluated to find that node.
                    UiNode displayedNode = App.ui().getLandmark().getNodeById(buildingId, currentLandMark.getId(), direction);
                    if (displayedNode != null) {
                        UiLandmark displayedLandmark = App.ui().getLandmark().getLandmarkById(displayedNode.getLandmark());
                        double currentDistance = GeoHelper.calcDistance(cameraGeoPos, displayedLandmark.getGeoCoordinate());
                        // The cast truncates, so this fires when the user is under 1 m away. The
                        // flag latches, and nothing in this method clears it, so the landmark is
                        // hidden from then on.
                        if ((int) currentDistance == 0) {
                            wasLandmarkReached = true;
                        }
                        // The label is updated only while the user is at least 2 m away. Closer
                        // than that, or once the landmark is reached, the landmark is hidden.
                        if (!wasLandmarkReached && !(currentDistance < 2)) {
                            if (distanceUnit.equals("feet")) {
                                double finalDistance = MathHelper.metersToFeet(currentDistance, 10);
                                // Shown in whole feet by truncation.
                                landmarkDistanceTextView.setText(String.format(Locale.getDefault(), "%d ft", (long) finalDistance));
                            } else {
                                // Meters are truncated and then 1 is added, so 3.4 m shows "4 m"
                                // and exactly 3.0 m also shows "4 m".
                                landmarkDistanceTextView.setText(String.format(Locale.getDefault(), "%d m", (long) currentDistance + 1));
                            }
                        } else {
                            landmarkHide2();
                            landmarkLogger.log(String.format(Locale.getDefault(), "Landmark : %s was dismissed", displayedLandmark.getId()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the thumbnail and fullscreen arrow images with those described by the given arrow
     * configs. A null config leaves that container without an arrow.
     */
    private void landmarkSetUpArrow(UiArrow fullscreenArrowUi, UiArrow thumbnailArrowUi) {
        landmarkLogger.setMethod(LandmarkLogger.Method.landmarkSetUpArrow);
        // The old arrows are removed first by their fixed ids, so each container never holds more
        // than one arrow.
        ImageView arrowFullImg = findViewById(ARROW_FULLSCREEN_ID);
        ImageView arrowThumbImg = findViewById(ARROW_THUMBNAIL_ID);
        if (arrowThumbImg != null) {
            landmarkThumbnailCardView.removeView(arrowThumbImg);
        }
        if (arrowFullImg != null) {
            landmarkFullscreenContainer.removeView(arrowFullImg);
        }
        if (App.ui().getLandmark().getArrowImages() != null) {
            if (thumbnailArrowUi != null) {
                // Left, top, width and height are fractions of the container. For a 300 px wide
                // card, left 0.2 gives a 60 px margin and width 0.5 gives 150 px. The container
                // must already be laid out, or every size comes out as 0.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(landmarkThumbnailCardView.getWidth(), landmarkThumbnailCardView.getHeight());
                layoutParams.leftMargin = (int) (landmarkThumbnailCardView.getWidth() * thumbnailArrowUi.getLeft());
                layoutParams.topMargin = (int) (landmarkThumbnailCardView.getHeight() * thumbnailArrowUi.getTop());
                layoutParams.width = (int) (layoutParams.width * thumbnailArrowUi.getWidth());
                layoutParams.height = (int) (layoutParams.height * thumbnailArrowUi.getHeight());
                // The id is set so the next call can find and remove this view.
                arrowThumbImg = new ImageView(MultiMapRouteActivity.this);
                arrowThumbImg.setId(ARROW_THUMBNAIL_ID);
                landmarkThumbnailCardView.addView(arrowThumbImg, layoutParams);
                Picasso.get().load(App.ui().getLandmark().getArrowImages().getArrowById(thumbnailArrowUi)).into(arrowThumbImg);
            } else landmarkLogger.log("Thumbnail Arrow not found");
            if (fullscreenArrowUi != null) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(landmarkFullscreenContainer.getWidth(), landmarkFullscreenContainer.getHeight());
                layoutParams.leftMargin = (int) (landmarkFullscreenContainer.getWidth() * fullscreenArrowUi.getLeft());
                layoutParams.topMargin = (int) (landmarkFullscreenContainer.getHeight() * fullscreenArrowUi.getTop());
                layoutParams.width = (int) (layoutParams.width * fullscreenArrowUi.getWidth());
                layoutParams.height = (int) (layoutParams.height * fullscreenArrowUi.getHeight());
                arrowFullImg = new ImageView(MultiMapRouteActivity.this);
                arrowFullImg.setId(ARROW_FULLSCREEN_ID);
                landmarkFullscreenContainer.addView(arrowFullImg, layoutParams);
                Picasso.get().load(App.ui().getLandmark().getArrowImages().getArrowById(fullscreenArrowUi)).into(arrowFullImg);
            } else landmarkLogger.log("Full Arrow not found!");
        } else Log.e(TAG + "- landmarkSetUpArrow:", "No arrows urls were found for this landmark!");
    }

}
