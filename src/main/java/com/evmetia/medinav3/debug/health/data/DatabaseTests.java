/*
 * Defines database health checks as static BaseHealthCheckTest instances, each holding an
 * anonymous callback, and getDatabaseTestList gathers all five into one list. The geofence check
 * scans every place in one pass; the other four extend OnEachCampusTest and run once per matched
 * venue. Places, buildings and floors are read through MapDao, and staff through a StaffDao on a
 * separately built database helper. Every problem is written to the shared TestResult as a failure
 * detail.
 */
package com.evmetia.medinav3.debug.health.data;

import android.text.TextUtils;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.data.config.FloorConfig;
import com.evmetia.medinav3.data.staff.dao.StaffDao;
import com.evmetia.medinav3.data.staff.model.Staff;
import com.evmetia.medinav3.data.staff.model.StaffPlace;
import com.evmetia.medinav3.data.staff.model.config.Config;
import com.evmetia.medinav3.debug.health.BaseHealthCheckTest;
import com.evmetia.medinav3.debug.health.OnEachCampusTest;
import com.evmetia.medinav3.ui.config.UiConfig;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.sdk.core.model.Building;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.GeoHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.utils.DbHelper;
import com.evmetia.sdk.health.Test;
import com.evmetia.sdk.health.TestResult;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseTests {
    private DatabaseTests() {

    }

    /**
     * Flags places marked inside, with a map ID, on a floor that is not outside, whose coordinates
     * fall outside the geofence of the building that floor belongs to.
     */
    public static final BaseHealthCheckTest placesWithLocationOffBuildingGeofences = new BaseHealthCheckTest("Check for inside Places that are outside building geofence", "Check if a place marked as inside is located outside its building geofence", "Places outside geofences: ", new BaseHealthCheckTest.onExecuteTest() {
        @Override
        public void onExecute(TestResult result) {
            final MapDao dao = new MapDao();
            // Failing places are grouped by venue ID so that each venue is looked up only once
            // when the details are written after the scan.
            Map<Integer, List<Place>> mapVenuePlaceList = new HashMap<>();
            final List<Place> placeList = dao.getPlaces();
            final List<Building> buildingList = dao.getBuildings();

            for (Place place : placeList) {
                // Together with the next condition, only places that are inside and have a map ID
                // are checked; places that are inside without a map ID, or outside with one, are
                // skipped as well.
                if (!place.isInside() && TextUtils.isEmpty(place.getMapID())) {
                    continue;
                }

                if (!TextUtils.isEmpty(place.getMapID()) && place.isInside()) {
                    Floor floor = dao.getFloor(place.getFloorID());

                    if (!floor.isOutside()) {
                        boolean match = false;
                        // Only the floor's own building can produce a match; a building with a
                        // null or empty geofence never matches, so its inside places are reported.
                        for (Building building : buildingList) {
                            if (!floor.getBuildingId().equals(building.getId())) {
                                continue;
                            }

                            List<LocationCoordinate> coordinates = building.getGeofence();

                            if (null != coordinates && !coordinates.isEmpty() && GeoHelper.isLocationInsideArea(place.getGeoLocation().getLatitude(), place.getGeoLocation().getLongitude(), coordinates)) {
                                match = true;
                                break;
                            }
                        }

                        if (!match) {
                            // Both the status and an error entity record the failure here, and the
                            // entity alone would make execute() return FAIL.
                            result.setStatus(TestResult.Status.FAIL);
                            List<Place> places = mapVenuePlaceList.get(place.getVenueID());

                            if (null == places) {
                                places = new ArrayList<>();
                                mapVenuePlaceList.put(place.getVenueID(), places);
                            }

                            places.add(place);

                            result.getErrorEntities().add(place.getId() + " - " + place.getName());
                        }
                    }

                }
            }

            // FAIL can only have been set in the loop above, because execute() presets the status
            // to OK before calling this callback.
            if (result.getStatus() == TestResult.Status.FAIL) {
                for (Map.Entry<Integer, List<Place>> venuePlaceList : mapVenuePlaceList.entrySet()) {
                    Venue venue = dao.getVenue(venuePlaceList.getKey());

                    for (Place place : venuePlaceList.getValue()) {
                        result.addFailureDetail(venue, place);
                    }
                }
            }
        }
    });

    /**
     * Groups the venue's places by map ID and reports every place of each ID that occurs more than
     * once, the first one included. For example, places A, B and C with IDs x, x and y give x to
     * [A, B] and y to [C], so A and B are reported.
     */
    public static final BaseHealthCheckTest placesWithDuplicatedMapId = new BaseHealthCheckTest("Check for we have any duplicated Map ID", "Check for we have any duplicated Map ID", "Places with duplicated MapID: ", new OnEachCampusTest() {
        @Override
        public void onEachCampusExecute(TestResult testResult, Venue venue, UiConfig uiConfig) {
            MapDao dao = new MapDao();
            Map<String, List<Place>> mapIdPlaceMap = new HashMap<>();
            List<Place> places = dao.getPlacesInVenue(venue.getID());
            List<String> duplicateMapIds = new ArrayList<>();

            for (Place place : places) {
                // Places without a map ID cannot clash and are left out of the grouping.
                if (TextUtils.isEmpty(place.getMapID())) {
                    continue;
                }

                List<Place> mapIdPlaces;

                if (mapIdPlaceMap.containsKey(place.getMapID())) {
                    // The contains check keeps each duplicated ID listed once, even when it occurs
                    // three or more times.
                    if (!duplicateMapIds.contains(place.getMapID())) {
                        duplicateMapIds.add(place.getMapID());
                    }
                    mapIdPlaces = mapIdPlaceMap.get(place.getMapID());
                } else {
                    mapIdPlaces = new ArrayList<>();
                    mapIdPlaceMap.put(place.getMapID(), mapIdPlaces);
                }

                mapIdPlaces.add(place);
            }

            for (String mapID : duplicateMapIds) {
                for (Place place : mapIdPlaceMap.get(mapID)) {
                    testResult.addFailureDetail(venue, place);
                }
            }
        }
    });

    /**
     * Buildings whose map ID is "outside" must have a config of exactly "{}"; all other buildings
     * must have a non-empty geofence.
     */
    public static final BaseHealthCheckTest buildingConfigValues = new BaseHealthCheckTest("Check for building config column values", "Check for building config column values", "Buildings with invalid config values: ", new OnEachCampusTest() {
        private static final String OUTSIDE_MAP_ID = "outside";
        private static final String DEFAULT_OUTSIDE_CONFIG_VALUE = "{}";

        @Override
        public void onEachCampusExecute(TestResult testResult, Venue venue, UiConfig uiConfig) {
            final MapDao dao = new MapDao();
            final List<Building> buildingList = dao.getBuildingsForVenue(venue.getID());

            for (Building building : buildingList) {
                boolean valid = true;
                if(building.getMapId().equals(OUTSIDE_MAP_ID)) {
                    if(!DEFAULT_OUTSIDE_CONFIG_VALUE.equals(building.getConfig())) {
                        valid = false;
                    }
                } else {
                    final List<LocationCoordinate> geofence = building.getGeofence();

                    if(null == geofence || geofence.isEmpty()) {
                        valid = false;
                    }
                }

                if(!valid) {
                    // Each invalid building is reported under its venue name as "id - mapId -
                    // name".
                    testResult.addFailureDetail(venue.getName(), building.getId() + " - " + building.getMapId() + " - " + building.getName());
                }
            }
        }
    });

    /**
     * Each floor's config must map onto a FloorConfig; a null result and any exception thrown
     * while mapping both count as invalid JSON.
     */
    public static final BaseHealthCheckTest floorConfigValues = new BaseHealthCheckTest("Check for floors config column values", "Check for floors config column values", "Floors with invalid config values: ", new OnEachCampusTest() {
        @Override
        public void onEachCampusExecute(TestResult testResult, Venue venue, UiConfig uiConfig) {
            final MapDao dao = new MapDao();
            final List<Floor> floorList = dao.getFloorsForVenue(venue.getID());

            for (Floor floor : floorList) {
                boolean failed = false;

                try {
                    if(null == ((FloorConfig) JsonUtils.jsonToObject(new TypeToken<FloorConfig>() {}, floor.getConfig()))) {
                        failed = true;
                    }
                } catch (Exception e) {
                    failed = true;
                }


                if(failed) {
                    testResult.addFailureDetail(venue.getName(), floor.getId() + " - " + floor.getMapId() + " - " + floor.getName() + ": Has invalid JSON");
                }
            }
        }
    });

    public static final BaseHealthCheckTest staffConfigValues = new BaseHealthCheckTest("Check for staff config column values", "Check for staff config column values", "Staffs with invalid config values: ", new OnEachCampusTest() {
        @Override
        public void onEachCampusExecute(TestResult testResult, Venue venue, UiConfig uiConfig) {
            // The staff data comes from its own database file; if the factory returns no helper,
            // the check reports nothing for this venue.
            final DbHelper dbHelper = App.factory().buildDbHelper(App.get(), "medinav3-staff.db");

            if (null != dbHelper){
                final StaffDao dao = new StaffDao(dbHelper);
                final List<StaffPlace> staffList = dao.getStaffPlacesInVenue(venue.getID());

                for(StaffPlace staffPlace : staffList) {
                    final Staff staff = staffPlace.getStaff();
                    boolean failed = false;

                    try {
                        // Same rule as for floors: a null mapping or any exception marks the staff
                        // entry as invalid.
                        if(null == ((Config) JsonUtils.jsonToObject(new TypeToken<Config>() {}, staff.getConfig()))) {
                            failed = true;
                        }
                    } catch (Exception e) {
                        failed = true;
                    }


                    if(failed) {
                        testResult.addFailureDetail(venue.getName(), staff.getId() + " - " + staffPlace.getName() + ": Has invalid JSON");
                    }
                }
            }
        }
    });

    /**
     * Returns the five database checks in a fixed order, each the same shared static instance on
     * every call.
     */
    public static List<Test> getDatabaseTestList() {
        List<Test> testList = new ArrayList<>();

        testList.add(placesWithLocationOffBuildingGeofences);
        testList.add(placesWithDuplicatedMapId);
        testList.add(buildingConfigValues);
        testList.add(floorConfigValues);
        testList.add(staffConfigValues);

        return testList;
    }
}
