/*
 * Defines two per-campus health checks on the camera viewpoint of a venue's outside floor, and
 * returns them as a list. Each check is an OnEachCampusTest wrapped in a BaseHealthCheckTest. For
 * each venue it receives a TestResult and records a failure detail, keyed by venue name, when the
 * viewpoint is missing or unusable. The first check reads viewpoints from the UI map config and
 * falls back to a helper lookup by the venue's map id. The second runs only when the parking
 * planner flag is on, and inspects the camera fields in the outside floor's stored JSON config.
 */
package com.evmetia.medinav3.debug.health.main;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.data.config.FloorConfig;
import com.evmetia.medinav3.debug.health.BaseHealthCheckTest;
import com.evmetia.medinav3.debug.health.OnEachCampusTest;
import com.evmetia.medinav3.ui.config.UiConfig;
import com.evmetia.medinav3.ui.config.UiConfigMap;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.health.Test;
import com.evmetia.sdk.health.TestResult;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Utility class that holds Test objects used to perform
 * camera view point tests for Main Map.
 */
public class CameraViewPointTests {

    /**
     * Test that checks camera view point for the main map feature
     */
    public static final BaseHealthCheckTest mainMapCameraViewPoint = new BaseHealthCheckTest(
            "Test if camera view point for outside location",
            "Checks if the default camera for main map is set properly",
            "Invalid Camera View Point for Outside Floor",
            new OnEachCampusTest() {

                // Serves as both the key looked up in the viewpoint map and the floor id passed to
                // the helper fallback.
                private static final String DEFAULT_FLOOR_MAP_ID = "outside";

                @Override
                public void onEachCampusExecute(TestResult testResult, Venue venue, UiConfig config) {

                    // Starts as an empty mutable map so the fallback branch has somewhere to put
                    // its single result. When the UI map has views, the variable is reassigned to
                    // whatever that getter returns.
                    HashMap<String, UiConfigMap.CameraViewpoint> views = new HashMap<>();
                    // The UI map views win whenever they are present and non-empty. If they exist
                    // but lack an "outside" entry, the per-venue fallback is never tried and the
                    // check below fails.
                    if (App.ui().getMap() != null &&
                            App.ui().getMap().getDefaultFloorViews() != null &&
                            !App.ui().getMap().getDefaultFloorViews().isEmpty()) {
                        views = App.ui().getMap().getDefaultFloorViews();
                    } else {
                        // The fallback uses the map id of the venue being checked, so each
                        // campus in the loop looks up its own default viewpoint.
                        int venueId = venue.getMapID();
                        UiConfigMap.CameraViewpoint view = App.helper()
                                .getDefaultCameraViewpoint(venueId, DEFAULT_FLOOR_MAP_ID);

                        // A null lookup leaves the map empty, which produces the failure below.
                        if (view != null) {
                            views.put(DEFAULT_FLOOR_MAP_ID, view);
                        }
                    }

                    // Example: the UI views hold only "level1", so containsKey("outside") is false
                    // and the venue is reported.
                    if (views == null ||
                            views.isEmpty() ||
                            !views.containsKey(DEFAULT_FLOOR_MAP_ID)) {
                        testResult.addFailureDetail(
                                venue.getName(),
                                "Can't find camera view point to: " + DEFAULT_FLOOR_MAP_ID
                        );
                    }
                }
            });

    /**
     * Test that checks camera view point for inside map from Parking Planner View
     */
    public static final BaseHealthCheckTest insideParkingCameraViewPoint = new BaseHealthCheckTest(
            "Test if camera view point for parking planner screen is properly set",
            "Checks if the camera view point for inside map on Parking Planner screen is set properly",
            "Invalid Camera View Point for inside map on Parking Planner screen",
            new OnEachCampusTest() {

                @Override
                public void onEachCampusExecute(TestResult testResult, Venue venue, UiConfig config) {
                    // A missing key reads as false, so the check returns without recording
                    // anything and the venue passes.
                    if (!App.config().getBoolean("CONFIG_PARKING_PLANNER_ENABLED", false)) {
                        return; // Ignore test if this property is false
                    }
                    MapDao mapDao = new MapDao();

                    Floor floor = null;
                    // Takes the first floor flagged as outside and ignores any later ones. An
                    // empty list leaves floor null and leads to the failure in the else branch.
                    List<Floor> floors = mapDao.getFloorsForVenue(venue.getID());
                    for (Floor fl : floors) {
                        if (fl.isOutside()) {
                            floor = fl;
                            break;
                        }
                    }

                    if (floor != null) {
                        // The anonymous TypeToken subclass carries the target type for the JSON
                        // parser. A null result, for example from an unparseable config, records
                        // no failure.
                        FloorConfig floorConfig = JsonUtils.jsonToObject(
                                new TypeToken<FloorConfig>() {

                                }, floor.getConfig()
                        );

                        if (floorConfig != null) {
                            Double cameraLatitude = floorConfig.getCameraLatitude();
                            Double cameraLongitude = floorConfig.getCameraLongitude();
                            Double cameraAltitude = floorConfig.getCameraAltitude();
                            Double cameraPitch = floorConfig.getCameraPitch();
                            Double cameraHeading = floorConfig.getCameraHeading();

                            // Fails only when all five camera values are NaN. If even one is set,
                            // such as a latitude of 40.1 with the rest NaN, the floor passes.
                            if (Double.isNaN(cameraLatitude) &&
                                    Double.isNaN(cameraLongitude) &&
                                    Double.isNaN(cameraAltitude) &&
                                    Double.isNaN(cameraPitch) &&
                                    Double.isNaN(cameraHeading)) {
                                testResult.addFailureDetail(
                                        venue.getName(),
                                        floor.getName() + " floor has invalid viewpoint data"
                                );
                            }
                        }
                    } else {
                        testResult.addFailureDetail(
                                venue.getName(),
                                "Couldn't find an outside floor to check camera view point"
                        );
                    }
                }
            });

    /**
     * Private constructor for class with static members only
     * and should not be extended;
     */
    private CameraViewPointTests() {

    }

    /**
     * @return {@link List} of tests on campus that related to
     * camera view point tests.
     */
    public static List<Test> getCameraViewPointTestList() {

        // Builds a new list on each call, with the main map check first and the parking check
        // second.
        List<Test> results = new ArrayList<>();
        results.add(mainMapCameraViewPoint);
        results.add(insideParkingCameraViewPoint);

        return results;
    }
}
