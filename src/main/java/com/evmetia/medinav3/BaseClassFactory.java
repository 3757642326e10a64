/*
 * Registry that maps class-name keys to Class objects, so activities and fragments can be looked
 * up or created by key rather than by direct reference. The constructor loads every default class
 * with Class.forName through put(String) and stores it under its own fully qualified name.
 * Subclasses can then remap a key with put(String, Class) to swap in another class. build creates
 * a new instance of the class under a key and get returns the class itself. The build... methods
 * create the helper, UI config and database helper that App asks for during its initialization.
 */
package com.evmetia.medinav3;

import android.content.Context;
import android.util.Log;

import com.evmetia.medinav3.favorites.SearchFavoritesActivity;
import com.evmetia.medinav3.launch.CampusSelectionActivity;
import com.evmetia.medinav3.launch.LauncherActivity3;
import com.evmetia.medinav3.launch.StartPermissionsActivity;
import com.evmetia.medinav3.main.MainCampusLocationFragment;
import com.evmetia.medinav3.main.MainContainerActivity;
import com.evmetia.medinav3.main.MainDirectoryFragment;
import com.evmetia.medinav3.main.MainDrawerActivity;
import com.evmetia.medinav3.main.MainInsideMapFragment;
import com.evmetia.medinav3.main.MainWebViewFragment;
import com.evmetia.medinav3.map.EditRouteActivity;
import com.evmetia.medinav3.map.MultiMapBrowseActivity;
import com.evmetia.medinav3.map.MultiMapRouteActivity;
import com.evmetia.medinav3.meetme.MeetMeMainActivity;
import com.evmetia.medinav3.meetme.MeetMeUsernameActivity;
import com.evmetia.medinav3.parking.ParkingPlannerActivity;
import com.evmetia.medinav3.parking.SaveMyCarActivity;
import com.evmetia.medinav3.parking.SaveMyCarManualActivity;
import com.evmetia.medinav3.profile.MeetMeProfileActivity;
import com.evmetia.medinav3.profile.ParkingPlaceProfileActivity2;
import com.evmetia.medinav3.profile.PlaceProfileActivity2;
import com.evmetia.medinav3.profile.StaffProfileActivity2;
import com.evmetia.medinav3.routebuilder.RouteBuilder;
import com.evmetia.medinav3.search.SearchActivity3;
import com.evmetia.medinav3.search.SearchGroupedListFragment3;
import com.evmetia.medinav3.search.SearchListFragment3;
import com.evmetia.medinav3.settings.DebugInfoFragment2;
import com.evmetia.medinav3.settings.LandmarkReportActivity;
import com.evmetia.medinav3.settings.MainSettingsFragment;
import com.evmetia.medinav3.settings.ReportIssueActivity;
import com.evmetia.medinav3.settings.ReportIssueDescriptionFragment;
import com.evmetia.medinav3.settings.ReportIssueTypeFragment;
import com.evmetia.medinav3.ui.ElevatorTransitionFragment;
import com.evmetia.medinav3.ui.config.UiConfig;
import com.evmetia.medinav3.utils.WebViewActivity;
import com.evmetia.medinav3.walkthrough.WalkthroughActivity;
import com.evmetia.sdk.data.utils.DbHelper;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseClassFactory {

    // VARS
    public static final String CLASS_WALKTHROUGH_ACTIVITY = WalkthroughActivity.class.getName();
    /**
     * Each key is the fully qualified name of its default class, so until a key is remapped,
     * get(key).getName() equals the key; callers pass these constants rather than literal names.
     */
    public static final String CLASS_LAUNCHER_ACTIVITY = LauncherActivity3.class.getName();
    public static final String CLASS_START_PERMISSIONS_ACTIVITY = StartPermissionsActivity.class.getName();
    public static final String CLASS_CAMPUS_SELECTION_ACTIVITY = CampusSelectionActivity.class.getName();
    public static final String CLASS_MAIN_DRAWER_ACTIVITY = MainDrawerActivity.class.getName();
    public static final String CLASS_PARKING_PLANNER_ACTIVITY = ParkingPlannerActivity.class.getName();
    public static final String CLASS_SEARCH_ACTIVITY = SearchActivity3.class.getName();
    public static final String CLASS_PLACE_PROFILE_ACTIVITY = PlaceProfileActivity2.class.getName();
    public static final String CLASS_STAFF_PROFILE_ACTIVITY = StaffProfileActivity2.class.getName();
    public static final String CLASS_PARKING_PLACE_PROFILE_ACTIVITY = ParkingPlaceProfileActivity2.class.getName();
    public static final String CLASS_MEETME_PROFILE_ACTIVITY = MeetMeProfileActivity.class.getName();
    public static final String CLASS_MAP_ROUTE_ACTIVITY = MultiMapRouteActivity.class.getName();
    public static final String CLASS_MAP_BROWSE_ACTIVITY = MultiMapBrowseActivity.class.getName();
    public static final String CLASS_EDIT_ROUTE_ACTIVITY = EditRouteActivity.class.getName();
    public static final String CLASS_REPORT_ISSUE_ACTIVITY = ReportIssueActivity.class.getName();
    public static final String CLASS_SAVE_MY_CAR_ACTIVITY = SaveMyCarActivity.class.getName();
    public static final String CLASS_SAVE_MY_CAR_MANUAL_ACTIVITY = SaveMyCarManualActivity.class.getName();
    public static final String CLASS_ROUTE_BUILDER = RouteBuilder.class.getName();

    public static final String CLASS_MAIN_INSIDE_MAP_FRAGMENT = MainInsideMapFragment.class.getName();
    public static final String CLASS_MAIN_DIRECTORY_FRAGMENT = MainDirectoryFragment.class.getName();
    public static final String CLASS_MAIN_WEB_VIEW_FRAGMENT = MainWebViewFragment.class.getName();
    public static final String CLASS_MAIN_CAMPUS_LOCATION_FRAGMENT = MainCampusLocationFragment.class.getName();
    public static final String CLASS_MAIN_SETTINGS_FRAGMENT = MainSettingsFragment.class.getName();

    public static final String CLASS_REPORT_ISSUE_TYPE_FRAGMENT = ReportIssueTypeFragment.class.getName();
    public static final String CLASS_REPORT_ISSUE_DESCRIPTION_FRAGMENT = ReportIssueDescriptionFragment.class.getName();

    public static final String CLASS_SEARCH_LIST_FRAGMENT = SearchListFragment3.class.getName();
    public static final String CLASS_SEARCH_GROUPED_FRAGMENT = SearchGroupedListFragment3.class.getName();
    public static final String CLASS_DEBUG_INFO_FRAGMENT = DebugInfoFragment2.class.getName();

    public static final String CLASS_SEARCH_FAVORITES_ACTIVITY = SearchFavoritesActivity.class.getName();

    public static final String CLASS_MAIN_CONTAINER_ACTIVITY = MainContainerActivity.class.getName();
    public static final String CLASS_MEETME_MAIN_ACTIVITY = MeetMeMainActivity.class.getName();
    public static final String CLASS_MEETME_USERNAME_ACTIVITY = MeetMeUsernameActivity.class.getName();


    public static final String CLASS_ELEVATOR_TRANSITION_FRAGMENT = ElevatorTransitionFragment.class.getName();

    public static final String CLASS_LANDMARK_REPORT_ACTIVITY = LandmarkReportActivity.class.getName();
    public static final String CLASS_WEB_VIEW_ACTIVITY = WebViewActivity.class.getName();

    /**
     * Protected so subclasses can read or edit entries directly; as a HashMap, a later put with
     * the same key replaces the earlier class, and iteration order carries no meaning.
     */
    protected Map<String, Class<?>> classMap;

    // CONSTRUCTOR

    BaseClassFactory() {
        // The constructor is package-private, so only classes in this package can extend the
        // factory; the map must exist before the put calls that fill it.
        classMap = new HashMap<>();

        // MAIN ACTIVITIES
        put(CLASS_WALKTHROUGH_ACTIVITY);
        // Registration order has no effect since every key is distinct; a class that fails to load
        // only prints a stack trace and leaves its key unmapped.
        put(CLASS_LAUNCHER_ACTIVITY);
        put(CLASS_START_PERMISSIONS_ACTIVITY);
        put(CLASS_CAMPUS_SELECTION_ACTIVITY);
        put(CLASS_MAIN_DRAWER_ACTIVITY);
        put(CLASS_PARKING_PLANNER_ACTIVITY);
        put(CLASS_SEARCH_ACTIVITY);
        put(CLASS_PLACE_PROFILE_ACTIVITY);
        put(CLASS_STAFF_PROFILE_ACTIVITY);
        put(CLASS_PARKING_PLACE_PROFILE_ACTIVITY);
        put(CLASS_MEETME_PROFILE_ACTIVITY);
        put(CLASS_MAP_ROUTE_ACTIVITY);
        put(CLASS_MAP_BROWSE_ACTIVITY);
        put(CLASS_EDIT_ROUTE_ACTIVITY);
        put(CLASS_REPORT_ISSUE_ACTIVITY);
        put(CLASS_SAVE_MY_CAR_ACTIVITY);
        put(CLASS_SAVE_MY_CAR_MANUAL_ACTIVITY);
        // RouteBuilder is registered like the screens, so build(CLASS_ROUTE_BUILDER) gives a new
        // RouteBuilder when it has an accessible no-argument constructor.
        put(CLASS_ROUTE_BUILDER);

        // MAIN FRAGMENTS
        put(CLASS_MAIN_INSIDE_MAP_FRAGMENT);
        put(CLASS_MAIN_DIRECTORY_FRAGMENT);
        put(CLASS_MAIN_WEB_VIEW_FRAGMENT);
        put(CLASS_MAIN_CAMPUS_LOCATION_FRAGMENT);
        put(CLASS_MAIN_SETTINGS_FRAGMENT);

        // OVERLAY FRAGMENTS
        put(CLASS_REPORT_ISSUE_TYPE_FRAGMENT);
        put(CLASS_REPORT_ISSUE_DESCRIPTION_FRAGMENT);

        // SEARCH FRAGMENTS
        put(CLASS_SEARCH_LIST_FRAGMENT);
        put(CLASS_SEARCH_GROUPED_FRAGMENT);

        // OTHER FRAGMENTS
        put(CLASS_DEBUG_INFO_FRAGMENT);

        // MODERN UI ACTIVITIES
        put(CLASS_SEARCH_FAVORITES_ACTIVITY);
        put(CLASS_MEETME_MAIN_ACTIVITY);
        put(CLASS_MEETME_USERNAME_ACTIVITY);

        // MAIN ACTIVITIES
        put(CLASS_MAIN_CONTAINER_ACTIVITY);

        // INTERSTITIAL FRAGMENTS
        put(CLASS_ELEVATOR_TRANSITION_FRAGMENT);

        // LANDMARK REPORT
        put(CLASS_LANDMARK_REPORT_ACTIVITY);
        // The last default registration; a subclass constructor runs after this one and can
        // overwrite any entry.
        put(CLASS_WEB_VIEW_ACTIVITY);
    }

    // GENERAL CONSTRUCTORS

    public BaseAppHelper buildAppHelper() {
        // App calls this only when no helper was passed to its constructor; a subclass can
        // override it to return a different BaseAppHelper.
        return new AppHelper();
    }

    public UiConfig buildUiConfig() {
        // App calls this once during initialization and keeps the result for App.ui().
        return new UiConfig();
    }

    public DbHelper buildDbHelper(Context context, String dbName) {
        // App passes the Application and the name medinav3-query.db; overriding this lets a
        // subclass supply a different DbHelper.
        return new DbHelper(context, dbName);
    }

    // HELPERS

    public Object build(String className) {

        // For example, build(CLASS_SEARCH_LIST_FRAGMENT) finds SearchListFragment3 in the map and
        // returns a new instance typed as Object, which the caller must cast.
        Class<?> classReference = classMap.get(className);
        try {
            if (classReference != null) {
                // Class.newInstance needs an accessible no-argument constructor; an abstract class
                // or a missing constructor raises InstantiationException, a non-public one
                // IllegalAccessException, and both are only printed.
                return classReference.newInstance();
            } else {
                // An unregistered key, or one whose class failed to load in the constructor, is
                // logged and falls through to the null return.
                Log.e(BaseClassFactory.class.getSimpleName(), "Unable to find class: " + className);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        // Null covers every failure, unknown key or instantiation error alike, so callers must
        // check for it.
        return null;
    }

    public Class<?> get(String className) {
        // Unlike build, an unknown key returns null without logging.
        return classMap.get(className);
    }

    public Class<?> put(String className) {
        try {
            // The one-argument Class.forName also initializes the class, running its static
            // initializers while the factory is being constructed.
            Class<?> classReference = Class.forName(className);
            classMap.put(className, classReference);
            return classReference;
        } catch (ClassNotFoundException e) {
            // Nothing is stored on failure, so get and build treat the key as unregistered.
            e.printStackTrace();
            return null;
        }
    }

    public Class<?> put(String className, Class<?> classReference) {
        // No check ties the key to the class, so a subclass calling put(CLASS_LAUNCHER_ACTIVITY,
        // X.class) makes build and App's fallback crash relaunch use X instead of
        // LauncherActivity3.
        classMap.put(className, classReference);
        return classReference;
    }

}
