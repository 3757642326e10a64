/*
 * Shows debug menus over the indoor map and runs the chosen action: simulated locations, route
 * playback, camera readouts, database health checks, route-connectivity checks and log uploads.
 * The two public show methods fill an ArrayAdapter with DialogMenuOptions and hand it to
 * createDialog, whose click handler offers each choice to an optional DebugDialogListener before
 * dispatching it to a private action method. Callers must inject the map fragment, and for route
 * actions the route leg and route, through the setters before opening a menu. Step-by-step
 * simulation keeps its point list and cursor in fields, so later taps resume where the last tap
 * stopped. getCoordinateFromMotionEvent feeds a tapped map point back into the coordinate dialog.
 */
package com.evmetia.medinav3.debug;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.DbQuery;
import com.evmetia.medinav3.data.staff.dao.StaffDao;
import com.evmetia.medinav3.data.staff.model.Staff;
import com.evmetia.medinav3.debug.health.data.DatabaseTests;
import com.evmetia.medinav3.debug.health.data.VenueTests;
import com.evmetia.medinav3.debug.health.main.CameraViewPointTests;
import com.evmetia.medinav3.debug.health.main.DirectoryTilesTests;
import com.evmetia.medinav3.debug.health.map.MapTests;
import com.evmetia.medinav3.debug.health.search.SearchCategoriesTests;
import com.evmetia.medinav3.map.MixedMapFragment;
import com.evmetia.medinav3.routebuilder.RouteLeg;
import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.data.utils.DbHelper;
import com.evmetia.sdk.health.TestExecutor;
import com.evmetia.sdk.health.TestResult;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.map.manager.IndoorMapManager;
import com.evmetia.sdk.map.model.Route;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

public class MapDebugDialog {


    /**
     * Log tag for messages from this class.
     */
    private static final String   TAG = MapDebugDialog.class.getSimpleName();
    /**
     * Supplies the IndoorMapManager that almost every action reads; most actions dereference it
     * without a null check, so it must be set before a menu opens.
     */
    private MixedMapFragment mMapFragment;
    /**
     * Route leg whose campus id gates the route simulations (inside only) and Save my Car (outside
     * only).
     */
    private RouteLeg mRouteLeg;
    private DebugDialogListener mListener;
    /**
     * Route replayed by SIMULATE_ROUTE and SIMULATE_ROUTE_STEP_BY_STEP.
     */
    private Route mVgRoute;
    /**
     * When true, the next ACTION_DOWN passed to getCoordinateFromMotionEvent is turned into map
     * coordinates; that first press clears it.
     */
    private boolean mWaitingUserClick = false;
    /**
     * Set once the step list is built; from then on the step-by-step menu entry advances the
     * cursor instead of rebuilding the list.
     */
    private boolean stepByStepSimulationStarted = false;
    /**
     * Index into stepByStepLocationList of the point sent most recently.
     */
    private int stepByStepCurrentIndex;
    private List<LocationCoordinate> stepByStepLocationList;
    /**
     * Key for the query whose model names the staff database file that testRouteForAllPlaces
     * opens.
     */
    private static final String PARAM_DOCTORS_QUERY_KEY = "select_all_doctors";
    /**
     * Set by showRouteMapDebugDialog and never cleared here, so after one route menu this instance
     * picks random places from all venue places rather than inside ones.
     */
    private boolean mRouteDialog = false;
    /**
     * Captured only when showInsideMapDebugDialog gets an Activity; the health report's email
     * button uses it.
     */
    private Activity mActivity;

    public void setMapFragment(MixedMapFragment mapFragment){
        mMapFragment = mapFragment;
    }

    public void setRouteLeg(RouteLeg routeLeg){
        mRouteLeg = routeLeg;
    }

    public void setMenuListener(DebugDialogListener listener){
        mListener = listener;
    }

    public void setVgRoute(Route vgRoute){
        mVgRoute = vgRoute;
    }

    /**
     * Opens the menu used on the indoor map; CHECK_DB_HEALTH is offered only here, which is where
     * mActivity gets set.
     */
    public void showInsideMapDebugDialog(final Context context) {
        if(context instanceof Activity){
            mActivity = (Activity) context;
        }
        // Adapter items are enum constants, and the list shows each one's toString title.
        final ArrayAdapter<DialogMenuOptions> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_item);
        arrayAdapter.add(DialogMenuOptions.SHOW_CAMERA_COORDINATES);
        arrayAdapter.add(DialogMenuOptions.SIMULATE_RANDOM_LOCATION);
        arrayAdapter.add(DialogMenuOptions.SIMULATE_COORDINATES);
        arrayAdapter.add(DialogMenuOptions.CHECK_DISCONNECTED_PLACES);
        arrayAdapter.add(DialogMenuOptions.SEND_REPORT_OPTION);
        arrayAdapter.add(DialogMenuOptions.CHECK_DB_HEALTH);
        arrayAdapter.add(DialogMenuOptions.SEND_NAOSDK_OPTION);
        // Builder.create builds the dialog without displaying it, so show is called next.
        AlertDialog.Builder builder = createDialog(context, arrayAdapter);
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Opens the route-screen menu and marks this instance as route mode for
     * simulateRandomLocation.
     */
    public void showRouteMapDebugDialog(final Context context, boolean isSnapOff){
        mRouteDialog = true;
        final ArrayAdapter<DialogMenuOptions> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_item);
        // Only one snap entry is listed: SNAP_OFF when isSnapOff is true, SNAP_ON otherwise.
        // Neither has a case in createDialog, so they act only through the listener.
        DialogMenuOptions option = (isSnapOff) ? DialogMenuOptions.SNAP_OFF : DialogMenuOptions.SNAP_ON;
        arrayAdapter.add(DialogMenuOptions.SIMULATE_RANDOM_LOCATION);
        arrayAdapter.add(DialogMenuOptions.SIMULATE_COORDINATES);
        arrayAdapter.add(DialogMenuOptions.OPEN_SAVE_MY_CAR);
        arrayAdapter.add(DialogMenuOptions.SIMULATE_ROUTE);
        arrayAdapter.add(DialogMenuOptions.SIMULATE_ROUTE_STEP_BY_STEP);
        arrayAdapter.add(option);
        arrayAdapter.add(DialogMenuOptions.SEND_REPORT_OPTION);
        arrayAdapter.add(DialogMenuOptions.SEND_NAOSDK_OPTION);
        arrayAdapter.add(DialogMenuOptions.LANDMARK_REPORT);

        AlertDialog.Builder builder = createDialog(context, arrayAdapter);
        AlertDialog dlg = builder.create();
        dlg.show();
    }
    /**
     * Turns a touch into a prefilled coordinate dialog, but only while mWaitingUserClick is set;
     * moves, ups and later touches are ignored.
     */
    public void getCoordinateFromMotionEvent(MotionEvent event){
        if(mWaitingUserClick) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Cleared before the lookup, so a touch that misses the map still ends the wait.
                mWaitingUserClick = false;
                IndoorMapManager insideMap = mMapFragment.getInsideMap();
                Log.d(TAG, "getCoordinateFromMotionEvent: " + Math.floor(event.getX()) + " , " + Math.floor(event.getY()));
                // Screen pixels are floored before asking the map for the position beneath them; a
                // null result means no position was found there, and no dialog opens.
                LocationCoordinate locationCoordinate = insideMap.getPositionAt(Math.floor(event.getX()), Math.floor(event.getY()));
                if (locationCoordinate != null) {
                    // Builds the "lat,lng,alt" text the coordinate dialog parses: lat and lng
                    // floored to six decimals, altitude rounded up, e.g. 45.50000019, -73.6, 2.2
                    // become "45.5,-73.6,3.0".
                    String coordinatesWithRoundedValue = getRoundedLatLng(locationCoordinate.getLatitude()) + "," + getRoundedLatLng(locationCoordinate.getLongitude()) + "," + Math.ceil(locationCoordinate.getAltitude());
                    showCoordinatesDialog(mMapFragment.getContext(), coordinatesWithRoundedValue);
                }
            }
        }
    }

    /**
     * Replays a route as a list of simulated positions; repeat is passed on to the helper, and
     * spread fans the points apart so they can be told apart.
     */
    public void debugStartSimulatedMovement(Route vgRoute, boolean repeat, boolean spread) {

        IndoorMapManager insideMap = mMapFragment.getInsideMap();

        if (insideMap == null) {
            return;
        }

        if (vgRoute != null) {
            // Samples the route into points; the same call with 2.0 as the last argument builds
            // the step-by-step list.
            List<LocationCoordinate> pts = insideMap.getRouteCoordinates(vgRoute,
                    1000.0, 1.0);
            if (pts != null) {
                for (int i = 0; i < pts.size(); i++) {
                    LocationCoordinate pt = pts.get(i);
                    // Scene points are rewritten in place with the converted lat/lng/alt and the
                    // converted point's geo flag, so the list handed on holds converted points
                    // where conversion succeeds.
                    if (!pt.isUsingGeoCoordinates()) {
                        LocationCoordinate positionScene = insideMap.convertSceneToLatLngPos(pt);
                        pt.setUsingGeoCoordinates(positionScene.isUsingGeoCoordinates());
                        pt.setLatitude(positionScene.getLatitude());
                        pt.setLongitude(positionScene.getLongitude());
                        pt.setAltitude(positionScene.getAltitude());
                    }
                    // Spread shifts point i north by i steps: 0.000007 degrees for geo points, 7.0
                    // scene units otherwise, e.g. i = 4 adds 0.000028 degrees.
                    if (spread) {
                        if (pt.isUsingGeoCoordinates()) {
                            pt.setLatitude(pt.getLatitude() + (0.000007 * i));
                        } else {
                            pt.setLatitude(pt.getLatitude() + (7.0 * i));
                        }
                    }
                }
                // The whole list goes to the helper in one call; this method does not pace the
                // points.
                App.helper().testLocationList(pts, repeat);
            }
        }
    }

    /**
     * Builds the step list from mVgRoute, converts scene points to lat/lng, and sends only the
     * first point; later points are sent one per debugTakeStepInSimulatedRoute call.
     */
    public void debugStartSimulatedMovementStepByStep() {

        IndoorMapManager insideMap = mMapFragment.getInsideMap();

        if (insideMap == null) {
            return;
        }

        if (mVgRoute != null) {
            // Each start resets the cursor, so the replay always begins at the route's first
            // point.
            stepByStepCurrentIndex = 0;
            stepByStepLocationList = insideMap.getRouteCoordinates(mVgRoute,
                    1000.0, 2.0);
            if (stepByStepLocationList != null) {
                for (int i = 0; i < stepByStepLocationList.size(); i++) {
                    LocationCoordinate pt = stepByStepLocationList.get(i);
                    if (!pt.isUsingGeoCoordinates()) {
                        LocationCoordinate positionScene = insideMap.convertSceneToLatLngPos(pt);
                        pt.setUsingGeoCoordinates(positionScene.isUsingGeoCoordinates());
                        pt.setLatitude(positionScene.getLatitude());
                        pt.setLongitude(positionScene.getLongitude());
                        pt.setAltitude(positionScene.getAltitude());
                    }
                }
                // Set only after the list exists, so debugTakeStepInSimulatedRoute never reads a
                // null list.
                stepByStepSimulationStarted = true;
                App.helper().testLocationSingle(stepByStepLocationList.get(stepByStepCurrentIndex), false);
            }
        }
    }

    /**
     * Sends the next point of the step list; at the last point it does nothing, so extra taps keep
     * the position at the route end.
     */
    public void debugTakeStepInSimulatedRoute(){
        if(!stepByStepSimulationStarted)
            return;
        // For a list of 5 points the cursor goes 0, 1, 2, 3, 4 and then stays at 4.
        if(stepByStepCurrentIndex < stepByStepLocationList.size() - 1){
                stepByStepCurrentIndex++;
                App.helper().testLocationSingle(stepByStepLocationList.get(stepByStepCurrentIndex), false);
        }
    }

    /**
     * Cuts a degree value to at most six decimals with trailing zeros dropped. FLOOR goes toward
     * negative infinity, so -73.1234561 becomes "-73.123457" and 45.1234569 becomes "45.123456".
     */
    private String getRoundedLatLng(double latlng){
        // English symbols keep '.' as the decimal mark; a ',' would break the comma split done in
        // showCoordinatesDialog.
        DecimalFormat df = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        df.setRoundingMode(RoundingMode.FLOOR);
        return df.format(latlng);
    }

    private AlertDialog.Builder createDialog( final Context context, final ArrayAdapter<DialogMenuOptions> arrayAdapter) {
        // Remember, create doesn't show the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);


        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            // Runs for each menu tap: resolve the option, let the listener take it, otherwise run
            // the matching built-in action.
            public void onClick(DialogInterface dialog, int which) {
                // Dismissed first, so every action runs with the menu already closed, including
                // those that open dialogs of their own.
                dialog.dismiss();
                Object selected = arrayAdapter.getItem(which);
                if(selected == null){
                    Toast.makeText(App.get(), context.getString(R.string.invalid_option),  Toast.LENGTH_SHORT).show();
                    return;
                }

                // The item is mapped back to its enum by its display title, so two options with
                // the same title would resolve to the first one declared.
                DialogMenuOptions option = findDialogMenuOptionbyTitle(selected.toString());
                if(option == null){
                    Toast.makeText(App.get(), context.getString(R.string.invalid_option),  Toast.LENGTH_SHORT).show();
                    return;
                }
                //let's check if anyone wants do override this dialog menu option
                if(mListener != null && mListener.onDebugDialogReturnValue(option))
                    return;
                switch (option) {
                    case SHOW_CAMERA_COORDINATES:
                        showCameraCoordinates(context);
                        break;
                    case SIMULATE_RANDOM_LOCATION:
                        simulateRandomLocation();
                        break;
                    case SIMULATE_COORDINATES:
                        showCoordinatesDialog(context, null);
                        break;
                    case CHECK_DISCONNECTED_PLACES:
                        testRouteForAllPlaces(context);
                        break;
                    case SEND_REPORT_OPTION:
                        App.helper().forceReport(null);
                        Toast.makeText(App.get(), context.getString(R.string.log_report_sent),  Toast.LENGTH_SHORT).show();
                        break;
                    case SEND_NAOSDK_OPTION:
                        sendNaoSDKLog(context);
                        break;
                    case CHECK_DB_HEALTH:
                        checkDBHealth(context);
                        break;
                    case OPEN_SAVE_MY_CAR:
                        openSaveMyCar();
                        break;
                    case SIMULATE_ROUTE:
                        // Route playback needs both a route and a leg inside a campus; otherwise
                        // the user gets a toast.
                        if (mVgRoute == null || mRouteLeg == null || mRouteLeg.getCampusId() == RouteLeg.OUTSIDE_CAMPUS_ID) {
                            Toast.makeText(App.get(), context.getString(R.string.you_must_be_on_an_inside_route), Toast.LENGTH_LONG).show();
                        }else {
                            debugStartSimulatedMovement(mVgRoute, false, false);
                        }
                        break;
                    case SIMULATE_ROUTE_STEP_BY_STEP:
                        if (mVgRoute == null || mRouteLeg == null || mRouteLeg.getCampusId() == RouteLeg.OUTSIDE_CAMPUS_ID) {
                            Toast.makeText(App.get(), context.getString(R.string.you_must_be_on_an_inside_route), Toast.LENGTH_LONG).show();
                        }else {
                            // The same menu entry starts the replay on the first tap and advances
                            // one point on each later tap.
                            if(!stepByStepSimulationStarted) {
                                debugStartSimulatedMovementStepByStep();
                            }else{
                                debugTakeStepInSimulatedRoute();
                            }
                        }
                        break;
                    // Options with no case here (SNAP_ON, SNAP_OFF, TOGGLE_NEW_NAVIGATION,
                    // LANDMARK_REPORT) only get this log line unless the listener consumed them.
                    default:
                        Log.d(TAG, "Option: " + option.toString() + " don't have any action assigned");
                }
            }
        });
        return builder;
    }

    /**
     * Asks the location provider to send its log, or shows a not-initialized toast when
     * LocationKit has no provider.
     */
    private void sendNaoSDKLog(Context context){
        if(LocationKit.getLocationProvider() != null){
            LocationKit.getLocationProvider().sendLog();
            Toast.makeText(App.get(), context.getString(R.string.naosdk_log_sent),  Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(App.get(), context.getString(R.string.naosdk_not_initialized),  Toast.LENGTH_SHORT).show();
    }


    /**
     * Shows the camera position in both scene X/Y and lat/lng, converting whichever form the
     * camera does not report, plus altitude, layer, pitch and heading.
     */
    private void showCameraCoordinates(Context context) {

        IndoorMapManager insideMap = mMapFragment.getInsideMap();
        LocationCoordinate cameraPosition = insideMap.getCameraPosition();
        double x;
        double y;
        double angularLat;
        double angularLng;
        if (cameraPosition.isUsingGeoCoordinates()) {
            LocationCoordinate pt = insideMap.convertLatLngToScenePos(cameraPosition);
            x = pt.getX();
            y = pt.getY();
            // angularLat holds the longitude and angularLng the latitude; the format below passes
            // angularLng for "Latitude" and angularLat for "Longitude", so each label prints its
            // matching value.
            angularLat = cameraPosition.getLongitude();
            angularLng = cameraPosition.getLatitude();
        } else {
            LocationCoordinate coordinate = insideMap.convertSceneToLatLngPos(cameraPosition);
            x = cameraPosition.getX();
            y = cameraPosition.getY();
            angularLat = coordinate.getLongitude();
            angularLng = coordinate.getLatitude();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Locale.ENGLISH keeps '.' as the decimal mark; lat/lng show six decimals and heading
        // five.
        builder.setMessage(String.format(Locale.ENGLISH, "Y: %.6f\nX: %.6f\nLatitude: %.6f\nLongitude: %.6f\nAltitude: %.1f\nLayer index: %d\nPitch: %.1f\nHeading :%.5f",
                y, x, angularLng, angularLat, cameraPosition.getAltitude(), insideMap.getCameraLayer(),
                insideMap.getCameraPitch(), insideMap.getCameraHeading()));
        builder.show();
    }

    /**
     * Picks a uniformly random place in the selected venue and simulates the user being there.
     */
    private void simulateRandomLocation() {
        MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
        List<Place> places;
        // The indoor menu draws only from inside places; once a route menu has been opened, all
        // venue places are used.
        if(!mRouteDialog)
            places = mapDao.getInsidePlacesInVenue(App.helper().getSelectedVenue().getID());
        else
            places = mapDao.getPlacesInVenue(App.helper().getSelectedVenue().getID());
        // With no places nothing happens and no message is shown.
        if (!places.isEmpty()) {
            int index = new Random().nextInt(places.size());
            //now we will test the position of this place
            Place place = places.get(index);
            Toast.makeText(App.get(), Objects.requireNonNull(mMapFragment.getContext()).getString(R.string.simulating_place, place.getName()), Toast.LENGTH_SHORT).show();
            // The place is passed by venue id and map id, with repeat set to false.
            App.helper().testLocationPlace(App.helper().getSelectedVenue().getID(), place.getMapID(), false);
        }
    }

    /**
     * Runs the SDK's default database tests and then six app test lists, collecting all results;
     * failures appear in a numbered list with an option to email a full report.
     */
    private void checkDBHealth(final Context context) {
        List<TestResult> testResults = EvmetiaSdk.checkDbHealthDefaultTests();
        testResults.addAll(TestExecutor.executeTestList(DatabaseTests.getDatabaseTestList()));
        testResults.addAll(TestExecutor.executeTestList(DirectoryTilesTests.getDirectoryTestList()));
        testResults.addAll(TestExecutor.executeTestList(SearchCategoriesTests.getSeachCategoriesTestList()));
        testResults.addAll(TestExecutor.executeTestList(CameraViewPointTests.getCameraViewPointTestList()));
        testResults.addAll(TestExecutor.executeTestList(MapTests.getMapTestList()));
        testResults.addAll(TestExecutor.executeTestList(VenueTests.getVenueTestList()));

        // With no results at all, no dialog is shown.
        if(testResults != null && !testResults.isEmpty()){
            StringBuilder stringBuilder = new StringBuilder();

            int counter = 0;
            for (TestResult test: testResults) {

                // Any status other than OK is listed. Numbering starts at 0, so the first failure
                // reads "0-\tName".
                if (test.getStatus() != TestResult.Status.OK) {
                    stringBuilder.append(counter).append("-").append("\t").append(test.getTest().getName())
                            .append("\n");
                    counter++;
                }
            }



            final AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
            // counter equals the number of non-OK results, so zero means every test passed.
            if(counter > 0) {
                dlgBuilder.setTitle("FAILED TESTS");
                dlgBuilder.setMessage(stringBuilder.toString());
                dlgBuilder.setPositiveButton("OK", null);
                dlgBuilder.setNegativeButton("REPORT", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The emailed report is the truncated form: at most three error lines per
                        // failed test.
                        String message = buildHealthMarkDownReport(testResults, true);
                        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("Data issues: %s", mActivity.getString(R.string.app_name)));
                        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
                        // Sent through a chooser; with no app able to handle the intent, the
                        // exception is caught and a toast is shown.
                        try {
                            mActivity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        } catch (android.content.ActivityNotFoundException ex) {
                            Toast.makeText(mActivity,
                                    "There are no email clients installed.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                dlgBuilder.setTitle("ALL TESTS OK \u2713");
                dlgBuilder.setMessage("Database is in a good health.");
                dlgBuilder.setPositiveButton("OK", null);
            }
            final AlertDialog alertDialogObject = dlgBuilder.create();
            alertDialogObject.show();
        }
    }

    /**
     * Only on an outside-campus leg: finds the car garage nearest the leg's destination and
     * simulates the user at it.
     */
    private void openSaveMyCar(){
        if(mRouteLeg != null && mRouteLeg.getCampusId() == RouteLeg.OUTSIDE_CAMPUS_ID){
            MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
            // Filters on the CarGarage type with a result limit of 1, so only the first entry of
            // the list is used.
            List<Place> nearestPlaceInVenue = mapDao.getNearestPlaceInVenue(App.helper().getSelectedVenue().getID(), mRouteLeg.getDestination(),
                    null, Collections.singletonList(PlaceLocationType.CarGarage),1);


            if(nearestPlaceInVenue == null || nearestPlaceInVenue.isEmpty()){
                Toast.makeText(App.get(), Objects.requireNonNull(mMapFragment.getContext()).getString(R.string.no_nearest_parking_available), Toast.LENGTH_SHORT).show();
                return;
            }

            // repeat is true here, unlike the coordinate dialog, which takes repeat from its
            // checkbox.
            App.helper().testLocationSingle(nearestPlaceInVenue.get(0).getGeoLocation(), true);
            return;
        }else{
            Toast.makeText(App.get(), Objects.requireNonNull(mMapFragment.getContext()).getString(R.string.you_need_to_be_on_the_outside_part), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds a Markdown report with one numbered line per result and error details under each
     * FAIL; truncate caps the details at three lines per test with a count of the rest.
     */
    public static String buildHealthMarkDownReport(List<TestResult> testResults, boolean truncate){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("# DB Health Report  \n");
        // The count includes null entries, which are skipped below but still use up a number.
        stringBuilder.append(testResults.size()).append(" Tests executed. \n");

        // Numbers start at 1, so results.get(i - 1) gives each result its position in the report.
        for (int i = 1; i <= testResults.size(); i++) {
            TestResult test = testResults.get(i - 1);
            if(test != null) {
                // The two trailing spaces before each newline force a Markdown line break.
                stringBuilder.append(i).append(". **").append(test.getTest().getName()).append("**")
                        .append("           ").append(test.getStatus()).append("  \n");

                // Only FAIL adds detail; other statuses get just their header line.
                if (test.getStatus() == TestResult.Status.FAIL) {
                    stringBuilder.append(test.getTest().getErrorDescription()).append("  \n");

                    if (truncate) {
                        int maxErrorsOnReport = 3;
                        // Clamped so subList never passes the end of the error-entity list, e.g. 2
                        // entities give 2 and 7 give 3.
                        int maxShowErrors = (test.getErrorEntities().size() > maxErrorsOnReport) ? maxErrorsOnReport : test.getErrorEntities().size();

                        // The failure list takes priority; error entities are listed only when it
                        // is empty.
                        if (!test.getFailureList().isEmpty()) {
                            List<TestResult.Failure> failureList = test.getFailureList().subList(0, Math.min(maxErrorsOnReport, test.getFailureList().size()));
                            for (TestResult.Failure failure : failureList) {
                                stringBuilder.append("-").append(failure.getErrorDescription()).append("  \n");
                            }

                            if (test.getFailureList().size() > maxErrorsOnReport) {
                                // Reports how many failures were left out, e.g. 5 failures print 3
                                // lines then "and 2 more...".
                                int withoutShowValue = test.getFailureList().size() - maxErrorsOnReport;
                                stringBuilder.append("and ").append(withoutShowValue).append(" more...  \n");
                            }
                        } else {
                            List<String> errorEntities = test.getErrorEntities().subList(0, maxShowErrors);
                            for (String item : errorEntities) {
                                stringBuilder.append("-").append(item).append("  \n");
                            }
                            if (test.getErrorEntities().size() > maxErrorsOnReport) {
                                int withoutShowValue = test.getErrorEntities().size() - maxErrorsOnReport;
                                stringBuilder.append("and ").append(withoutShowValue).append(" more...  \n");
                            }
                        }
                    } else {
                        // The full form names the tested file and entity and then lists every
                        // error entity without a cap.
                        stringBuilder.append("Error file:").append(test.getTest().getFileTested())
                                .append(", Error entity:").append(test.getTest().getEntityTested())
                                .append("  \n");

                        for (String item : test.getErrorEntities()) {
                            stringBuilder.append("-").append(item).append("  \n");
                        }
                    }
                }
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Prompts for "lat,lng,alt", prefilled when possible, and simulates the parsed point; the
     * checkbox chooses whether the simulation repeats.
     */
    private void showCoordinatesDialog(Context context, String coordinates) {

        final AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        dlgBuilder.setMessage("Enter Lat,Long,Alt");
        dlgBuilder.setTitle("Simulate Coordinates");

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_simulate_coordinates, null);
        final EditText editTxtCoordinates = (EditText) dialogView.findViewById(R.id.editTxtCoordinates);
        final CheckBox chkBoxRepeatCoordinates = (CheckBox) dialogView.findViewById(R.id.chkBoxRepeatCoordinates);

        dlgBuilder.setView(dialogView);
        // A null or empty coordinates argument leaves the field blank at this point.
        if(!TextUtils.isEmpty(coordinates)){
            editTxtCoordinates.setText(coordinates);
        }

        // Runs after the prefill, so when the map has a user location its converted lat/lng/alt
        // replaces the coordinates passed in.
        IndoorMapManager insideMap = mMapFragment.getInsideMap();

        if (insideMap != null) {
            LocationCoordinate userLocation = insideMap.getUserLocation();
            if (userLocation != null) {
                double lat = userLocation.getLatitude();
                double lng = userLocation.getLongitude();
                // Scene positions are converted so the field always holds lat/lng; the altitude is
                // taken from the unconverted location.
                if (!userLocation.isUsingGeoCoordinates()) {
                    LocationCoordinate pt = insideMap.convertSceneToLatLngPos(userLocation);
                    lat = pt.getLatitude();
                    lng = pt.getLongitude();
                }

                // %f prints six decimals and Locale.ENGLISH keeps '.' as the decimal mark, so the
                // text splits cleanly on ','.
                editTxtCoordinates.setText(String.format(Locale.ENGLISH, "%f,%f,%f", lat, lng, userLocation.getAltitude()));
            }
        }

        dlgBuilder.setPositiveButton("Simulate", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String locations = editTxtCoordinates.getText().toString();
                boolean repeat = chkBoxRepeatCoordinates.isChecked();

                // Only the first three comma-separated fields are read; any extra fields are
                // ignored.
                String coordinates[] = locations.split(",");
                // Fewer than three fields or a non-number throws; the catch shows the wrong_data
                // text plus the exception message.
                try {
                    double latitude = Double.parseDouble(coordinates[0]);
                    double longitude = Double.parseDouble(coordinates[1]);
                    double altitude = Double.parseDouble(coordinates[2]);
                    LocationCoordinate locationCoordinate = new LocationCoordinate(latitude, longitude, altitude, true);
                    App.helper().testLocationSingle(locationCoordinate, repeat);

                } catch (Exception e) {
                    Toast.makeText(App.get(), context.getString(R.string.wrong_data) + e.getMessage(), Toast.LENGTH_SHORT).show();
                } finally {
                    // In finally, so the dialog closes whether parsing succeeds or fails.
                    dialog.dismiss();
                }
            }
        });
        dlgBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialogObject = dlgBuilder.create();
        alertDialogObject.show();
    }

    /**
     * Menu entries for both menus; each title is what the list shows and what
     * findDialogMenuOptionbyTitle matches, so titles must stay unique.
     */
    public enum DialogMenuOptions{
        SHOW_CAMERA_COORDINATES("Show Camera Coordinates"),
        SIMULATE_RANDOM_LOCATION("Simulate Rand Location"),
        SIMULATE_COORDINATES("Simulate Coordinates"),
        CHECK_DISCONNECTED_PLACES("Check disconnected places"),
        SEND_REPORT_OPTION("Send Debug Log"),
        CHECK_DB_HEALTH("Check DB Health"),
        SEND_NAOSDK_OPTION("Send NAOSDK Log"),
        OPEN_SAVE_MY_CAR("Open Save my Car"),
        SIMULATE_ROUTE("Simulate Route"),
        SIMULATE_ROUTE_STEP_BY_STEP("Simulate Route Step"),
        SNAP_ON("Enable Snap-to-Route"),
        SNAP_OFF("Disable Snap-to-Route"),
        TOGGLE_NEW_NAVIGATION("Toggle New Navigation"),
        LANDMARK_REPORT("Landmark Report");

        private String title;

        DialogMenuOptions(String title){
            this.title = title;
        }

        /**
         * Returns the display title rather than the constant name, which is what ArrayAdapter uses
         * to draw each row.
         */
        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Linear search in declaration order; returns null when no title matches, and the click
     * handler turns that into an invalid-option toast.
     */
    private DialogMenuOptions findDialogMenuOptionbyTitle(String title){
        for (DialogMenuOptions option: DialogMenuOptions.values()) {
            if(option.toString().equals(title)){
                return option;
            }
        }
        return null;
    }

    /**
     * Lets the host take over a menu choice: return true to consume it and skip the built-in
     * action, false to let it run.
     */
    public interface DebugDialogListener{
        boolean onDebugDialogReturnValue(DialogMenuOptions option);
    }

    /**
     * Checks reachability from the first place in the venue to every other place and to staff
     * primary locations, then logs and lists those for which getDistance returns -1 (or NaN for
     * staff).
     */
    private void testRouteForAllPlaces(Context context) {
        long initialTimestamp = System.currentTimeMillis();
        List<String> disconnectedPlacesList = new ArrayList<>();
        List<String> disconnectedMapIds = new ArrayList<>();
        MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
        DbQuery dbQuery = App.helper().getQueryFromKey(PARAM_DOCTORS_QUERY_KEY);
        // The staff database file name is the query's model plus ".db".
        DbHelper dbHelper = App.factory().buildDbHelper(App.get(), dbQuery.getModel() + ".db");
        StaffDao staffDao = new StaffDao(dbHelper);
        Venue selectedVenue = App.helper().getSelectedVenue();
        List<Place> allPlaces = mapDao.getPlacesInVenue(selectedVenue.getID());
        List<Staff> allStaffs = staffDao.getStaffInVenue(selectedVenue.getID());

        // Without places there is no origin to route from, so the check stops with a toast.
        if(allPlaces.isEmpty()){
            Log.e(TAG, "MapDao could not retrieve any location to test");
            Toast.makeText(context, context.getString(R.string.error_mapdao_could_not_retrieve_any_location), Toast.LENGTH_SHORT).show();
            return;
        }

        // The origin is the first place in the list; every distance below is measured from it.
        String placeToExamine = allPlaces.get(0).getMapID();

        Place place = mapDao.getPlaceInVenueByMapId(selectedVenue.getID(), placeToExamine);

        String placeToExamineName;
        // The title shows "Name ( mapId )" when the place can be looked up, otherwise just the map
        // id.
        if(place != null){
            placeToExamineName = place.getName() + " ( " + placeToExamine + " )";
        } else {
            placeToExamineName = placeToExamine;
        }

        Log.d(getClass().getSimpleName(), " Testing routes from " + placeToExamineName + " to " + allPlaces.size() + " places");
        Log.d(getClass().getSimpleName(), " Testing routes from " + placeToExamineName + " to " + allStaffs.size() + " staffs");


        for (int i = 0; i < allPlaces.size(); i++) {
            Place placeX = allPlaces.get(i);
            // Places without a map id cannot be routed to and are logged and skipped.
            if(placeX.getMapID() == null){
                Log.e(getClass().getSimpleName(), " Place " + placeX + " doesn't have map ID");
                continue;
            }

            // The origin is skipped, since a route from a place to itself says nothing about
            // connectivity.
            if(!placeX.getMapID().equals(placeToExamine)) {
                Double distance = mMapFragment.getInsideMap().getDistance(placeToExamine, placeX.getMapID());
                // -1 is the value treated as "no route". disconnectedMapIds keeps each map id
                // listed once even if several places share it.
                if (distance == -1 && !disconnectedMapIds.contains(placeX.getMapID())) {
                    disconnectedMapIds.add(placeX.getMapID());
                    disconnectedPlacesList.add(placeX.getMapID() + " - " + placeX.getName());
                }
            }
        }

        for (Staff staff : allStaffs) {
            // Only staff with a primary location and at least one non-primary location are
            // checked; the rest are logged as having outside addresses.
            if(staff.getPrimaryLocation() != null && !staff.getNonPrimeLocations().isEmpty()) {
                if(staff.getPrimaryLocation() != null && !TextUtils.isEmpty(staff.getPrimaryLocation().getPlace().getMapID())){
                    Double distance = mMapFragment.getInsideMap().getDistance(placeToExamine, staff.getPrimaryLocation().getPlace().getMapID());
                    // For staff, NaN is also treated as disconnected, and map ids already reported
                    // for places are not reported again.
                    if((distance == -1 || distance.isNaN()) && !disconnectedMapIds.contains(staff.getPrimaryLocation().getPlace().getMapID())) {
                        disconnectedMapIds.add(staff.getPrimaryLocation().getPlace().getMapID());
                        disconnectedPlacesList.add("[STAFF] " + staff.getCompleteName() + " (" + staff.getPrimaryLocation().getPlace().getMapID() + ")");
                    }
                }else if(staff.getPrimaryLocation() != null
                            && !TextUtils.isEmpty(staff.getPrimaryLocation().getPlace().getMapID())
                            && staff.getPrimaryLocation()
                            .getPlace().getMapID().equals(placeToExamine)){
                    if(staff.getPrimaryLocation() != null) {
                        disconnectedPlacesList.add("[Staff+DATA] " + staff.getCompleteName() + " (" + staff.getPrimaryLocation().getPlace().getMapID() + ")");
                    }
                }else{
                    // Reached when the primary location has no map id; logged, not listed.
                    Log.e(getClass().getSimpleName(), " no Map Id available for Staff:" + staff.getCompleteName() + " Staff has id=" + staff.getVenueId());
                }
            }else{
                Log.e(getClass().getSimpleName(), " Staff has outside addresses " + staff.getCompleteName());
            }
        }

        long elapsedMillis = System.currentTimeMillis() - initialTimestamp;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("---------------------------------------------------------------------").append("\n");
        // The disconnected count includes staff entries, but the total is the number of places,
        // e.g. 2 places and 1 staff out of 50 places prints "Disconnected 3 places of 50".
        stringBuilder.append(" Disconnected ").append(disconnectedPlacesList.size()).append(" places of ").append(allPlaces.size()).append(", elapsed ").append(elapsedMillis).append(" ms").append("\n");
        stringBuilder.append("---------------------------------------------------------------------").append("\n");
        for (String placeDisconnected : disconnectedPlacesList) {
            stringBuilder.append("Map ID: ").append(placeDisconnected).append("\n");
        }
        stringBuilder.append("---------------------------------------------------------------------").append("\n");
        Log.d(TAG, stringBuilder.toString());

        // The dialog opens only when something is disconnected; a clean result is visible only in
        // the log.
        if(!disconnectedPlacesList.isEmpty()){
            // Built with the framework AlertDialog; tapping any entry only closes it.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
            builder.setTitle("From " + placeToExamineName + ". " + disconnectedPlacesList.size() + " disconnected");
            builder.setItems(disconnectedPlacesList.toArray(new String[disconnectedPlacesList.size()]),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }
}
