/*
 * Defines database health checks for search categories: whether place location types exist,
 * whether any stored type ID lacks a PlaceLocationType constant, and whether each venue of the
 * selected map has places. They also check whether the staff and category icon URLs pass testURL.
 * Most checks build a MapDao for the currently selected map ID. The private onEachCampusTest
 * adapter picks a default map when none is selected and repeats a per-venue check over every venue
 * of that map.
 */
package com.evmetia.medinav3.debug.health.search;

import android.database.Cursor;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.data.staff.dao.StaffDao;
import com.evmetia.medinav3.debug.health.BaseHealthCheckTest;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.data.utils.DbHelper;
import com.evmetia.sdk.data.utils.DbQueryHandler;
import com.evmetia.sdk.health.Test;
import com.evmetia.sdk.health.TestResult;
import com.evmetia.sdk.map.MapKit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchCategoriesTests {

    /**
     * Fails with no detail when the type-name map is empty, setting the status directly instead of
     * adding failure details.
     */
    public static final BaseHealthCheckTest noPlaceLocationTypeTest = new BaseHealthCheckTest(
            "Test empty place location table",
            "Checks if there is data on sys_place_location_type",
            "Database has no entries on sys_place_location_type table",
            new BaseHealthCheckTest.onExecuteTest() {
                @Override
                public void onExecute(TestResult result) {
                    MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
                    if (mapDao.getPlaceLocationTypeNames().isEmpty()){
                        result.setStatus(TestResult.Status.FAIL);
                    }
                }
            }
    );

    public static final BaseHealthCheckTest newPlaceLocationTypeTest = new BaseHealthCheckTest(
            "Test we have a new place location table",
            "Checks if there is a new place location on sys_place_location_type that is not on PlaceLocationType class",
            "Database has entries on sys_place_location_type table that is not on " +
                    "PlaceLocationType class",
            new BaseHealthCheckTest.onExecuteTest() {
                @Override
                public void onExecute(TestResult result) {
                    MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
                    Map<Integer,String> names = mapDao.getPlaceLocationTypeNames();
                    PlaceLocationType type;

                    if (!names.isEmpty()){
                        for (Map.Entry<Integer, String> entry : names.entrySet()) {
                            // fromInt returns null for an ID with no matching constant, and each
                            // such ID is listed together with its stored name.
                            type = PlaceLocationType.fromInt(entry.getKey());
                            if (type == null) {
                                result.addFailureDetail("ID: " + entry.getKey() + " \tName: " + entry.getValue());
                            }
                        }
                    }
                }
            }
    );

    /**
     * Runs through the adapter below, so every venue of the selected map is checked. A venue with
     * no places sets FAIL without a detail naming that venue.
     */
    public static final BaseHealthCheckTest noPlacesOnVenueTest = new BaseHealthCheckTest(
            "Test empty place location table",
            "Checks if there is data on mod_places",
            "Database has no entries on mod_places table",
            new onEachCampusTest() {
                @Override
                public void onEachVenueExecute(TestResult result, Integer venueId) {
                    MapDao mapDao = new MapDao();
                    if (mapDao.getPlacesInVenue(venueId).isEmpty()){
                        result.setStatus(TestResult.Status.FAIL);
                    }
                }
            }
    );

    public static final BaseHealthCheckTest invalidStaffIconURLTest = new BaseHealthCheckTest(
            "Test staff icon for Global Search",
            "Checks if icon for staff is set properly",
            "Invalid Staff icon",
            new BaseHealthCheckTest.onExecuteTest() {
                @Override
                public void onExecute(TestResult result) {
                    // Opens the staff database by file name. When no helper comes back, the check
                    // ends without changing the result.
                    DbHelper staffdb = App.factory().buildDbHelper( App.get(), "medinav3-staff.db");

                    if (staffdb != null) {
                        StaffDao staffDao = new StaffDao( staffdb);
                        // The icon is checked only when the selected venue has staff places. The
                        // URL comes from the icon map by Staff's type ID and is null when that ID
                        // has no entry.
                        if (!staffDao.getStaffPlacesInVenue(App.helper().getSelectedVenue().getID()).isEmpty()) {
                            MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
                            Map<Integer, String> imgs = mapDao.getPlaceLocationTypeIcons();

                            String img_url = imgs.get(PlaceLocationType.Staff.getId());
                            testURL(result, img_url);
                        }
                    }
                }
            }
    );

    public static final BaseHealthCheckTest invalidSearchCategoryIconURLTest = new BaseHealthCheckTest(
            "Test Global Search categories icons",
            "Checks if icons are set properly",
            "Categories with invalid icon",
            new BaseHealthCheckTest.onExecuteTest() {
                @Override
                public void onExecute(TestResult testResult) {
                    MapDao mapDao = new MapDao(App.helper().getSelectedMapId());

                    // Selects name and icon only for types used by at least one mod_place row;
                    // GROUP BY yields each type ID once.
                    mapDao.query(
                            "SELECT name,  img_url" +
                                    " FROM sys_place_location_type" +
                                    " WHERE id in (" +
                                    " SELECT sys_place_location_type_id" +
                                    " FROM mod_place" +
                                    " GROUP BY sys_place_location_type_id)",
                            new DbQueryHandler() {
                                @Override
                                public void onNewCursor(Cursor cursor) {
                                    // On an empty result isAfterLast is already true, so the loop
                                    // body never runs, and the cursor is still closed below.
                                    cursor.moveToFirst();
                                    while (!cursor.isAfterLast()){
                                        testURL(testResult, getString(cursor, "img_url"), getString(cursor, "name"));
                                        cursor.moveToNext();
                                    }
                                    cursor.close();
                                }
                            });
                }
            }
    );

    /**
     * Returns a new list on each call, in a fixed order.
     */
    public static List<Test> getSeachCategoriesTestList(){
        List<Test> lista = new ArrayList<Test>();
        lista.add(noPlaceLocationTypeTest);
        lista.add(noPlacesOnVenueTest);
        lista.add(invalidStaffIconURLTest);
        lista.add(invalidSearchCategoryIconURLTest);

        return lista;
    }

    /**
     * Implementers supply only the per-venue check; onExecute chooses the map and loops over its
     * venues.
     */
    private interface onEachCampusTest extends BaseHealthCheckTest.onExecuteTest {
        void onEachVenueExecute(TestResult result, Integer venueId);

        @Override
        default void onExecute(TestResult result){
            // A selected map ID of -1 means no map is chosen. The default map is stored as the
            // selection, so it stays selected after this check.
            if (App.helper().getSelectedMapId() == -1){
                App.helper().setSelectedMapId(MapKit.getDefaultMapId());
            }
            // run the check on every venue of the selected map
            MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
            for (Venue venue : mapDao.getVenues()) {
                onEachVenueExecute(result, venue.getID());
            }
        }
    }

}
