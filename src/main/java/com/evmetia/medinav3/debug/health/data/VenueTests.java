/*
 * Four per-venue checks on the venue config string, each a BaseHealthCheckTest with an
 * OnEachCampusTest callback, gathered by getVenueTestList. They test, in turn, that the config
 * parses as a JSON object, that it maps onto VenueConfig, that "wheelchair_accessible" reads as an
 * int and that "offroute_threshold_inside" reads as a double. Each failure adds only the venue
 * name as a failure detail, so one venue can appear under several checks.
 */
package com.evmetia.medinav3.debug.health.data;

import com.evmetia.medinav3.data.config.VenueConfig;
import com.evmetia.medinav3.debug.health.BaseHealthCheckTest;
import com.evmetia.medinav3.debug.health.OnEachCampusTest;
import com.evmetia.medinav3.ui.config.UiConfig;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.health.Test;
import com.evmetia.sdk.health.TestResult;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VenueTests {
    public static final BaseHealthCheckTest venueConfigIsJSON = new BaseHealthCheckTest("Check for venue config column is a valid JSON", "Check for venue config column is a valid JSON", "Venue with invalid config values: ", new OnEachCampusTest() {
        @Override
        public void onEachCampusExecute(TestResult testResult, Venue venue, UiConfig uiConfig) {
            try {
                // The parsed object is discarded; only whether parsing succeeds matters. Only
                // JSONException is caught here, unlike the other checks.
                new JSONObject(venue.getConfig());
            } catch (JSONException e) {
                testResult.addFailureDetail(venue.getName());
            }
        }
    });

    public static final BaseHealthCheckTest venueConfigCategoryOverride = new BaseHealthCheckTest("Check for venue config column CategoryOverride value", "Check for venue config column CategoryOverride value", "Venue with invalid CategoryOverride values: ", new OnEachCampusTest() {
        @Override
        public void onEachCampusExecute(TestResult testResult, Venue venue, UiConfig uiConfig) {
            boolean failed = false;

            try {
                // Unlike the plain JSON check, this one also fails when the mapping returns null
                // or throws any exception.
                if(null == ((VenueConfig) JsonUtils.jsonToObject(new TypeToken<VenueConfig>() {}, venue.getConfig()))) {
                    failed = true;
                }
            } catch (Exception e) {
                failed = true;
            }


            if(failed) {
                testResult.addFailureDetail(venue.getName());
            }
        }
    });

    public static final BaseHealthCheckTest venueConfigAccessibility = new BaseHealthCheckTest("Check for venue config column Accessibility value", "Check for venue config column Accessibility value", "Venue with invalid Accessibility value: ", new OnEachCampusTest() {
        @Override
        public void onEachCampusExecute(TestResult testResult, Venue venue, UiConfig uiConfig) {
            try {
                // getInt throws when the key is missing or its value cannot be read as a number,
                // and that lands in the catch; the value itself is not range-checked.
                new JSONObject(venue.getConfig()).getInt("wheelchair_accessible");
            } catch (Exception e) {
                testResult.addFailureDetail(venue.getName());
            }
        }
    });

    public static final BaseHealthCheckTest venueConfigOffRouteThreshold = new BaseHealthCheckTest("Check for venue config column OffRouteThreshold value", "Check for venue config column OffRouteThreshold value", "Venue with invalid offroute_threshold_inside value: ", new OnEachCampusTest() {
        @Override
        public void onEachCampusExecute(TestResult testResult, Venue venue, UiConfig uiConfig) {
            try {
                // A missing or non-numeric value throws and is caught below, while a value that
                // reads as NaN is reported here, so both cases give the same detail.
                if(Double.valueOf(new JSONObject(venue.getConfig()).getDouble("offroute_threshold_inside")).isNaN()) {
                    testResult.addFailureDetail(venue.getName());
                }
            } catch (Exception e) {
                testResult.addFailureDetail(venue.getName());
            }
        }
    });

    /**
     * Returns the four venue checks in a fixed order, each the same shared static instance on
     * every call.
     */
    public static List<Test> getVenueTestList() {
        List<Test> testList = new ArrayList<>();

        testList.add(venueConfigIsJSON);
        testList.add(venueConfigCategoryOverride);
        testList.add(venueConfigAccessibility);
        testList.add(venueConfigOffRouteThreshold);

        return testList;
    }

    private VenueTests() {

    }
}
