package com.evmetia.medinav3.map;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.debug.MapDebugDialog;
import com.evmetia.medinav3.routebuilder.RouteLeg;
import com.evmetia.medinav3.ui.ConfirmationDialog;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.medinav3.utils.ParkingUtils;
import com.evmetia.medinav3.utils.SharedPreferencesUtils;
import com.evmetia.sdk.analytics.AnalyticsKit;
import com.evmetia.sdk.analytics.enums.AnalyticsEventType;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.utils.GeoHelper;
import com.evmetia.sdk.core.utils.MathHelper;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.location.manager.PositionListener;
import com.evmetia.sdk.map.enums.ManeuverTypeEnum;
import com.evmetia.sdk.map.manager.IndoorMapManager;
import com.evmetia.sdk.map.manager.MapInteractionEventListener;
import com.evmetia.sdk.map.manager.NavigationEventListener;
import com.evmetia.sdk.map.manager.OutsideNavigationEventListener;
import com.evmetia.sdk.map.model.Route;
import com.evmetia.sdk.map.model.RouteSegment;
import com.evmetia.sdk.map.model.RouteStep;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class contains all the information to render {@link com.evmetia.medinav3.map.MixedMapFragment} components
 * as well as the method calls to start or stop a navigation.
 */
@SuppressWarnings("FieldCanBeLocal")
public class MultiMapRouteActivity extends BaseMapRouteActivity
        implements PositionListener,
        MixedMapFragment.MapReadyListener,
        NavigationEventListener,
        OutsideNavigationEventListener,
        MapInteractionEventListener,
        MapDebugDialog.DebugDialogListener {

    private String routeId;

    private Route vgRoute;

    private Map<Integer,Floor> floorMapCache;

    private int appCurrentRouteStepIndex = -1;
    private int appCurrentRouteSegmentIndex = -1;
    private boolean isCameraFollowingBlueDot;

    private boolean configSnapToRoute;

    @Override
    public void onRouteInstructionDisplay(int index) {
        SysHelper.logMethod();
        if (vgRoute == null) {
            return;
        }

        // Update instruction panel

        Log.d("MEDINAV_SDK", "Instruction #" + index);

        appCurrentRouteStepIndex = index;

        // Find segment index from step index
        int segmentIndexToFind = -1;
        // Linear scan for the segment whose inclusive [start, end] instruction range holds the
        // step index; ranges are assumed ordered but only the first match is used.
        for (segmentIndexToFind = 0; segmentIndexToFind < vgRoute.getSegmentList().size(); segmentIndexToFind++) {
            RouteSegment routeSegment = vgRoute.getSegmentList().get(segmentIndexToFind);
            if (routeSegment.getStartInstructionIndex() <= index &&
                    index <= routeSegment.getEndInstructionIndex()) {
                break; // we found it
            }
        }
        // if not found, this is an internal error
        if (segmentIndexToFind == vgRoute.getSegmentList().size()) {
            Log.d(TAG, "onRouteInstructionDisplay: Invalid Segment index");
            return;
        }
        appCurrentRouteSegmentIndex = segmentIndexToFind;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs later on the UI thread, so vgRoute is read again here rather than the
                // instance checked at the top of the method.
                RouteStep routeStep = vgRoute.getStepList().get(index);

                // Round DistanceInstruction up to the next multiple of 5 feet before display
                double distanceFeet = MathHelper.metersToFeet(routeStep.getDistanceInstruction());
                // Floor to a multiple of 5 then add 5, so 12 ft shows as 15 and an exact 10 ft
                // shows as 15 rather than 10; values below 5 ft still show 5.
                double roundedValue = 5.0 * Math.floor(distanceFeet / 5.0);
                roundedValue += 5; // add 5 feet
                // Truncates to a whole number of feet; the value stays a double for the panel
                // calls.
                distanceFeet = (int) roundedValue;

                Floor mapFloor = floorMapCache.get(routeStep.getLayerIndex());
                // Used as the fallback for both config lookups below, so both panel styles are off
                // unless the config enables them.
                Boolean configUpdateInstructionPanel = false;
                if (mapFloor != null && mapFloor.isOutside() && App.config().getBoolean("CONFIG_MAP_OUTSIDE_LAYER_SIMPLE_INSTRUCTIONS", configUpdateInstructionPanel)) {
                    routeInsideUpdateInstructionPanel_NOTUSEDYET(vgRoute, appCurrentRouteStepIndex, appCurrentRouteSegmentIndex, distanceFeet);
                } else if (App.config().getBoolean("map_use_updated_instruction_banner", configUpdateInstructionPanel)){
                    routeInsideUpdateInstructionPanel(vgRoute, appCurrentRouteStepIndex, appCurrentRouteSegmentIndex, distanceFeet);

                    // update landmarks
                    if (App.config().getBoolean("display_visual_landmarks",true)) {
                        initializeLandmarksCoordinates(mapFloor);
                        findLandmarksInStep(routeStep);
                    }
                }

                // Check if this is the end of the route
                if (appCurrentRouteStepIndex == vgRoute.getStepList().size() - 1) {

                    // Is this the end of the route?
                    // Is there a next leg?

                    int currentLegIndex = getRouteCurrentLegIndex();

                    // Last step of the last leg ends the whole route; any earlier leg gets the
                    // transition dialog instead of the end-of-route flow.
                    if (currentLegIndex == getRoute().getLegList().size() - 1) {
                        // the current route is over. there are no more legs
                        SharedPreferencesUtils.removeFromPreferences(MultiMapRouteActivity.this, "unfinished_route");
                        // check for destination success messages
                        showCustomYhaMessage();

                        // Show user ranking dialog
                        showRankingDialog();

                        // Log the route end with analytics
                        HashMap<String, String> routeDetails = new HashMap<>();
                        HashMap<String, String> globalFields = new HashMap<>();

                        routeDetails.put("location", String.format("%s", getDestinationName()));
                        globalFields.put("routeID", routeId);

                        AnalyticsKit.logEvent(AnalyticsEventType.RouteEnd, routeDetails, globalFields);
                    } else showNextLegTransitionMessage();
                } else {
                    // Any step other than the last may need the elevator or floor-change UI.
                    showElevatorTransitionUI(index, routeStep);
                }
            }
        });
    }

    private void showNextLegTransitionMessage() {
        String message;
        String positiveButtonText;

        // A saved car location means the next leg starts from parking, so the message tells the
        // user to leave the parking area first.
        LocationCoordinate savedParkingCoordinate = SharedPreferencesUtils.getFromPreferences(App.get(), "saved_car_location", LocationCoordinate.class);
        if (savedParkingCoordinate != null) {
            // Generate message for parking location
            String proceedToParkingExit = getString(R.string.proceed_to_parking_exit);
            String routeWillContinue = getString(R.string.route_will_continue);
            // Built as HTML so the first line is bold; setMessageHTML below must stay true for the
            // tags to render.
            message = String.format(Locale.getDefault(), "<b>%s</b><br><br>%s<br>", proceedToParkingExit, routeWillContinue);
            // The saved car location is no longer needed
            ParkingUtils.removeSavedCarLocation();
        } else {
            // Do not apply bold style to default string
            message = getString(R.string.continue_to_outside_navigation);
        }

        positiveButtonText = getString(R.string.continue_navigation);
        ConfirmationDialog dialog = ConfirmationDialog.newInstance(message, positiveButtonText, null, ConfirmationDialog.ConfirmationStyle.VERTICAL, getResources().getColor(R.color.dialog_link_button_text_color), 0);
        dialog.setMessageHTML(true);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Advance to the next leg before dismissing, so the route is updated even if
                // dismissal triggers other callbacks.
                routeGotoNextLeg();
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    private void showCustomYhaMessage() {
        SysHelper.logMethod();
        if (vgRoute != null && vgRoute.getDestination() != null && !TextUtils.isEmpty(vgRoute.getDestination().getCustomYhaMessage())) {
            final String msg = vgRoute.getDestination().getCustomYhaMessage();
            final TextView txtCustomYhaMessage = (TextView) findViewById(R.id.txtCustomYhaMessage);
            txtCustomYhaMessage.setText(msg);
            txtCustomYhaMessage.setVisibility(View.VISIBLE);

            // Hides the message after 10 seconds; the check avoids touching the view once the
            // activity is finishing.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (!isFinishing()) {
                        txtCustomYhaMessage.setVisibility(View.GONE);
                    }
                }
            }, 10 * 1000);
        }

    }

    private boolean stepContainsShortInstructionManeuver(RouteStep routeStep) {
        return routeStep.getManeuver() == ManeuverTypeEnum.GO_UP
                || routeStep.getManeuver() == ManeuverTypeEnum.GO_DOWN
                || routeStep.getManeuver() == ManeuverTypeEnum.END
                || routeStep.getManeuver() == ManeuverTypeEnum.CHANGE_LAYER
                || routeStep.getManeuver() == ManeuverTypeEnum.CHANGE_MODALITY;
    }

    @Override
    public void onUserOffRoute(boolean otherFloor) {
        SysHelper.logMethod();
        if (isFinishing()) return;

        Log.e(TAG, "User is off-route" + (otherFloor ? "(WRONG FLOOR)." : "."));
        final View instructionPanel = findViewById(R.id.layoutMapRouteInstructionOffroute);
        // The off-route callback can repeat; once the panel is visible, later calls do nothing, so
        // the analytics event and listeners are set once per showing.
        if (instructionPanel.getVisibility() == View.VISIBLE) {
            return;
        }

        landmarkHide2();

        Log.e(TAG, "Showing off-route panel");
        instructionPanel.setVisibility(View.VISIBLE);
        findViewById(R.id.layoutMapRouteOffRouteMenu).setVisibility(View.VISIBLE);

        LocationCoordinate mapMyIndoorLocation = LocationUtils.getLastLocation(MultiMapRouteActivity.this, false);
        if (mapMyIndoorLocation != null) {
            HashMap<String, String> dictionary = new HashMap<>();
            dictionary.put("off_route_xyz", String.format(Locale.getDefault(), "%s", mapMyIndoorLocation.toString()));
            dictionary.put("off_route_map_id", String.format(Locale.getDefault(), "%s", App.helper().getSelectedMapId()));
            AnalyticsKit.logEvent(AnalyticsEventType.OffRoute, dictionary);
        }

        ((Button)findViewById(R.id.btnMapRouteOffrouteRecalculate)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        routeRecalculateFromCurrentLocation(true, true);
                    }
                });
        ((Button)findViewById(R.id.btnMapRouteOffrouteCancel)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the step after the current one; with no step reached yet (-1)
                        // this is 0.
                        int step = appCurrentRouteStepIndex + 1;
                        finishNavigation(step);
                    }
                });
    }

    @Override
    public void onUpdateLocation(LocationCoordinate location) {
        // The base class gets every update, including null and filtered ones, before the checks
        // below return early.
        super.onUpdateLocation(location);

        if (location == null) return;
        MixedMapFragment mixedMapFragment = getMapFragment();
        if (mixedMapFragment == null) {
            return;
        }

        // Check the indoor map manager instance
        final IndoorMapManager indoorMapManager = mixedMapFragment.getInsideMap();
        if (indoorMapManager == null) {
            return;
        }

        if (!mixedMapFragment.insideIsMapReady()) {
            return;
        }

        // Do not update map with network locations
        if (LocationUtils.isNetworkLocation(location)) {
            return;
        }

        // GPS fixes are used only when LocationUtils allows them for this location.
        if (LocationUtils.isGPSLocation(location) && !LocationUtils.shouldUseGPSLocation(this, location)) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                indoorMapManager.updateLayerIndex(location);
                Log.d("MEDINAV_SDK", "onUpdateLocation: " + location.getDetails());

                if (App.helper().isDebugModeEnabled()) {
                    debugUpdateLocationInfo(location);
                }

                // Check proximity on last segment
                if (location.hasLayerIndex() == false) {
                    RouteLeg currentLegOutside = getCurrentRouteLeg();
                    if (currentLegOutside != null && getRouteCurrentLegIndex() == getRoute().getLegList().size() - 1) {
                        if (LocationUtils.isUserNearOutsideLocation(MultiMapRouteActivity.this, currentLegOutside.getDestination())) {
                            showRankingDialog();
                        }
                    }
                    return;
                }

                // Check whether the parking has been reached if routing from outside
                if (routeIsStartedOutside() &&
                        !routeIsToSavedCarLocation() &&
                        App.config().getBoolean("CONFIG_PARKING_PLANNER_ENABLED", true) &&
                        LocationUtils.isParkingLocation(location) &&
                        App.helper().wasCarSavedOnThisSession() == false) {
                    App.helper().setCarSavedOnThisSession(true);
                    SharedPreferencesUtils.removeFromPreferences(MultiMapRouteActivity.this, "unfinished_route");
                    Intent intent = new Intent(MultiMapRouteActivity.this, App.factory().get(BaseClassFactory.CLASS_SAVE_MY_CAR_ACTIVITY));
                    intent.putExtra("mapMode", "inside");
                    // 322 is the request code the activity result handler must match.
                    startActivityForResult(intent, 322);
                }

                // Update user location
                boolean updatePosition;
                // True when there was no previous user location or the layer changed; the camera
                // must then jump to the new floor instead of animating.
                boolean locationChangedLayer = false;
                if (indoorMapManager.getUserLocation() == null) {
                    updatePosition = true;
                } else {
                    updatePosition = false;
                }
                // updatePosition short-circuits the layer comparison, so getUserLocation() is not
                // dereferenced when it was null.
                locationChangedLayer = updatePosition
                        || indoorMapManager.getUserLocation().getLayerIndex() != location.getLayerIndex();
                // Must come after the layer comparison above, which reads the previous location.
                indoorMapManager.setUserLocation(location);

                // Create a new route when the car location is saved
                if (updatePosition || (App.helper().wasCarSavedOnThisSession() && LocationUtils.isGPSLocation(location) == false && routeView == 2)) {
                    if (getCurrentRouteLeg() != null && getCurrentRouteLeg().getCampusId() == -1) {
                        routeRecalculateFromCurrentLocation(true, true);
                    }
                }

                LocationCoordinate blueDotLocation = null;
                if (location.isUsingGeoCoordinates()) {
                    // Scene coordinates are needed so the snap and the blue dot share the route
                    // geometry's coordinate space.
                    blueDotLocation = indoorMapManager.convertLatLngToScenePos(location);
                } else {
                    blueDotLocation = new LocationCoordinate(location);
                }

                if (configSnapToRoute && isCameraFollowingBlueDot) {
                    if (vgRoute != null && appCurrentRouteStepIndex != -1) {
                        RouteStep routeStep = vgRoute.getStepList().get(appCurrentRouteStepIndex);
                        PointF closestPointF = null;
                        // Number of segments between consecutive positions; a step with one
                        // position gives 0 and no snapping.
                        int numPositions = routeStep.getPositionList().size() - 1;
                        for (int i = 0; i < numPositions; i++) {
                            LocationCoordinate start = routeStep.getPositionList().get(i);
                            // With exactly one segment the end point is taken as position 0, the
                            // same as the start.
                            LocationCoordinate end = numPositions == 1 ? routeStep.getPositionList().get(0) : routeStep.getPositionList().get(i + 1);
                            PointF start1 = new PointF((float)start.getX(), (float)start.getY());
                            PointF end1 = new PointF((float)end.getX(), (float)end.getY());
                            PointF pt1 = new PointF((float)blueDotLocation.getX(), (float)blueDotLocation.getY());

                            PointF cp = MathHelper.getClosestPoint(start1, end1, pt1, true);

                            if (closestPointF == null) {
                                closestPointF = cp;
                            } else {
                                // calcDistanceM takes (lat, lng) order, so y is passed before x
                                // for scene points too.
                                double closestDistanceInMeters = GeoHelper.calcDistanceM(
                                        pt1.y, pt1.x, closestPointF.y, closestPointF.x
                                );
                                double currentDistanceInMeters = GeoHelper.calcDistanceM(pt1.y, pt1.x, cp.y, cp.x);
                                if (currentDistanceInMeters < closestDistanceInMeters) {
                                    closestPointF = cp;
                                }
                            }
                        }
                        if (closestPointF != null) {
                            Log.d("MEDINAV_SDK", "Closest: " + closestPointF);
                            // A NaN projection is logged and the unsnapped position is kept.
                            if (Double.isNaN(closestPointF.x) || Double.isNaN(closestPointF.y)) {
                                Log.e("MEDINAV_SDK", ". location: " + location);
                                Log.e("MEDINAV_SDK", ". blueDotLocation: " + blueDotLocation);
                            } else {
                                blueDotLocation.setX(closestPointF.x);
                                blueDotLocation.setY(closestPointF.y);
                            }
                        }
                    }
                }

                // Without an active step, the camera follows the user directly: a jump on a first
                // fix or floor change, otherwise an animation only once the user is more than 3
                // units from the camera.
                if (vgRoute == null ||
                        vgRoute.getStepList().isEmpty() ||
                        appCurrentRouteStepIndex == -1) {
                    double heading = indoorMapManager.getCameraHeading();
                    // Handle camera
                    if (updatePosition) {
                        indoorMapManager.setCameraLayer(location.getLayerIndex(), false);
                        // -70.0 is the camera pitch shared by the free-follow camera moves below.
                        indoorMapManager.setCamera(location, -70.0, heading);
                    } else if (locationChangedLayer) {
                        indoorMapManager.setCameraLayer(location.getLayerIndex(), false);
                        indoorMapManager.setCamera(location, -70.0, heading);
                    } else {
                        double distanceToCamera = indoorMapManager.getUserLocationDistanceFromCamera();
                        if (distanceToCamera > 3) {
                            LocationCoordinate cameraPosition = indoorMapManager.getCameraPosition();
                            double heading2 = indoorMapManager.computeHeading(cameraPosition, location);
                            indoorMapManager.animateCameraTo(location, location.getLayerIndex(), -70, heading2);
                        }
                    }
                } else {

                    // Adjust bearing to next path segment
                    if (routeView == 1) {

                        boolean animate = isCameraFollowingBlueDot;

                        // If the user is on a ElevatorStep and gets back on track: need to update the most near appCurrentRouteStepIndex
                        int closestStepIndex;
                        // Can be null when the layer is not in the cache; the landmark call below
                        // dereferences it without a check.
                        Floor floor = floorMapCache.get(location.getLayerIndex());
                        if (App.config().getBoolean("CONFIG_MAP_OUTSIDE_LAYER_90_PERSPECTIVE", false) && floor !=null
                                && floor.isOutside()) {
                            // Outside layer: 90 degrees perspective
                            closestStepIndex = indoorMapManager.updateRouteNavigation(vgRoute, appCurrentRouteStepIndex, animate, -89, 40);
                        } else {
                            // 70 degrees perspective
                            closestStepIndex = indoorMapManager.updateRouteNavigation(vgRoute, appCurrentRouteStepIndex, animate);
                        }
                        // A different index means the SDK moved the user to another step on
                        // another layer; the camera and panel are then left to
                        // onRouteInstructionDisplay.
                        if (closestStepIndex == appCurrentRouteStepIndex) { // only leg with same layer as user

                            // Recenter only after drifting more than 15 units and only while
                            // following, so small movement does not cause constant camera
                            // animation.
                            if (indoorMapManager.getUserLocationDistanceFromCamera() > 15 && isCameraFollowingBlueDot) {
                                if (updatePosition) {
                                    // Ensure camera changes floors.
                                    indoorMapManager.setCameraLayer(location.getLayerIndex(), false);
                                } else {
                                    if (App.config().getBoolean("CONFIG_MAP_OUTSIDE_LAYER_90_PERSPECTIVE", false) && floor !=null && floor.isOutside()) {
                                        double heading = indoorMapManager.getCameraHeading();
                                        indoorMapManager.animateCameraTo(location, location.getLayerIndex(), -89, heading,40);
                                    } else {
                                        indoorMapManager.animateCameraTo(location, location.getLayerIndex());
                                    }
                                }
                            }

                            LocationCoordinate blueDotLocalLocation;
                            if (location.isUsingGeoCoordinates()) {
                                blueDotLocalLocation = indoorMapManager.convertLatLngToScenePos(location);
                            } else {
                                blueDotLocalLocation = location;
                            }
                            // Compute distance to endpoint of current step
                            RouteStep routeStep = vgRoute.getStepList().get(appCurrentRouteStepIndex);
                            // The step's last position is its endpoint; the panel distance counts
                            // down to it.
                            LocationCoordinate locationCoordinate = routeStep.getPositionList().get(routeStep.getPositionList().size() - 1);
                            double distanceMeters = GeoHelper.calcDistanceM(blueDotLocalLocation.getY(),
                                    blueDotLocalLocation.getX(),
                                    locationCoordinate.getY(), locationCoordinate.getX());
                            // Converted to feet with a rounding step of 10.
                            double distanceToDestination = MathHelper.metersToFeet(distanceMeters, 10.0);

                            // Update the distance shown in the instruction panel
                            if (isCameraFollowingBlueDot) {
                                Floor mapFloor = floorMapCache.get(routeStep.getLayerIndex());
                                if (mapFloor != null && mapFloor.isOutside() && App.config().getBoolean("CONFIG_MAP_OUTSIDE_LAYER_SIMPLE_INSTRUCTIONS", false)) {
                                    routeInsideUpdateInstructionPanel_NOTUSEDYET(vgRoute, appCurrentRouteStepIndex, appCurrentRouteSegmentIndex, distanceToDestination);
                                } else if (App.config().getBoolean("map_use_updated_instruction_banner", false)){
                                    routeInsideUpdateInstructionPanel(vgRoute, appCurrentRouteStepIndex, appCurrentRouteSegmentIndex, distanceToDestination);
                                }
                            }
                        }

                        // Update landmarks
                        RouteStep routeStep = vgRoute.getStepList().get(appCurrentRouteStepIndex);
                        if (App.config().getBoolean("display_visual_landmarks",true)) {
                            landmarkDisplayIfNeeded2(location, floor.getMapId(), routeStep);
                        }
                    }
                }
                // Always runs last, with the snapped position when snapping applied, so the blue
                // dot may differ from the raw location stored by setUserLocation.
                mixedMapFragment.insideMapUpdateMyLocation(blueDotLocation);
            }
        });
    }

}
