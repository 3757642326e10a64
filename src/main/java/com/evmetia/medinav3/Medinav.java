/*
 * Static entry point that connects a host application to the wayfinding SDK and opens its screens.
 * init builds the shared App object, then picks a set of feature flags keyed on the SDK API key
 * and writes them into App.config() and CoreKit.config(). showMap, showDirectory and searchStaff
 * launch activities resolved through App.factory(), choosing the map by testing the device
 * location against venue geofences. openLink runs a content sync first, driven by SyncManager2
 * callbacks that drive a shared progress dialog, and then hands the link to the deep-link handler.
 * All state sits in static fields, so every caller and activity shares it.
 */
package com.evmetia.medinav3;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.evmetia.medinav3.launch.DeepLinkHandler;
import com.evmetia.medinav3.ui.config.UiConfigMap;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.analytics.AnalyticsKit;
import com.evmetia.sdk.analytics.enums.AnalyticsEventType;
import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.GeoHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.location.manager.LocationProvider;
import com.evmetia.sdk.map.MapKit;
import com.evmetia.sdk.sync.DownloadListener;
import com.evmetia.sdk.sync.SyncManager2;
import com.evmetia.sdk.sync.SyncObject;
import com.evmetia.sdk.sync.UpdateEventListener;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Medinav {
    private static final String TAG = Medinav.class.getSimpleName();
    /**
     * Set by init; isMapReady and isMapDownloading read null here as "not yet initialized" and
     * return false.
     */
    private static App app;
    /**
     * Progress is on a 0–100 scale: 10 once an automatic or prompted update is announced, then the
     * download fills the band from 20 up to 100.
     */
    private static final int PROGRESS_SYNC_INITIALIZED = 10;
    private static final int PROGRESS_SYNC_CHECK_FOR_UPDATE = 20;
    /**
     * Scales raw download progress into the 80-point band above PROGRESS_SYNC_CHECK_FOR_UPDATE, so
     * 20 + 0.8 × 100 lands exactly on PROGRESS_SYNC_DONE.
     */
    private static final double PROGRESS_SYNC_PERCENTAGE = 0.8;
    private static final int PROGRESS_SYNC_DONE = 100;
    /**
     * Created lazily on the UI thread by cxtSyncUpdateProgress and set back to null by cxtSyncEnd,
     * so each sync run gets a fresh dialog.
     */
    private static ProgressDialog progressDialog;
    /**
     * Replaced on every cxtSyncStart call; the download callbacks read this field, not a local
     * copy, so they see the most recent manager.
     */
    private static SyncManager2 mSyncManager;
    /**
     * Passed to SyncManager2.setRootUrl on every sync; only the last API-key branch in
     * onClientInit changes it from the empty default.
     */
    private static String syncRootUrl = "";

    /**
     * Becomes true only after a successful sync, after which openLink skips syncing; a failed or
     * canceled sync leaves it false, so the next openLink syncs again.
     */
    private static boolean syncDone = false;
    private static AppDeepLinkHandler appDeepLinkHandler;

    public static void init(Application application) {
        init(application, null);
    }

    /**
     * App must be built before onClientInit runs, because every client branch writes through
     * App.config(); a null helper selects the single-argument App constructor.
     */
    public static void init(Application application, BaseAppHelper appHelper) {
        Log.e(EvmetiaSdk.TAG, "init-1");
        if (appHelper != null) {
            app = new App(application, appHelper);
        } else {
            app = new App(application);
        }

        Log.e(EvmetiaSdk.TAG, "init-2");

        onClientInit();
        Log.e(EvmetiaSdk.TAG, "init-3");
    }

    private static void onClientInit() {
        // A null or empty key skips all client configuration. A key that matches none of the
        // branches gets only the FAQ address set below.
        String sdkApiKey = EvmetiaSdk.getInstance().getSdkApiKey();
        if (!TextUtils.isEmpty(sdkApiKey)) {
            // Set before the branch so every recognised key starts from this address; one branch
            // overwrites it with its own.
            BaseConstants.TEMP_URL_FAQ = "https://faq.example/faqs/generator?vendor=8";
            // Keys are compared ignoring case, and the first matching branch wins, so each key
            // applies exactly one flag set.
            if (sdkApiKey.equalsIgnoreCase("SDK_API_KEY_PLACEHOLDER_1")) {
                onClientInitNW();
            } else if (sdkApiKey.equalsIgnoreCase("SDK_API_KEY_PLACEHOLDER_2")) {
                onClientInitRUMC();
            } else if (sdkApiKey.equalsIgnoreCase("SDK_API_KEY_PLACEHOLDER_3")) {
                onClientInitMASH();
            } else if (sdkApiKey.equalsIgnoreCase("SDK_API_KEY_PLACEHOLDER_4")) {
                onClientInitMSK();
            } else if (sdkApiKey.equalsIgnoreCase("SDK_API_KEY_PLACEHOLDER_5")) {
                onClientInitUCI();
            } else if (sdkApiKey.equalsIgnoreCase("SDK_API_KEY_PLACEHOLDER_6")) {
                onClientInitAlaska();
            } else if (sdkApiKey.equalsIgnoreCase("SDK_API_KEY_PLACEHOLDER_7")) {
                onClientInitNYP();
            } else if (sdkApiKey.equalsIgnoreCase("SDK_API_KEY_PLACEHOLDER_8")) {
                onClientInitRoyalVictoria();
            } else if (sdkApiKey.equalsIgnoreCase("SDK_API_KEY_PLACEHOLDER_9")) {
                onClientInitJewish();
            } else if (sdkApiKey.equalsIgnoreCase("SDK_API_KEY_PLACEHOLDER_10")) {
                onClientInitDevelopment();
            } else if (sdkApiKey.equalsIgnoreCase("SDK_API_KEY_PLACEHOLDER_11")) {
                onClientInitHSS();
                // Only this branch sets a non-empty sync root, and it does so after the flags are
                // written; cxtSyncStart reads it when a sync later starts.
                syncRootUrl = "https://sync.example/api/aws";
            }
        }
    }

    /**
     * Each onClientInit… method puts the SDK route style into CoreKit.config() and app feature
     * flags into App.config(); a later put of the same key replaces the earlier value.
     */
    private static void onClientInitNW() {
        CoreKit.config().put("VG_ROUTE_STYLE", 3);
        App.config().put("CONFIG_SDK_LIBRARY_APP", true);
        App.config().put("CONFIG_HAS_PRIVACY_POLICY", false);
        App.config().put("CONFIG_PARKING_PLANNER_ENABLED", true);
        App.config().put("CONFIG_ENABLE_ROUTE_END_SURVEY", false);
        App.config().put("wheelchair_access_enabled", false);
        App.config().put("CONFIG_ENABLE_SETTINGS_SURVEYS", false);
        App.config().put("CONFIG_ALLOW_CHANGE_ROUTE_RANKING", true);
        App.config().put("disable_share_route", true);
        App.config().put("CONFIG_ALLOW_CHANGE_ROUTE_RANKING", true);
    }

    /**
     * Unlike the shared default, this set enables the route-end survey, pavilions and the
     * registration waypoint, turns off issue reporting, and replaces the FAQ address.
     */
    private static void onClientInitRUMC() {
        CoreKit.config().put("VG_ROUTE_STYLE", 2);
        App.config().put("CONFIG_SDK_LIBRARY_APP", true);
        App.config().put("CONFIG_HAS_PRIVACY_POLICY", false);
        App.config().put("CONFIG_PARKING_PLANNER_ENABLED", true);
        App.config().put("CONFIG_ENABLE_ROUTE_END_SURVEY", true);
        App.config().put("wheelchair_access_enabled", false);
        App.config().put("using_pavilions", true);
        App.config().put("CONFIG_ENABLE_SETTINGS_SURVEYS", false);
        App.config().put("disable_share_route", true);
        App.config().put("registration_waypoint_enabled", true);
        App.config().put("CONFIG_ENABLE_REPORT_ISSUES", false);
        BaseConstants.TEMP_URL_FAQ = "https://faq.example/faqs/generator?vendor=46";
    }

    private static void onClientInitMASH() {
        App.config().put("CONFIG_SDK_LIBRARY_APP", true);
        App.config().put("CONFIG_HAS_PRIVACY_POLICY", false);
        App.config().put("CONFIG_PARKING_PLANNER_ENABLED", true);
        App.config().put("CONFIG_ENABLE_ROUTE_END_SURVEY", false);
        App.config().put("wheelchair_access_enabled", false);
        App.config().put("CONFIG_ENABLE_SETTINGS_SURVEYS", false);
        App.config().put("disable_share_route", true);
    }

    private static void onClientInitMSK() {
        App.config().put("CONFIG_SDK_LIBRARY_APP", true);
        App.config().put("CONFIG_HAS_PRIVACY_POLICY", true);
        App.config().put("CONFIG_ALLOW_CHANGE_ROUTE_RANKING", true);
        App.config().put("CONFIG_ENABLE_FIREBASE_QUERIES", true);
        App.config().put("registration_waypoint_enabled", true);
        App.config().put("CONFIG_PARKING_PLANNER_ENABLED", true);
        App.config().put("CONFIG_ENABLE_OPTION_FAVORITES", true);
        App.config().put("using_pavilions", true);
        App.config().put("disable_share_route", true);
    }

    /**
     * Besides the common flags, stores a default camera for the map layer as an array of entries,
     * each an Object[] of an integer, a label string and a CameraViewpoint.
     */
    private static void onClientInitDefault() {
        CoreKit.config().put("VG_ROUTE_STYLE", 2);
        App.config().put("CONFIG_SDK_LIBRARY_APP", true);
        App.config().put("CONFIG_HAS_PRIVACY_POLICY", false);
        App.config().put("CONFIG_PARKING_PLANNER_ENABLED", true);
        App.config().put("CONFIG_ENABLE_ROUTE_END_SURVEY", false);
        App.config().put("wheelchair_access_enabled", false);
        App.config().put("CONFIG_ENABLE_SETTINGS_SURVEYS", false);
        App.config().put("disable_share_route", true);

        UiConfigMap.CameraViewpoint cameraViewpoint = new UiConfigMap.CameraViewpoint(165.99, 89.36, 151.0, -60.0, 250.77);
        // One entry here, so map_default_layer_camera holds a one-element array whose single
        // element is itself a three-element array.
        Object[] camerasObject = new Object[]{new Object[]{999, "outside", cameraViewpoint}};
        App.config().put("map_default_layer_camera", camerasObject);
    }

    private static void onClientInitUCI() {
        CoreKit.config().put("VG_ROUTE_STYLE", 2);
        App.config().put("CONFIG_SDK_LIBRARY_APP", true);
        App.config().put("CONFIG_HAS_PRIVACY_POLICY", false);
        App.config().put("CONFIG_PARKING_PLANNER_ENABLED", true);
        App.config().put("CONFIG_ENABLE_ROUTE_END_SURVEY", true);
        App.config().put("wheelchair_access_enabled", true);
        App.config().put("CONFIG_ENABLE_SETTINGS_SURVEYS", false);
        App.config().put("disable_share_route", true);
        App.config().put("CONFIG_ENABLE_STAFF_GLOBAL_SEARCH", false);
    }

    private static void onClientInitAlaska() {
        CoreKit.config().put("VG_ROUTE_STYLE", 2);
        App.config().put("CONFIG_SDK_LIBRARY_APP", true);
        App.config().put("CONFIG_HAS_PRIVACY_POLICY", false);
        App.config().put("CONFIG_PARKING_PLANNER_ENABLED", true);
        App.config().put("CONFIG_ENABLE_ROUTE_END_SURVEY", true);
        App.config().put("wheelchair_access_enabled", true);
        App.config().put("CONFIG_ENABLE_SETTINGS_SURVEYS", false);
        App.config().put("CONFIG_ENABLE_OPTION_FAVORITES", true);
        App.config().put("disable_share_route", true);
    }

    private static void onClientInitNYP() {
        CoreKit.config().put("VG_ROUTE_STYLE", 2);
        App.config().put("CONFIG_SDK_LIBRARY_APP", true);
        App.config().put("CONFIG_HAS_PRIVACY_POLICY", false);
        App.config().put("CONFIG_PARKING_PLANNER_ENABLED", true);
        App.config().put("CONFIG_ENABLE_ROUTE_END_SURVEY", true);
        App.config().put("wheelchair_access_enabled", true);
        App.config().put("CONFIG_ENABLE_SETTINGS_SURVEYS", false);
        App.config().put("disable_share_route", true);
    }

    private static void onClientInitRoyalVictoria() {
        CoreKit.config().put("VG_ROUTE_STYLE", 2);
        App.config().put("CONFIG_SDK_LIBRARY_APP", true);
        App.config().put("CONFIG_HAS_PRIVACY_POLICY", true);
        App.config().put("CONFIG_PARKING_PLANNER_ENABLED", true);
        App.config().put("CONFIG_ENABLE_ROUTE_END_SURVEY", false);
        App.config().put("wheelchair_access_enabled", false);
        App.config().put("CONFIG_ENABLE_SETTINGS_PERMISSIONS", true);
        App.config().put("CONFIG_ENABLE_SETTINGS_SURVEYS", false);
        App.config().put("disable_share_route", true);
        App.config().put("CONFIG_ENABLE_OPTION_FAVORITES", true);
        App.config().put("CONFIG_COVID_19_INFO", true);
    }

    private static void onClientInitJewish() {
        CoreKit.config().put("VG_ROUTE_STYLE", 2);
        App.config().put("CONFIG_SDK_LIBRARY_APP", true);
        App.config().put("CONFIG_HAS_PRIVACY_POLICY", false);
        App.config().put("CONFIG_PARKING_PLANNER_ENABLED", true);
        App.config().put("CONFIG_ENABLE_ROUTE_END_SURVEY", true);
        App.config().put("wheelchair_access_enabled", true);
        App.config().put("CONFIG_ENABLE_SETTINGS_SURVEYS", false);
        App.config().put("disable_share_route", true);
    }

    private static void onClientInitDevelopment() {
        CoreKit.config().put("VG_ROUTE_STYLE", 2);
        App.config().put("CONFIG_SDK_LIBRARY_APP", true);
        App.config().put("CONFIG_HAS_PRIVACY_POLICY", false);
        App.config().put("CONFIG_PARKING_PLANNER_ENABLED", true);
        App.config().put("CONFIG_ENABLE_ROUTE_END_SURVEY", false);
        App.config().put("wheelchair_access_enabled", false);
        App.config().put("CONFIG_ENABLE_SETTINGS_SURVEYS", false);
        App.config().put("disable_share_route", true);
        App.config().put("using_pavilions", true);
        App.config().put("registration_waypoint_enabled", true);
        App.config().put("CONFIG_COVID_19_INFO", true);
    }

    private static void onClientInitHSS() {
        CoreKit.config().put("VG_ROUTE_STYLE", 2);
        App.config().put("CONFIG_SDK_LIBRARY_APP", true);
        App.config().put("CONFIG_HAS_PRIVACY_POLICY", true);
        App.config().put("CONFIG_PARKING_PLANNER_ENABLED", true);
        App.config().put("CONFIG_ENABLE_ROUTE_END_SURVEY", false);
        App.config().put("wheelchair_access_enabled", false);
        App.config().put("CONFIG_ENABLE_SETTINGS_PERMISSIONS", true);
        App.config().put("CONFIG_ENABLE_SETTINGS_SURVEYS", false);
        App.config().put("disable_share_route", true);
        App.config().put("CONFIG_ENABLE_OPTION_FAVORITES", true);
        App.config().put("CONFIG_COVID_19_INFO", true);
    }

    /**
     * Returns the first venue, in the order MapDao.getVenues gives them, whose geofence contains
     * the last known location, or null when none matches.
     */
    private static Venue getCurrentVenue() {
        LocationProvider locationProvider = LocationKit.getLocationProvider();
        Venue foundVenue = (Venue) null;
        if (locationProvider != null) {
            // Prefers the provider's last location inside a venue and falls back to the Android
            // location provider when that is null.
            LocationCoordinate locationCoordinate = LocationKit.getLocationProvider().getLastInsideLocation();
            if (locationCoordinate == null) {
                locationCoordinate = LocationUtils.getLastLocationFromAndroidProvider();
            }

            MapDao mapDao = new MapDao();
            // Venue lookup runs only when map data is already available locally; otherwise the
            // result stays null and callers fall back to campus selection.
            if (mapDao.isMapDataAvailable(App.get())) {
                try {
                    List<Venue> availableVenues = mapDao.getVenues();
                    for (Venue venue : availableVenues) {
                        List<LocationCoordinate> geofence = venue.getGeofence();
                        // Venues without a geofence are skipped rather than matched.
                        if (geofence != null) {
                            // The single geofence is wrapped as a one-element area list to fit the
                            // GeoHelper signature; a point inside it ends the loop at that venue.
                            if (GeoHelper.isLocationInsideAreaList(locationCoordinate.getLatitude(), locationCoordinate.getLongitude(), Collections.singletonList(geofence))) {
                                foundVenue = venue;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }

        if (foundVenue == null) {
            Log.d(EvmetiaSdk.TAG, "Unable to detect user in any venue");
        } else {
            Log.d(EvmetiaSdk.TAG, "User detected in venue: " + foundVenue.toString());
        }
        return foundVenue;
    }

    public static void loadMap() {
        loadMap(MapKit.getDefaultMapId());
    }

    /**
     * The local UI is initialised and the selected map id stored before the map load starts, so
     * anything the load triggers sees the new selection.
     */
    public static void loadMap(int mapId) {
        App.ui().initLocalUi();
        App.helper().setSelectedMapId(mapId);
        MapKit.loadMap(App.get(), mapId);
    }

    public static boolean isMapReady() {
        return isMapReady(MapKit.getDefaultMapId());
    }

    /**
     * Ready requires both the SDK being ready and the given map being ready; before init it logs
     * and returns false instead of touching the SDK.
     */
    public static boolean isMapReady(int mapId) {
        if (app == null) {
            Log.e(EvmetiaSdk.TAG, "isMapReady: Medinav SDK is not yet fully initialized");
            return false;
        }
        return EvmetiaSdk.getInstance().isReady() && MapKit.isAnyMapReady(mapId);
    }

    public static boolean isMapDownloading() {
        return isMapDownloading(MapKit.getDefaultMapId());
    }

    public static boolean isMapDownloading(int mapId) {
        if (app == null) {
            Log.e(EvmetiaSdk.TAG, "isMapDownloading: Medinav SDK is not yet fully initialized");
            return false;
        }
        // Before init this returns false like isMapReady, so a false result alone does not show
        // that no download is running.
        return EvmetiaSdk.getInstance().isReady() && MapKit.isDownloadingInBackground(mapId);
    }

    /**
     * Opens the search screen listing all providers.
     *
     * @param activity Activity to be used when starting the SearchActivity
     */
    public static void searchStaff(Activity activity) {
        Intent intent = new Intent(activity, App.factory().get(BaseClassFactory.CLASS_SEARCH_ACTIVITY));
        intent.putExtra("nearestMe", false);
        intent.putExtra("category_name", "Providers");
        intent.putExtra("category_query", "select_all_doctors");
        intent.putExtra("staffSearch", true);
        intent.putExtra("queryKey", "select_all_doctors");

        // A non-empty override list replaces the named query: queryKey is removed and the
        // categories go in as placeTypes instead.
        List<PlaceLocationType> categoriesForQuery = App.helper().getOverrideCategoriesForQuery("select_all_doctors");
        if (categoriesForQuery != null && !categoriesForQuery.isEmpty()) {
            intent.removeExtra("queryKey");
            // The cast needs the list's runtime class to be Serializable; putExtra otherwise fails
            // with a ClassCastException at this line.
            intent.putExtra("placeTypes", (Serializable) categoriesForQuery);
        }

        activity.startActivity(intent);
    }

    /**
     * Shows the map of the application using the default map id.
     *
     * @param activity Current activity
     */
    private static void showMap_Franciscos(Activity activity) {
        int defaultMapId = MapKit.getDefaultMapId();
        App.helper().setSelectedMapId(defaultMapId);
        MapInfo mapInfo = MapKit.getMapInfoForId(defaultMapId);
        if (mapInfo != null)
            AnalyticsKit.APP_CLIENT_ID = mapInfo.getAnalyticsId();

        App.ui().initLocalUi();

        Intent intent = new Intent(activity, App.factory().get(BaseClassFactory.CLASS_MAIN_DRAWER_ACTIVITY));
        intent.putExtra("initialTarget", "didPressMap");
        activity.startActivity(intent);
    }

    /**
     * Returns true only when a sync has already succeeded and the link was handled; otherwise it
     * starts a sync and returns false at once, handling the link later.
     */
    public static boolean openLink(final Activity activity, final String deepLink) {
        if (syncDone) {
            return openLinkFinal(activity, deepLink);
        }

        // The sync is started from a single worker thread; shutdown lets that one submitted task
        // finish and then lets the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SyncEventListener syncEventListener = new SyncEventListener() {
                    @Override
                    public void onSyncFinished(boolean success) {
                        if (success) {
                            syncDone = true;
                        }

                        // The link is opened whether or not the sync succeeded; success only
                        // decides whether later calls may skip syncing.
                        openLinkFinal(activity, deepLink);
                    }
                };
                cxtSyncStart(activity, syncEventListener);
            }
        });
        executor.shutdown();

        return false;
    }

    /**
     * Returns true whenever parsing and handling raise no exception, even when parseUri yields
     * null and nothing is opened; any exception gives false.
     */
    private static boolean openLinkFinal(Activity activity, String deepLink) {
        try {
            Uri uri = Uri.parse(deepLink);

            DeepLinkHandler.Request bunit = App.helper().getDeepLinkHandler().parseUri(uri);
            if (bunit != null)
                App.helper().getDeepLinkHandler().handleDeepLink(activity, bunit, false);

            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * With no detected venue the user picks a campus and is then sent to the map; otherwise the
     * venue's map is selected, analytics re-pointed, the UI initialised and the map screen opened.
     */
    public static void showMap(Activity activity) {
        Venue currentVenue = getCurrentVenue();
        if (currentVenue == null) {
            Intent intent = new Intent(activity, App.factory().get(BaseClassFactory.CLASS_CAMPUS_SELECTION_ACTIVITY));
            intent.putExtra("startedFromLauncherScreen", true);
            intent.putExtra("initialTarget", "didPressMap");
            activity.startActivity(intent);
        } else {
            App.helper().setSelectedMapId(currentVenue.getMapID());
            MapInfo mapInfo = MapKit.getMapInfoForId(currentVenue.getMapID());
            if (mapInfo != null)
                AnalyticsKit.APP_CLIENT_ID = mapInfo.getAnalyticsId();

            App.ui().initLocalUi();
            Intent intent = new Intent(activity, App.factory().get(BaseClassFactory.CLASS_MAIN_DRAWER_ACTIVITY));
            intent.putExtra("initialTarget", "didPressMap");
            activity.startActivity(intent);
        }
    }

    /**
     * Same flow as showMap, differing only in the initialTarget extra passed to each activity.
     */
    public static void showDirectory(Activity activity) {
        Venue currentVenue = getCurrentVenue();
        if (currentVenue == null) {
            Intent intent = new Intent(activity, App.factory().get(BaseClassFactory.CLASS_CAMPUS_SELECTION_ACTIVITY));
            intent.putExtra("startedFromLauncherScreen", true);
            intent.putExtra("initialTarget", "didPressDirectory");
            activity.startActivity(intent);
        } else {
            App.helper().setSelectedMapId(currentVenue.getMapID());
            MapInfo mapInfo = MapKit.getMapInfoForId(currentVenue.getMapID());
            if (mapInfo != null)
                AnalyticsKit.APP_CLIENT_ID = mapInfo.getAnalyticsId();

            App.ui().initLocalUi();
            Intent intent = new Intent(activity, App.factory().get(BaseClassFactory.CLASS_MAIN_DRAWER_ACTIVITY));
            intent.putExtra("initialTarget", "didPressDirectory");
            activity.startActivity(intent);
        }
    }

    /**
     * Does nothing when the venue's map is already selected. Otherwise it selects the map, points
     * analytics at it, loads it, initialises the UI and logs an app-open event, in that order.
     */
    private void loadVenue(Venue venue) {
        if (venue.getMapID() != App.helper().getSelectedMapId()) {
            App.helper().setSelectedMapId(venue.getMapID());
            MapInfo mapInfo = MapKit.getMapInfoForId(venue.getMapID());
            if (mapInfo != null)
                AnalyticsKit.APP_CLIENT_ID = mapInfo.getAnalyticsId();
            MapKit.loadMap(App.get(), venue.getMapID());
            App.ui().initLocalUi();
            AnalyticsKit.logEvent(AnalyticsEventType.OpenApp);
        }
    }

    /**
     * Dispatches on the value's runtime type to the matching typed put. Other types, and null,
     * where every instanceof test fails, go to the Object overload.
     */
    public static void setConfigValue(String name, Object value) {
        if (value instanceof Boolean) {
            CoreKit.config().put(name, (Boolean) value);
        } else if (value instanceof Integer) {
            CoreKit.config().put(name, (Integer) value);
        } else if (value instanceof Double) {
            CoreKit.config().put(name, (Double) value);
        } else if (value instanceof String) {
            CoreKit.config().put(name, (String) value);
        } else if (value instanceof Long) {
            CoreKit.config().put(name, (Long) value);
        } else {
            CoreKit.config().put(name, value);
        }
    }

    public static Object getConfigValue(String name) {
        return CoreKit.config().getObject(name);
    }

    /**
     * A key stored with a null value and a missing key both return defaultValue.
     */
    public static Object getConfigValue(String name, Object defaultValue) {
        Object obj = CoreKit.config().getObject(name);
        return obj != null ? obj : defaultValue;
    }

    /**
     * Kept in a static field and returned by the getter unchanged; the getter gives null until a
     * handler is set.
     */
    public static void setAppDeepLinkHandler(final AppDeepLinkHandler appDeepLinkHandler) {
        Medinav.appDeepLinkHandler = appDeepLinkHandler;
    }

    public static AppDeepLinkHandler getAppDeepLinkHandler() {
        return appDeepLinkHandler;
    }

    public interface AppDeepLinkHandler {
        void handleLink(Activity activity, String uri, String unparsedUri);
    }

    /**
     * Builds the download and update callbacks, then creates a new SyncManager2 with the SDK key
     * and environment and starts it with the update method set to Auto.
     */
    private static void cxtSyncStart(final Activity activity, SyncEventListener syncEventListener) {
        DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onDownloadProgress(double progress) {
                // Example: a raw progress of 50.0 becomes (int)(50.0 × 0.8) + 20 = 60 on the
                // dialog, and 100.0 becomes 100.
                cxtSyncUpdateProgress(activity, (int) (progress * PROGRESS_SYNC_PERCENTAGE) + PROGRESS_SYNC_CHECK_FOR_UPDATE);
            }

            @Override
            public void onDownloadStarted(List<SyncObject> objects) {
                long totalFileSize = mSyncManager.getTotalFileSize(objects);
                // Integer division truncates, so 2,048,000 bytes logs as 2000 KB and anything
                // under 1024 bytes logs as 0 KB.
                Log.d(TAG, "Download started: " + objects.size() + " files (" + (totalFileSize / 1024) + " KB)");

                // If a Firebase file has updated then reset the local UI so that it is forced to reload
                for (SyncObject object : objects) {
                    if (object.isFirebaseFile()) {
                        Log.d(TAG, "Resetting local UI");
                        App.ui().resetLocalUi();
                        break;
                    }
                }
            }

            @Override
            public void onDownloadFinished(List<SyncObject> objects) {
                cxtSyncEnd(activity, true, syncEventListener);
            }

            @Override
            public void onDownloadFail(List<SyncObject> objects) {
                // The error dialog must be built on the UI thread; pressing its OK button ends the
                // sync as failed, which still opens the pending link.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSyncErrorDialog(activity, syncEventListener);
                    }
                });
            }

            @Override
            public void onDownloadCanceled() {
                cxtSyncEnd(activity, false, syncEventListener);
            }
        };

        UpdateEventListener updateListener = new UpdateEventListener() {
            @Override
            public void onUpdateMethodNone(List<SyncObject> filesToSync, DownloadListener downloadListener) {
                cxtSyncEnd(activity, true, syncEventListener);
            }

            @Override
            public void onUpdateMethodAuto(List<SyncObject> filesToSync, DownloadListener downloadListener) {
                cxtSyncUpdateProgress(activity, PROGRESS_SYNC_INITIALIZED);
            }

            @Override
            public void onUpdateMethodAsk(final List<SyncObject> filesToSync, final DownloadListener downloadListener) {
                cxtSyncUpdateProgress(activity, PROGRESS_SYNC_INITIALIZED);
                // Ask the user if the download should start
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.dialog_sync_new_data_available));
                builder.setMessage(activity.getString(R.string.dialog_sync_new_data_available_question));

                builder.setPositiveButton(activity.getString(R.string.update), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String syncDir = activity.getFilesDir() + "/synced";
                        mSyncManager.download(activity, filesToSync, syncDir, downloadListener);
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(activity.getString(R.string.not_now), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showSyncErrorDialog(activity, syncEventListener);
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        };

        mSyncManager = new SyncManager2(activity.getApplicationContext(), EvmetiaSdk.getInstance().getSdkApiKey(), EvmetiaSdk.getInstance().getEnvironment());
        SyncManager2.UpdateMethod mUpdateMethod = SyncManager2.UpdateMethod.Auto;

        mSyncManager.setUpdateMethod(mUpdateMethod);
        mSyncManager.setRootUrl(syncRootUrl);
        // The manager reports back through updateListener first; downloadListener then receives
        // progress and the finish, fail or cancel outcome.
        mSyncManager.start(downloadListener, updateListener);
    }

    /**
     * Finishing order: push the dialog to 100 and dismiss it, clear the field on the UI thread so
     * the next sync creates a new dialog, reinitialise the local UI, then notify the listener.
     */
    private static void cxtSyncEnd(Activity activity, boolean success, SyncEventListener syncEventListener) {
        if (progressDialog != null && progressDialog.isShowing()) {
            // The 100% update is posted to the UI thread and runs after this check, so it may
            // reach a dialog that has already been dismissed.
            cxtSyncUpdateProgress(activity, PROGRESS_SYNC_DONE);
            progressDialog.dismiss();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = null;
            }
        });
        App.ui().initLocalUi();
        if (syncEventListener != null) {
            syncEventListener.onSyncFinished(success);
        }
    }

    /**
     * Each update is posted to the UI thread; the first one in a sync creates and shows the
     * dialog, and later ones only move its bar.
     */
    private static void cxtSyncUpdateProgress(final Activity activity, final int progress) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created lazily on the first progress update and kept in a static
                // field until the sync ends, so updates within one sync reuse the same instance.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage(activity.getString(R.string.preparing_wayfinding_experience));
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCanceledOnTouchOutside(false);
                    // Back can cancel the dialog, though touching outside it cannot; nothing here
                    // ends the sync when that happens.
                    progressDialog.setCancelable(true);
                    // A null format hides the numeric "x/100" label and leaves only the bar and
                    // percentage.
                    progressDialog.setProgressNumberFormat(null);
                    progressDialog.setMax(PROGRESS_SYNC_DONE);
                    progressDialog.show();
                }
                progressDialog.setProgress(progress);
            }
        });
    }

    /**
     * Has a single OK button, which dismisses the dialog and then ends the sync as failed, so the
     * pending link still gets opened.
     */
    private static void showSyncErrorDialog(final Activity activity, final SyncEventListener syncEventListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.dialog_sync_failed_title));
        builder.setMessage(activity.getString(R.string.dialog_sync_error_message));
        builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cxtSyncEnd(activity, false, syncEventListener);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Receives the sync outcome once cxtSyncEnd has dismissed the dialog and reinitialised the UI;
     * openLink uses it to record success and open the link.
     */
    private interface SyncEventListener {
        public void onSyncFinished(boolean success);
    }
}
