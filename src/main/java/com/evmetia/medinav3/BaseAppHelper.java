/*
 * Central app-wide helper that holds session state: the selected map id, a default parking place,
 * debug mode, and flags for a shown emergency alert and a car saved this session. It links that
 * state to App.config(), the map and staff SQLite databases and LocationKit. Changing the selected
 * map calls restartLocationTracking, which swaps location keys in CoreKit config and schedules a
 * delayed startLocationProviderTracking on the main looper. Named SQL queries are resolved by key,
 * from either App.ui() query config or the local queries table, and then run through MapDao or
 * StaffDao to build places, addresses or URLs. Venue config JSON supplies URLs, zone and emergency
 * alerts, wheelchair defaults and camera viewpoints, which are cached in App.config().
 */
package com.evmetia.medinav3;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evmetia.medinav3.data.DbQuery;
import com.evmetia.medinav3.data.config.FloorConfig;
import com.evmetia.medinav3.data.config.VenueConfig;
import com.evmetia.medinav3.data.model.CustomAlert;
import com.evmetia.medinav3.data.staff.dao.StaffDao;
import com.evmetia.medinav3.data.staff.model.Staff;
import com.evmetia.medinav3.data.staff.model.StaffPlace;
import com.evmetia.medinav3.launch.DeepLinkHandler;
import com.evmetia.medinav3.map.MixedMapFragment;
import com.evmetia.medinav3.ui.config.UiConfigMap;
import com.evmetia.medinav3.ui.config.UiConfigQueries;
import com.evmetia.medinav3.ui.config.UiQuery;
import com.evmetia.medinav3.utils.ImageUtils;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.medinav3.utils.ScreenshotUtils;
import com.evmetia.medinav3.utils.SharedPreferencesUtils;
import com.evmetia.medinav3.utils.UploadFileAsyncTask;
import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.model.Address;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.FileHelper;
import com.evmetia.sdk.core.utils.SpeechHelper;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.data.enums.PlacePositionType;
import com.evmetia.sdk.data.utils.DbHelper;
import com.evmetia.sdk.data.utils.DbQueryHandler;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.location.model.RegionAlert;
import com.evmetia.sdk.map.MapKit;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract but has no abstract method in this body, so it is used through a subclass
 * instance. Many methods reach state through App.helper() rather than this, so they read the
 * fields of whatever instance App.helper() returns.
 */
public abstract class BaseAppHelper {

    /**
     * Log tag built from the class's simple name, so subclasses still log under this class's name.
     */
    private static final String TAG = BaseAppHelper.class.getSimpleName();


    //###########################
    //       MEMBERS
    //###########################
    public static final String DEBUG_MODE_PREFERENCE_KEY = "debug_mode_enabled";

    /**
     * Restored from shared preferences in onApplicationInit and written back by setDebugMode, so
     * the value survives restarts; a missing preference counts as false.
     */
    private boolean debugMode = false;
    /**
     * -1 means no map has been chosen yet; getCurrentCampusFirebaseId tests for this sentinel
     * before it looks up map info.
     */
    private int selectedMapId = -1;
    /**
     * Holds either a place of type CarGarage or null; setDefaultParkingPlace enforces this.
     */
    private Place defaultParkingPlace;
    /**
     * Stays null until onApplicationInit runs, so getScreenshotUtils and sendLogWithScreenshot
     * depend on that call coming first.
     */
    private ScreenshotUtils screenshotUtils;
    private DeepLinkHandler deepLinkHandler;
    /**
     * In-memory flag with no persistence; a new helper instance starts with it false again.
     */
    private boolean shownEmergencyAlert = false;
    /**
     * Kept only in memory, unlike debugMode, which is written to preferences.
     */
    private boolean carSavedOnThisSession = false;

    //###########################
    //    GETTERS / SETTERS
    //###########################

    public int getSelectedMapId() {
        return selectedMapId;
    }

    /**
     * Call this method every time there's a new value for selectedMapId
     * @param mapId new mapId value
     */
    public void setSelectedMapId(int mapId) {
        // The comparison is made before the field is overwritten, so it tests the old value
        // against the new one. Example: going from -1 to 3 counts as a change, while calling again
        // with 3 does not.
        boolean hasChanged = mapId != this.selectedMapId;
        this.selectedMapId = mapId;

        // Tracking is restarted only on a real change, so re-selecting the current map does not
        // stop and start location services again.
        if(hasChanged){
            Log.e(TAG, "BaseAppHelper.setSelectedMapId(" + mapId + ")");
            // A map has been selected, so let's start Indoor Location Tracking for this map:
            App.helper().restartLocationTracking();
        }
    }

    public Place getDefaultParkingPlace() {
        return defaultParkingPlace;
    }

    public void setDefaultParkingPlace(Place place) {
        // A null argument is ignored and the previous default is kept, whereas a non-null place of
        // any other type clears the default to null.
        if(place != null){
            // Compares the place's numeric type id with the CarGarage enum id. Example: a place
            // typed as a Chapel fails this test and clears the stored default.
            if(place.getLocationType() == PlaceLocationType.CarGarage.getId()){
                this.defaultParkingPlace = place;
            }else {
                Log.d(TAG, "setDefaultParkingPlace: Not a Parking Place " + place.toString());
                this.defaultParkingPlace = null;
            }
        }
    }

    /**
     * Must run once at application start, before anything reads the config keys set here or calls
     * getScreenshotUtils or getDeepLinkHandler. Each put overwrites any earlier value for the same
     * key, so later code such as loadVenueConfigurations can refine these defaults for each venue.
     */
    public void onApplicationInit() {

        // initialize on application load

        Boolean storedDebugMode = (Boolean)SharedPreferencesUtils.getFromPreferences(App.get(),DEBUG_MODE_PREFERENCE_KEY, Boolean.class);
        // getFromPreferences yields null when the key was never saved; that case is mapped to
        // false rather than unboxed.
        debugMode = storedDebugMode == null ? false : storedDebugMode;
        screenshotUtils = new ScreenshotUtils(App.get());
        deepLinkHandler = new DeepLinkHandler(App.get());

        // VEXTEX Guide settings
        // we set map defaults( enable / disable some features )
        CoreKit.config().put("VG_ROUTE_STYLE", 2); // 1 - short route 2 - high accessibility 3 - simple instruction route
        // Seeds a default only. Values for each venue, such as wheelchair_access_enabled, are
        // overwritten later by loadVenueConfigurations when the user has no saved preference.
        App.config().put("map_default_layer_map_id","outside"); // Defines the default initial layer ID
        App.config().put("map_nearest_me_units","ft"); // Mi ft or m
        App.config().put("config_voice_enabled", true);
        App.config().put("wheelchair_access_enabled", true);
        App.config().put("CONFIG_ENABLE_ROUTE_END_SURVEY", true);
        App.config().put("CONFIG_ENABLE_SETTINGS_PERMISSIONS", true);
        App.config().put("CONFIG_ENABLE_SETTINGS_SURVEYS", true);
        App.config().put("ranking_dialog", false);
        // The product 5*60*1000 is 300000 milliseconds, stored as an int.
        App.config().put("millis_to_accept_gps", 5*60*1000); // 5 minutes
        App.config().put("snap_to_route_enabled", true);
        App.config().put("using_pavilions", false);
        App.config().put("registration_waypoint_enabled", true);
        App.config().put("map_use_updated_instruction_banner", true);
        App.config().put("disable_share_route", false);
        App.config().put("CONFIG_MAP_OUTSIDE_LAYER_90_PERSPECTIVE", false);
        App.config().put("CONFIG_MAP_OUTSIDE_LAYER_SIMPLE_INSTRUCTIONS", false);

        App.config().put("display_visual_landmarks", false); // use images in directions rather than text

        // Disable BackgroundLocator from Core SDK (using our own implementation)
        App.config().put("CONFIG_ENABLE_LOCATION_SYNC", false);

        // Extended config parameters: Setting default values
        App.config().put("CONFIG_SDK_LIBRARY_APP", true);    // By default this is a SDK Library. Any App that uses SDK-Medina should need to change this to FALSE
        App.config().put("CONFIG_NORMAL_STEP_MIN_FEET", 25);
        App.config().put("CONFIG_NEXT_INSTRUCTION_THRESHOLD_METERS", 4.0);
        App.config().put("CONFIG_PREVIOUS_INSTRUCTION_THRESHOLD_METERS", 3.5);
        App.config().put("CONFIG_STATUS_BAR_DIRECTORY_SHARE_COLOR", true);
        App.config().put("CONFIG_HAS_PRIVACY_POLICY", true);
        App.config().put("CONFIG_ENABLE_REPORT_ISSUES", true);
        App.config().put("CONFIG_USE_ELEVATOR_TRANSITION_SCREEN", false);
        App.config().put("CONFIG_ENABLE_INSIDE_MAP_PARKING_PLANNER", true);
        App.config().put("CONFIG_ENABLE_RECOMMENDED_ENTRANCE", true);
        App.config().put("CONFIG_ENABLE_STAFF_GLOBAL_SEARCH", true);
        App.config().put("CONFIG_HOSPITAL_ID", "15");
        App.config().put("CONFIG_COVID_19_INFO", false);

        // Load the specific PlaceLocationType icon for each PlaceLocationType defined in the static library:
        Map<PlaceLocationType, Integer> presetLocations = new HashMap<>();
        // Icon table keyed by the enum itself; getPlaceLocationTypeIconResource reads it back.
        // Some types share a drawable: both charging-station types use the electronics icon, and
        // Cafeteria reuses the dining icon. Any type not listed here falls back to the courtyard
        // icon.
        presetLocations.put(PlaceLocationType.ATM, R.drawable.app_search_list_atm_icon);
        presetLocations.put(PlaceLocationType.Amenities, R.drawable.app_search_list_amenities_icon);
        presetLocations.put(PlaceLocationType.BikeRack, R.drawable.app_search_list_bike_rack_icon);
        presetLocations.put(PlaceLocationType.Building, R.drawable.app_search_list_building_icon);
        presetLocations.put(PlaceLocationType.CarGarage, R.drawable.app_search_list_parking_icon);
        presetLocations.put(PlaceLocationType.Chapel, R.drawable.app_search_list_chapel_icon);
        presetLocations.put(PlaceLocationType.ChargingStationsElectronics, R.drawable.app_search_list_charging_electronics_icon);
        presetLocations.put(PlaceLocationType.ChargingStationsVehicles, R.drawable.app_search_list_charging_electronics_icon);
        presetLocations.put(PlaceLocationType.Clinic, R.drawable.app_search_list_clinic_icon);
        presetLocations.put(PlaceLocationType.CommonAreas, R.drawable.app_search_list_common_areas_icon);
        presetLocations.put(PlaceLocationType.ConferenceRooms, R.drawable.app_search_list_conference_room_icon);
        presetLocations.put(PlaceLocationType.Courtyard, R.drawable.app_search_list_courtyard_icon);
        presetLocations.put(PlaceLocationType.Department, R.drawable.app_search_list_departments_icon);
        presetLocations.put(PlaceLocationType.Dining, R.drawable.app_search_list_dining_icon);
        presetLocations.put(PlaceLocationType.Elevator, R.drawable.app_search_list_elevators_icon);
        presetLocations.put(PlaceLocationType.Entrance, R.drawable.app_search_list_entrance_icon);
        presetLocations.put(PlaceLocationType.EmergencyCallBox, R.drawable.app_search_list_emergency_icon);
        presetLocations.put(PlaceLocationType.HotelAccommodation, R.drawable.app_search_list_hotel_icon);
        presetLocations.put(PlaceLocationType.InformationDesk, R.drawable.app_search_list_information_desk_icon);
        presetLocations.put(PlaceLocationType.Kiosk, R.drawable.app_search_list_kiosk_icon);
        presetLocations.put(PlaceLocationType.Lobby, R.drawable.app_search_list_lobby_icon);
        presetLocations.put(PlaceLocationType.Memorial, R.drawable.app_search_list_memorial_icon);
        presetLocations.put(PlaceLocationType.Pharmacy, R.drawable.app_search_list_pharmacy_icon);
        presetLocations.put(PlaceLocationType.PatientCareUnits, R.drawable.app_search_list_patient_care_units_icon);
        presetLocations.put(PlaceLocationType.RestRoom, R.drawable.app_search_list_restrooms_icon);
        presetLocations.put(PlaceLocationType.Shop, R.drawable.app_search_list_shop_icon);
        presetLocations.put(PlaceLocationType.Stairs, R.drawable.app_search_list_stairs_icon);
        presetLocations.put(PlaceLocationType.VendingMachine, R.drawable.app_search_list_vending_icon);
        presetLocations.put(PlaceLocationType.WaitingRoom, R.drawable.app_search_list_waiting_room_icon);
        presetLocations.put(PlaceLocationType.Cafeteria, R.drawable.app_search_list_dining_icon);
        App.config().put("search_list_category_icons", presetLocations);

        // Load the specific PlaceLocationType titles for each PlaceLocationType defined in the static library:
        Map<PlaceLocationType, Integer> presetLocationTitles = new HashMap<>();
        // Only Staff has a preset title. getSearchListCategoryTitle consults this map just when
        // the map database has no name for a type.
        presetLocationTitles.put(PlaceLocationType.Staff, R.string.staff);
        App.config().put("search_list_category_titles", presetLocationTitles);

    }

    //##########################################
    //    Getters and Setters
    //##########################################
    public boolean isDebugModeEnabled() {
        return debugMode;
    }

    /**
     * Updates the field and the preference together, so the next onApplicationInit restores the
     * same mode.
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        SharedPreferencesUtils.saveToPreferences(App.get(),DEBUG_MODE_PREFERENCE_KEY,debugMode);
    }

    public ScreenshotUtils getScreenshotUtils() {
        return screenshotUtils;
    }

    /**
     * Replacing the instance affects sendLogWithScreenshot, which reads it through App.helper() on
     * each call.
     */
    public void setScreenshotUtils(ScreenshotUtils screenshotUtils) {
        this.screenshotUtils = screenshotUtils;
    }

    public DeepLinkHandler getDeepLinkHandler(){
        return deepLinkHandler;
    }

    //##########################################
    //    Medina Methods
    //##########################################


    /**
     * Stop any location tracking by LocationKit
     */
    public void stopLocationTracking(){
        // The stop is posted to the main looper, so this method returns before tracking actually
        // stops. The provider null check runs at that later moment, not at call time.
        Log.e(TAG, "BaseAppHelper.stopLocationTracking");
        // Note: this method makes a call to Telmeno Bluetooth so this should be called from Main thread:
        new Handler(Looper.getMainLooper()).post(new Runnable(){

            @Override
            public void run() {
                // The provider is fetched twice; a null provider means LocationKit was never
                // initialized, and then there is nothing to stop.
                if(LocationKit.getLocationProvider() != null){
                    LocationKit.getLocationProvider().stopTracking();
                }

            }
        });

    }

    /**
     * This function is called when the active map (SelectedMapId) has been changed
     *
     * Any previous Telmeno service will be stopped and a new Telmeno server will be
     * started according to the new selectedMapId
     */
    public void restartLocationTracking() {
        // Runs whenever setSelectedMapId reports a change. It returns early and leaves any current
        // tracking alone when the selected map has no MapInfo or its API key is empty. Otherwise
        // it may update the key, stop the old provider, and then hand off to
        // startLocationProviderTracking, which does the actual start about two seconds later.
        SysHelper.logMethod(10); // trigger 10 stack back jumps
        Log.e(TAG, "BaseAppHelper.restartLocationTracking-1");
        MapInfo mapInfo = MapKit.getMapInfoForId(getSelectedMapId());
        if(mapInfo == null){
            Log.e(TAG, "BaseAppHelper.restartLocationTracking-1: unknown MapInfo for mapId=" + getSelectedMapId());
            return;
        }

        // Read before any put below, so it reflects the key of the previously tracked map, or null
        // on the first selection.
        String currentApiKey = CoreKit.config().getString("api_key", null);
        String newApiKey = mapInfo.getTelmenoApiKey();
        String newPdbPath = mapInfo.getTelmenoPdbPath();
        // Maps without a key are not set up for indoor location. Returning here skips both the
        // stop and the start.
        if(TextUtils.isEmpty(newApiKey)){
            // map have not been configured for indoor location.
            return;
        }
        // The key is replaced and the old provider stopped only when the map's API key differs
        // from the one in CoreKit config, which is unset before the first map selection.
        if(!newApiKey.equals(currentApiKey)){
            // New Telmeno KEY!
            CoreKit.config().put("api_key", newApiKey);
            // The pdb path is written only in this branch, together with a new key, so it always
            // matches the key it was stored with.
            CoreKit.config().put("pdb_path", newPdbPath);

            // Stop any previous Telmeno service (before requesting LocationProvider)
            if(LocationKit.getLocationProvider() != null){
                // The config keys are already replaced when the old provider is stopped, so the
                // following start uses the new map's key and path.
                LocationKit.getLocationProvider().stopTracking();
            }
        }

        Log.e(TAG, "BaseAppHelper.restartLocationTracking-2");

        // Getting the instance of LocationProvider the first time will initialize the corresponding LocationService:
        boolean needInitializeLocationProvider = LocationKit.getLocationProvider() == null;
        // needInitializeLocationProvider is captured now and passed into the delayed task.
        // LocationKit.init is therefore called only when no provider existed at request time.
        startLocationProviderTracking(needInitializeLocationProvider, newApiKey);
    }


    /**
     * Simulate that the given location has been entered
     * @param id id value of the Place in the SQLite Database
     * @param map_id map_id value of the Place in the SQLite Database
     */
    public void testLocationPlace(int id, String map_id, boolean enter) {

        // Looks the place up in the selected map's database; an unknown id or map_id yields null,
        // and then nothing is simulated.
        MapDao mapDao = new MapDao(App.helper().getSelectedMapId());

        Place place = mapDao.getPlaceInVenueByMapId(id, map_id);
        // FORCE PLACE TO BE INSIDE TO TRIGGER GEOFENCE EVENT (WORKAROUND):
        if(place != null) {
            // Both coordinates are flagged inside, but only the geo location is fed to the test
            // provider below.
            place.getLocation().setInside(true);
            place.getGeoLocation().setInside(true);
            testLocationSingle(place.getGeoLocation(), enter);
        }
    }

    /**
     * Setup LocationKit to run to fake/mock a single location
     * @param location coordinates of the location to fake/mock
     */
    public void testLocationSingle(LocationCoordinate location, boolean enter) {
        // Wraps the single coordinate so both test entry points share the same start logic.
        testLocationList(Collections.singletonList(location), enter);
    }

    public void testLocationList(List<LocationCoordinate> locations, boolean enter) {

        // Requires LocationKit to have a provider already; unlike stopLocationTracking, there is
        // no null check here. Any running test is stopped first so two mock sequences never
        // overlap.
        LocationKit.getLocationProvider().stopTestProvider();

        Venue venue = getSelectedVenue();
        // Raw List from the venue. When no venue is selected it stays null, and a one-element list
        // holding null is passed on.
        List geofence = null;
        if(venue != null){
            geofence = venue.getGeofence();
        }

        // Feeds the mock locations together with the venue geofence list; the enter flag decides
        // whether the simulation represents entering or leaving.
        LocationKit.getLocationProvider().startTestProvider(2000, 1000,
                locations, Collections.singletonList(geofence), enter );
    }

    public void testLocationStop() {
        LocationKit.getLocationProvider().stopTestProvider();
    }

    public void speakInstructions(String instructions){

        // Optional word-substitution table from config; when it is absent the instructions are
        // spoken unchanged.
        HashMap vocab = (HashMap<String, String>) App.config().getObject("voice_instructions_replacements");
        if(vocab != null){

            // Replacements build on each other in replaced, while the contains check below still
            // tests the unmodified original text.
            String replaced = instructions;
            for (Iterator it = vocab.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String,String> pair = (Map.Entry<String, String>) it.next();

                if (instructions.contains(pair.getKey())) {
                    // Each key becomes a regex wrapped in word boundaries, so only whole words are
                    // swapped. Example: with an entry mapping Dr to Doctor, "Dr office" becomes
                    // "Doctor office" but "Drive" is left alone. Keys are treated as regex
                    // patterns and values as replacement strings, so characters such as . or $
                    // keep their regex meaning.
                    replaced = replaced.replaceAll("\\b" + pair.getKey() + "\\b", pair.getValue());
                }
            }
            instructions = replaced;

        }

        SpeechHelper mSpeechHelper = EvmetiaSdk.getSpeechHelper();
        // Empty text or an unavailable speech engine means nothing is spoken, and no error is
        // reported to the caller.
        if(!TextUtils.isEmpty(instructions) && mSpeechHelper.isAvailable()){
            mSpeechHelper.speak(instructions);
        }
    }

    public LocationCoordinate getCxOfficeLocation(){
        // Each call builds a fresh coordinate from fixed values. The fourth argument true marks it
        // as geographic, as in getPlacesFromQuery, and then it is explicitly marked as outside.
        LocationCoordinate cxLocation = new LocationCoordinate(40.7479580, -73.9937117, 0, true);
        cxLocation.setInside(false);
        return cxLocation;
    }

    /**
     * Returns the nearest parking Place to the given place.
     * We first try to look for the nearest parking place in the same building.
     * If not found, we look for the nearest parking place in the entire venue.
     */
    public Place getRecommendedParkingPlace(Place place) {
        // Requires a non-null place and a selected venue. The search first covers every floor in
        // the same building as the place, then the whole venue, and each search returns at most 20
        // CarGarage places.
        MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
        List<String> floorIds = new ArrayList<>();
        // A missing floor or the value "-1" leaves floorIds empty, so even the first search runs
        // across the whole venue.
        if(!TextUtils.isEmpty(place.getFloorID()) && !place.getFloorID().equals("-1")){
            // Look for all floors in the same building than the given place:
            Floor floor = mapDao.getFloor(place.getFloorID());
            // A floor id that is not in the database also leaves floorIds empty, with the same
            // venue-wide effect.
            if(floor != null){
                for(Floor eachFloor: mapDao.getFloors()){
                    if(eachFloor.getBuildingId().equals(floor.getBuildingId())){
                        // Floor ids are collected as strings to match the list type that
                        // getNearestPlaceListInVenue expects.
                        floorIds.add(String.valueOf(eachFloor.getId()));
                    }
                }
            }
        }else {
            Log.w(TAG, "place " + place.toString() + " does not have a floor id");
        }


        List<MapDao.NearestPlaceInfo> nearestPlaceList = mapDao.getNearestPlaceListInVenue(App.helper().getSelectedVenue().getID(), place.getGeoLocation(), floorIds,
                Collections.singletonList(PlaceLocationType.CarGarage), 20);

        // An empty list from the building search triggers a second search with no floor filter.
        // When floorIds was already empty, this repeats the same query.
        if(nearestPlaceList.isEmpty()){
            floorIds.clear();
            nearestPlaceList = mapDao.getNearestPlaceListInVenue(App.helper().getSelectedVenue().getID(), place.getGeoLocation(), floorIds,
                    Collections.singletonList(PlaceLocationType.CarGarage), 20);

        }

        // Null means no parking place exists in the venue at all.
        if(nearestPlaceList.isEmpty()){
            return null;
        }else {
            // nearestPlaceList is being sorted from nearest to farthest place:
            // Get the nearest parking Place and return:
            return nearestPlaceList.get(0).place;
        }
    }


    public void dumpPlaceUpdateSql(MixedMapFragment mapFragment) {

        // Works on the default map's places, not the selected map. For each one it takes the scene
        // position from the inside map, converts it to latitude and longitude, and applies the
        // layer's altitude. It then logs an UPDATE statement; nothing is written to a database
        // here.
        MapDao mapDao = new MapDao(MapKit.getDefaultMapId());
        List<Place> placeList = mapDao.getPlaces();
        for(Place currPlace: placeList){
            LocationCoordinate sceneLocation = mapFragment.getInsideMap().getPlacePosition(currPlace.getMapID());
            if(sceneLocation == null){
                continue;
            }
            // Places without a scene position, without a conversion, or outside any named layer
            // are skipped. Only the conversion failure is logged.
            LocationCoordinate geoLocation = mapFragment.getInsideMap().convertSceneToLatLngPos(sceneLocation);

            if(geoLocation == null){
                Log.e("UPDATE", "Unable to convert scene position for place " + currPlace.getMapID());
                continue;
            }

            int layerIdx = mapFragment.getInsideMap().getLayerIndexFromPosition(sceneLocation);
            if(layerIdx  == -1){
                continue;
            }
            String layerName = mapFragment.getInsideMap().getLayerName(layerIdx);
            if(layerName == null){
                continue;
            }
            double layerAltitude = mapFragment.getInsideMap().getLayerAltitudeByName(layerName);

            // The layer altitude replaces whatever altitude the scene position or its conversion
            // produced, for both coordinates.
            sceneLocation.setAltitude(layerAltitude);
            geoLocation.setAltitude(layerAltitude);
            // These setters change the Place objects held in memory, and that list is not saved by
            // this method.
            currPlace.setLocation(sceneLocation);
            currPlace.setGeoLocation(geoLocation);


            String sql = "UPDATE mod_place";
            sql += " SET";
            // Locale.US keeps a dot as the decimal separator in the logged SQL.
            sql += " geo_lat = " + String.format(Locale.US, "%.5f", geoLocation.getLatitude());
            // Each value is printed with five decimals. Example: a longitude of -73.993712 is
            // written as -73.99371.
            sql += ", geo_long = " + String.format(Locale.US, "%.5f", geoLocation.getLongitude());
            sql += ", geo_alt = " + String.format(Locale.US, "%.5f", geoLocation.getAltitude());

            // The scene coordinate's Y goes to scene_lat and X to scene_long, matching how
            // getPlacesFromQuery builds scene LocationCoordinates as latitude then longitude.
            sql += ", scene_lat = " + String.format(Locale.US, "%.5f", sceneLocation.getY());
            sql += ", scene_long = " + String.format(Locale.US, "%.5f", sceneLocation.getX());
            sql += ", scene_alt = " + String.format(Locale.US, "%.5f", sceneLocation.getAltitude());
            // Rows are matched by map_id text together with a fixed venue id, and each statement
            // ends with a semicolon and newline so the logged lines can be collected as a script.
            sql += " WHERE map_id = '" + currPlace.getMapID() + "'";
            sql += " AND mod_venue_id = 2";
            sql += ";\n";
            Log.d("UPDATE", sql);
        }
    }


    /**
     * Get the Sql Query for the given key
     * @param key the query key
     * @return the DbQuery instance containing the SQL  statement.
     * If the query key is not found in MedinaDB, a null value will be returned.
     */
    private DbQuery getQueryFromKeyQueryDb(final String key){
        // A one-element array lets the anonymous handler hand back its result. The value is read
        // right after query returns, so it is set only if the handler has run by then; otherwise
        // null is returned.
        final DbQuery[] query = {null};
        if(!TextUtils.isEmpty(key)){
            // The key is bound as a ? parameter rather than concatenated into the SQL.
            String sql = "SELECT * FROM queries WHERE query_key = ?";
            App.db().query(sql, new String[]{key}, new DbQueryHandler() {
                @Override
                public void onNewCursor(Cursor cursor) {
                    // Only the first matching row is used; any later rows with the same query_key
                    // are ignored.
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        String sqlQuery = getString(cursor, "sql_query");
                        // A row whose sql_query is empty is treated like a missing key, so the
                        // method returns null.
                        if(TextUtils.isEmpty(sqlQuery)){
                            Log.e(TAG, "Unable to get query " + key);
                        }else {
                            query[0] = new DbQuery();
                            query[0].setKey(key);
                            query[0].setQuery(sqlQuery);
                            query[0].setModel(getString(cursor, "model"));

                            // Every JSON value is read with getString, so numbers and booleans in
                            // params become their string forms.
                            Map<String, String> params = new HashMap<>();
                            String paramStr = getString(cursor, "params");
                            if(!TextUtils.isEmpty(paramStr)){
                                try {
                                    JSONObject paramJson = new JSONObject(paramStr);
                                    Iterator<String> iterator = paramJson.keys();
                                    while(iterator.hasNext()){
                                        String key = iterator.next();
                                        String value = paramJson.getString(key);
                                        params.put(key, value);
                                    }
                                } catch (JSONException e) {
                                    // On malformed JSON the entries parsed before the failure stay
                                    // in params, and setParams still runs below. An empty params
                                    // column skips setParams entirely, leaving the DbQuery's own
                                    // default.
                                    Log.e(TAG, "getQueryFromKeyQueryDb: Invalid query params value: " + paramStr, e );
                                }
                                query[0].setParams(params);
                            }
                        }
                    }
                }
            });

        }
        return query[0];
    }

    /**
     * Looks the key up in the query map held by App.ui() and copies its fields into a new DbQuery.
     * A null config, a null map or an unknown key all give null; only the unknown key is logged.
     */
    private DbQuery getQueryFromKeyFirebase(final String key){
        if(!TextUtils.isEmpty(key)){
            UiConfigQueries queries = App.ui().getQueries();
            if(queries != null){
                Map<String, UiQuery> map = queries.getAll();
                if(map != null){
                    UiQuery query = map.get(key);
                    if (query != null) {
                        DbQuery dbQuery = new DbQuery();
                        dbQuery.setKey(key);
                        dbQuery.setQuery(query.getQuery());
                        dbQuery.setModel(query.getModel());
                        dbQuery.setParams(query.getParams());
                        return dbQuery;
                    }else {
                        Log.e(TAG, "Unable to get query " + key);
                    }

                }


            }
        }
        return null;
    }

    public DbQuery getQueryFromKey(final String key) {
        // The flag defaults to false and onApplicationInit does not set it, so the local queries
        // table is used unless this key is set to true somewhere.
        if(App.config().getBoolean("CONFIG_ENABLE_FIREBASE_QUERIES", false)){
            // Load queries from Firebase config service
            return getQueryFromKeyFirebase(key);
        }else {
            // Load queries from local Sqlite MedinaDB
            return getQueryFromKeyQueryDb(key);
        }
    }


    /**
     * query must be non-null. Its model string picks the source: a model containing "staff" runs
     * against a separate database named after the model, and any other model, null or empty, runs
     * against the selected map's database. Rows become Place objects, or StaffPlace objects for
     * staff.
     */
    public List<Place> getPlacesFromQuery(DbQuery query){
        final List<Place> places = new ArrayList<>();

        // Parameters are substituted before the source is chosen, so the same SQL text goes to
        // whichever database is picked.
        String sql = query.getQueryWithParams();
        if(TextUtils.isEmpty(query.getModel()) || !query.getModel().contains("staff")){
            // Get places from MedinaDB:
            int mapId = App.helper().getSelectedMapId();
            // A new DAO is created for each call, bound to the map that is selected at this
            // moment.
            MapDao mapDao = new MapDao(mapId);
            mapDao.query(sql, new DbQueryHandler() {
                @Override
                public void onNewCursor(Cursor cursor) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // getColumnIndexOrThrow makes a missing column throw. NULL coordinate
                        // columns read as null, so the null checks below leave the location unset.
                        Integer id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                        // This local mapId holds the place's map_id text and shadows the outer
                        // integer map id inside the loop.
                        String mapId = cursor.getString(cursor.getColumnIndexOrThrow("map_id"));
                        Integer placeLocationTypeId = cursor.getInt(cursor.getColumnIndexOrThrow("place_location_type_id"));
                        String floorId = cursor.getString(cursor.getColumnIndexOrThrow("floor_id"));
                        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));

                        // Coordinate columns are required to exist, since getDoubleOrNull throws
                        // otherwise, but each value may be SQL NULL.
                        Double sceneLat = getDoubleOrNull(cursor, "scene_lat");
                        Double sceneLong = getDoubleOrNull(cursor, "scene_long");
                        Double sceneAlt = getDoubleOrNull(cursor, "scene_alt");

                        Double geoLat = getDoubleOrNull(cursor, "geo_lat");
                        Double geoLong = getDoubleOrNull(cursor, "geo_long");
                        Double geoAlt = getDoubleOrNull(cursor, "geo_alt");

                        Integer venueId = cursor.getInt(cursor.getColumnIndexOrThrow("mod_venue_id"));

                        // place_tags, config and position are read through getString, which is not
                        // shown here.
                        String tags = getString(cursor, "place_tags");

                        String config = getString(cursor, "config");


                        String position = getString(cursor, "position");

                        Place place = new Place();
                        place.setId(id);
                        place.setMapID(mapId);
                        place.setLocationType(placeLocationTypeId);
                        place.setFloorID(floorId);
                        place.setName(name);
                        place.setTags(tags);
                        place.setConfig(config);
                        place.setVenueID(venueId);
                        // Only the exact, case-sensitive enum name counts. Example: "Inside" marks
                        // the place as inside, while "inside", null or empty all mark it as
                        // outside.
                        place.setInside(!TextUtils.isEmpty(position) && position.equals(PlacePositionType.Inside.name()));


                        // All three scene values must be present. Example: lat and long set but
                        // scene_alt NULL leaves the scene location unset rather than defaulting
                        // altitude to 0.
                        if(sceneLat != null && sceneLong != null && sceneAlt != null){
                            place.setLocation(new LocationCoordinate(sceneLat, sceneLong, sceneAlt, false));
                        }

                        // Same rule for the geo location; the true flag marks it as geographic,
                        // unlike the scene coordinate above.
                        if(geoLat != null && geoLong != null && geoAlt != null){
                            place.setGeoLocation(new LocationCoordinate(geoLat, geoLong, geoAlt, true));
                        }

                        places.add(place);

                        cursor.moveToNext();
                    }
                    // The handler closes the cursor itself after the last row.
                    cursor.close();
                }
            });
        }else {
            // Get places from FirebaseDB: (Staff directory)
            // Create a new connection to SqliteDb to perform the query:
            DbHelper dbHelper = App.factory().buildDbHelper(App.get(), query.getModel() + ".db");
            // A new DbHelper is built for each staff query. Example: model "staff" opens
            // "staff.db".
            StaffDao staffDao = new StaffDao(dbHelper);
            staffDao.query(sql, new DbQueryHandler() {
                @Override
                public void onNewCursor(Cursor cursor) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // These columns are read with getColumnIndex, which returns -1 for a
                        // missing column instead of throwing as getColumnIndexOrThrow does.
                        int id = cursor.getInt(cursor.getColumnIndex("id"));
                        String firstName = cursor.getString(cursor.getColumnIndex("first_name"));
                        String lastName = cursor.getString(cursor.getColumnIndex("last_name"));
                        String middleName = cursor.getString(cursor.getColumnIndex("middle_name"));
                        String additionalInfo = cursor.getString(cursor.getColumnIndex("additional_info"));
                        String imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
                        String config = cursor.getString(cursor.getColumnIndex("config"));

                        // Create a Place instance including the associated Staff Object
                        // and add to the places list:
                        StaffPlace place = new StaffPlace();
                        // Staff results carry only the Staff details and the Staff type; no
                        // location, floor or map id is set on them.
                        Staff staff = new Staff();
                        staff.setId(id);
                        staff.setFirstName(firstName);
                        staff.setMiddleName(middleName);
                        staff.setLastName(lastName);
                        staff.setAdditionalInfo(additionalInfo);
                        staff.setImageUrl(imageUrl);
                        staff.setConfig(config);
                        place.setStaff(staff);
                        // The type is forced to Staff, so callers can tell staff rows apart from
                        // map places by location type alone.
                        place.setLocationType(PlaceLocationType.Staff.getId());
                        places.add(place);

                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            });
        }

        // Filled by whichever handler ran; no rows give an empty list rather than null.
        return places;
    }

    /**
     * Distinguishes SQL NULL from zero: Cursor.getDouble would return 0.0 for NULL, which would
     * look like a valid coordinate. A missing column throws IllegalArgumentException.
     */
    private static Double getDoubleOrNull(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getDouble(index);
    }

    /**
     * A null query or an empty SQL string returns an empty list. Otherwise the query always runs
     * against the selected map's database, whatever its model says.
     */
    public List<Address> getAddressesFromQuery(DbQuery query){
        final List<Address> addresses = new ArrayList<>();
        if(query != null){
            String sql = query.getQueryWithParams();
            if(!TextUtils.isEmpty(sql)){

                int mapId = App.helper().getSelectedMapId();
                MapDao mapDao = new MapDao(mapId);
                mapDao.query(sql, new DbQueryHandler() {
                    @Override
                    public void onNewCursor(Cursor cursor) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            String street1 = cursor.getString(cursor.getColumnIndexOrThrow("street1"));
                            String street2 = cursor.getString(cursor.getColumnIndexOrThrow("street2"));
                            String postCode = cursor.getString(cursor.getColumnIndexOrThrow("postcode"));
                            String concatenatedAddress = cursor.getString(cursor.getColumnIndexOrThrow("concatenated_address"));
                            String addressType = cursor.getString(cursor.getColumnIndexOrThrow("address_type"));
                            // The venue id is kept as text here, whereas getPlacesFromQuery reads
                            // mod_venue_id as an integer.
                            String venueId = cursor.getString(cursor.getColumnIndexOrThrow("mod_venue_id"));

                            Address address = new Address();
                            address.setStreetOne(street1);
                            address.setStreetTwo(street2);
                            address.setPostCode(postCode);
                            address.setConcatenatedAddress(concatenatedAddress);
                            address.setAddressType(addressType);
                            address.setVenueId(venueId);
                            addresses.add(address);

                            cursor.moveToNext();
                        }
                        cursor.close();
                    }
                });
            }
        }
        return addresses;
    }

    /**
     * Callback for sendLogWithScreenshot; it receives onFailure with a message when saving or
     * uploading fails.
     */
    public interface SendLogWithScreenshotListener{
        void onSuccess();
        void onFailure(String message);
    }

    /**
     * Convenience overload with no callback; results are reported only through toasts and logs.
     */
    public void sendLogWithScreenshot(final Activity activity) {
        sendLogWithScreenshot(activity, null);
    }

    /**
     * On the first call, while ScreenshotUtils is not yet initialized, it only initializes with
     * the activity and returns. No capture is taken and the listener is not called, so another
     * call is needed to send the report.
     */
    public void sendLogWithScreenshot(final Activity activity, @Nullable final SendLogWithScreenshotListener listener){

        if(!App.helper().getScreenshotUtils().isInitialized()){
            // Activity is not foreground:
            App.helper().getScreenshotUtils().init(activity);
        }else{

            App.helper().getScreenshotUtils().startScreenShot(new ScreenshotUtils.ScreenshotListener() {
                @Override
                public void OnSuccess(Bitmap bitmap) {

                    // Create file and upload file to server:
                    File imageFile = ImageUtils.createImageFile(activity);
                    // A null file or bitmap is only logged below; the listener gets neither
                    // success nor failure in that case.
                    if(imageFile != null && bitmap != null){
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The bitmap is compressed to JPEG at quality 80 in memory first, then
                        // written to the file in one go.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                        byte[] byteArray = stream.toByteArray();
                        // try-with-resources closes the stream on both paths. Any exception in the
                        // block, including from setting up the upload task, goes to onFailure.
                        try (FileOutputStream fos = new FileOutputStream(imageFile)) {

                            fos.write(byteArray);
                            fos.flush();

                            // file created in local storage -> proceed to upload file:
                            UploadFileAsyncTask uploadFileAsyncTask = new UploadFileAsyncTask();
                            // The listener runs when the upload reports back. Success triggers
                            // forceReport with the screenshot URL and then a toast.
                            uploadFileAsyncTask.setEventListener(new UploadFileAsyncTask.EventListener() {
                                @Override
                                public void uploadFinished(JSONObject result) {
                                    // File uploaded -> check result:
                                    if(!result.optBoolean("error", true)){
                                        // optBoolean defaults to true, so a response without an
                                        // "error" field counts as a failure. file_url may be null
                                        // and is still placed in the report map.
                                        String fileUrl = result.optString("file_url", null);
                                        HashMap<String, String> customValues = new HashMap<>();
                                        customValues.put("SCREENSHOT_URL", fileUrl);
                                        App.helper().forceReport(customValues);

                                        // The toast uses the application context, while the
                                        // message string comes from the activity, which must still
                                        // hold its resources here.
                                        Toast.makeText(App.get(), activity.getString(R.string.log_report_sent), Toast.LENGTH_SHORT).show();
                                        if(listener != null){
                                            listener.onSuccess();
                                        }
                                    }else {
                                        // The server's "message" field is appended; if it is
                                        // absent, optString adds an empty string.
                                        String msg = "There was an error uploading the image:" + result.optString("message");
                                        Toast.makeText(App.get(), msg, Toast.LENGTH_LONG).show();
                                        Log.e(TAG, msg);
                                        if(listener != null){
                                            listener.onFailure(msg);
                                        }
                                    }
                                }
                                @Override
                                public void publishProgress(int progress) {

                                }
                            });

                        }
                        catch (Exception e) {
                            String errMsg = "There was a problem saving bitmap to file:" + e.getMessage();
                            Log.e(TAG, errMsg, e);
                            if(listener != null){
                                listener.onFailure(errMsg);
                            }
                        }
                    }else {
                        Log.e(TAG, "There was a problem creating the image bitmap or file");
                    }
                }
            });
        }
    }

    /**
     * Returns a drawable id, never -1: the courtyard icon stands in for any type missing from the
     * table built in onApplicationInit. Example: Staff has no entry there, so it gets the
     * courtyard drawable.
     */
    @DrawableRes
    public int getPlaceLocationTypeIconResource(PlaceLocationType placeLocationType){

        // -1 marks a missing entry; it is then replaced with the fallback icon below.
        Map<PlaceLocationType, Integer> presetLocations = (Map<PlaceLocationType, Integer>) App.config().getObject("search_list_category_icons");
        int icon_id;
        if(presetLocations != null && presetLocations.containsKey(placeLocationType)){
            icon_id = presetLocations.get(placeLocationType);
        }else {
            icon_id = -1;
        }

        if(icon_id == -1){
            icon_id = R.drawable.app_search_list_courtyard_icon;
            Log.d(TAG, "Could not find icon for type:" + placeLocationType.name() + ". Using courtyard icon");
        }

        return icon_id;
    }


    /**
     * Reads the "search_list_category_icons" config object with the type's numeric id as the key
     * and returns a URL string or null. No fallback is substituted here; the log line is the only
     * signal.
     */
    public String getPlaceLocationTypeIcon(PlaceLocationType placeLocationType){

        Map<Integer, String> presetLocations = (Map<Integer, String>)App.config().getObject("search_list_category_icons");
        String iconUrl;
        if(presetLocations != null && presetLocations.containsKey(placeLocationType.getId())){
            iconUrl = presetLocations.get(placeLocationType.getId());
        }else {
            iconUrl = null;
        }

        // For Staff, any value found above is replaced by the StaffDao lookup, which may also be
        // null.
        if (placeLocationType == PlaceLocationType.Staff) {
            StaffDao staffDao = new StaffDao();
            iconUrl = staffDao.getStaffTypeUrl(1);
        }

        if(iconUrl == null){
            Log.d(TAG, "Could not find icon for type:" + placeLocationType.name() + ". Using courtyard icon");
        }

        return iconUrl;
    }


    /**
     * Name lookup has three steps: the map database name for the type, then the preset string
     * resource, then the enum constant's name. Example: ATM with no database name and no preset
     * returns "ATM", and Staff falls back to R.string.staff.
     */
    public String getSearchListCategoryTitle(PlaceLocationType placeLocationType){
        String result;
        MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
        result = mapDao.getPlaceLocationTypeName(placeLocationType.getId());
        if(TextUtils.isEmpty(result)){
            Map<PlaceLocationType, Integer> presetLocationTitles = (Map<PlaceLocationType, Integer>)App.config().getObject("search_list_category_titles");
            // The title map holds string resource ids, which are resolved with the application
            // context.
            if(presetLocationTitles != null && presetLocationTitles.containsKey(placeLocationType)){
                result = App.get().getString(presetLocationTitles.get(placeLocationType));
            }else {
                Log.e(TAG, "Could not find title for category:"+placeLocationType.name()+" in DB nor in Constants. Using type name.");
                result = placeLocationType.name();
            }
        }
        return result;
    }

    /**
     * Reads a config map keyed first by the query text and then by map id. Null means no override,
     * which happens when the config is absent or either level lacks the key.
     */
    public List<PlaceLocationType> getOverrideCategoriesForQuery(String query){

        Map<String, Map<Integer, List<PlaceLocationType>>> tiles;

        tiles = (Map<String, Map<Integer, List<PlaceLocationType>>>) App.config().getObject("tile_categories_override", null);
        // The nested containsKey checks ensure the final get below cannot hit a null inner map.
        if(tiles == null || !tiles.containsKey(query) || !tiles.get(query).containsKey(App.helper().getSelectedMapId())){
            return null;
        }

        // The selected map id is autoboxed to Integer and must match the inner map's keys exactly.
        return tiles.get(query).get(App.helper().getSelectedMapId());
    }


    public List<PlaceLocationType> getNearestMeCategories() {

        List<PlaceLocationType> placeLocationTypes = new ArrayList<>();

        // Type ids come from the selected map's database, in the order the DAO returns them.
        MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
        List<Integer> locationTypeIds = mapDao.getPlaceLocationTypeNearestMe();

        for(Integer locationTypeId: locationTypeIds){
            // Ids that do not map to a known enum constant are dropped silently.
            PlaceLocationType placeLocationType = PlaceLocationType.fromInt(locationTypeId);
            if(placeLocationType != null){
                placeLocationTypes.add(placeLocationType);
            }
        }

        return placeLocationTypes;
    }


    /**
     * Returns the venue config's faqs_url, the same key that getFaqsUrl reads. getString throws
     * when the key is missing or the JSON is invalid; both cases are logged and give null.
     */
    public String getVenueFaqUrl(Venue venue){
        if(venue != null && !TextUtils.isEmpty(venue.getConfig())){
            try {
                JSONObject json = new JSONObject(venue.getConfig());
                return json.getString("faqs_url");
            } catch (JSONException e) {
                Log.e(TAG, "getVenueFaqUrl: Error while reading config value for Venue: " + venue.getName(), e);
            }
        }
        return null;
    }

    /**
     * Same pattern as getVenueFaqUrl, for survey_url. A null venue or empty config skips parsing
     * and returns null.
     */
    public String getVenueSurveyUrl(Venue venue){
        if(venue != null && !TextUtils.isEmpty(venue.getConfig())){
            try {
                JSONObject json = new JSONObject(venue.getConfig());
                return json.getString("survey_url");
            } catch (JSONException e) {
                Log.e(TAG, "getVenueSurveyUrl: Error while reading config value for Venue: " + venue.getName(), e);
            }
        }
        return null;
    }

    /**
     * Same pattern, for news_url.
     */
    public String getVenueNewsUrl(Venue venue){
        if(venue != null && !TextUtils.isEmpty(venue.getConfig())){
            try {
                JSONObject json = new JSONObject(venue.getConfig());
                return json.getString("news_url");
            } catch (JSONException e) {
                Log.e(TAG, "getVenueNewsUrl': Error while reading config value for Venue: " + venue.getName(), e);
            }
        }
        return null;
    }

    /**
     * Same pattern, for compass_faq_url.
     */
    public String getCompassFaqUrl(Venue venue){
        if(venue != null && !TextUtils.isEmpty(venue.getConfig())){
            try {
                JSONObject json = new JSONObject(venue.getConfig());
                return json.getString("compass_faq_url");
            } catch (JSONException e) {
                Log.e(TAG, "getCompassFaqUrl: Error while reading config value for Venue: " + venue.getName(), e);
            }
        }
        return null;
    }

    /**
     * Same pattern, for faqs_url.
     */
    public String getFaqsUrl(Venue venue){
        if(venue != null && !TextUtils.isEmpty(venue.getConfig())){
            try {
                JSONObject json = new JSONObject(venue.getConfig());
                return json.getString("faqs_url");
            } catch (JSONException e) {
                Log.e(TAG, "getFaqsUrl: Error while reading config value for Venue: " + venue.getName(), e);
            }
        }
        return null;
    }

    /**
     * Parses the whole venue config into a VenueConfig with the JSON helper and walks
     * permissionScreen and then privacy. Any missing level gives null.
     */
    public String getPrivacyPolicyUrl(Venue venue) {
        if(venue != null){
            String config = venue.getConfig();
            TypeToken<VenueConfig> typeToken  = new TypeToken<VenueConfig>(){};
            // With a null or empty config, jsonToObject may return null, and then no URL is
            // returned.
            VenueConfig configs = JsonUtils.jsonToObject(typeToken, config);
            if (configs != null && configs.getPermissionScreen() != null && configs.getPermissionScreen().getPrivacy() != null) {
                return configs.getPermissionScreen().getPrivacy().getValue();
            }
        }
        return null;
    }

    /**
     * Mirror of getPrivacyPolicyUrl that follows the terms entry instead of privacy.
     */
    public String getTermsOfUseUrl(Venue venue) {
        if(venue != null){
            String config = venue.getConfig();
            TypeToken<VenueConfig> typeToken  = new TypeToken<VenueConfig>(){};
            VenueConfig configs = JsonUtils.jsonToObject(typeToken, config);
            if (configs != null && configs.getPermissionScreen() != null && configs.getPermissionScreen().getTerms() != null) {
                return configs.getPermissionScreen().getTerms().getValue();
            }
        }
        return null;
    }

    /**
     * Load the configuration preferences for the given configuration object provided by the available Venue object
     * @param venue A non-null venue object for which the configurations need to be loaded from
     */
    public void loadVenueConfigurations(Venue venue){
        // Load Wheelchair_accessible configuration from QueryDb, if any and set in the Config manager:
        // Avoid overriding wheelchair config if user has already set it
        if(SharedPreferencesUtils.getFromPreferences(App.get().getApplicationContext(), "use_accessible_route",Boolean.class) == null) {
            // Runs only when no accessible-route preference exists. getVenueWheelchairConfig falls
            // back to the current config value, so a venue without the key leaves the setting
            // unchanged.
            Boolean useAccessibleRoute = getVenueWheelchairConfig(venue);
            App.config().put("wheelchair_access_enabled", useAccessibleRoute);
        }
    }

    /**
     * Helper method to read the wheelchair accessible configuration value for the provided Venue object
     * @param venue A non-null venue object for which the configurations need to be loaded from
     */
    private boolean getVenueWheelchairConfig(Venue venue) {

        // The current config value, default true, is the fallback. A missing or non-integer
        // wheelchair_accessible key throws, is caught, and keeps it.
        boolean useWheelchairAccess = App.config().getBoolean("wheelchair_access_enabled", true);

        if(venue != null && !TextUtils.isEmpty(venue.getConfig())){
            try {
                JSONObject json = new JSONObject(venue.getConfig());
                // Only exactly 1 means enabled. Example: 1 gives true, while 0 or 2 give false.
                useWheelchairAccess = json.getInt("wheelchair_accessible") == 1;
            } catch (JSONException e) {
                Log.e(TAG, "getVenueWheelchairConfig: Error while reading config value for Venue: " + venue.getName(), e);
            }
        }

        return useWheelchairAccess;
    }


    /**
     * Returns the inside off-route threshold as a boxed Double. A null venue, empty config,
     * missing key or bad JSON all give null, so callers must check for null before unboxing.
     */
    public Double getVenueOffrouteDistanceThreshold(Venue venue){
        if(venue != null && !TextUtils.isEmpty(venue.getConfig())){
            try {
                JSONObject json = new JSONObject(venue.getConfig());
                return json.getDouble("offroute_threshold_inside");
            } catch (JSONException e) {
                Log.e(TAG, "getVenueOffrouteDistanceThreshold: Error while reading config value for Venue: " + venue.getName(), e);
            }
        }

        return null;
    }


    /**
     * Only a query whose model contains "sdk" is run, against the selected map's database; for any
     * other model null is returned. query must be non-null.
     */
    public String getUrlFromQuery(DbQuery query) {
        final String[] url = new String[1];
        String sql = query.getQueryWithParams();
        if(TextUtils.isEmpty(query.getModel()) || !query.getModel().contains("sdk")){
            // This is a local config value, not from SDK.
        }else {
            int mapId = App.helper().getSelectedMapId();
            MapDao mapDao = new MapDao(mapId);
            mapDao.query(sql, new DbQueryHandler() {
                @Override
                public void onNewCursor(Cursor cursor) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // Each row overwrites the previous one, so the last row's url is returned.
                        // Example: three rows give the third row's url.
                        url[0] = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            });
        }
        return url[0];
    }

    /**
     * Same model rule as getUrlFromQuery; a query whose model lacks "sdk" gives an empty map.
     */
    public Map<String, String> getAppUrlsFromQuery(DbQuery query) {
        final Map<String, String> result = new HashMap<>();
        String sql = query.getQueryWithParams();
        if(TextUtils.isEmpty(query.getModel()) || !query.getModel().contains("sdk")){
            // This is a local config value, not from SDK.
        }else {
            int mapId = App.helper().getSelectedMapId();
            MapDao mapDao = new MapDao(mapId);
            mapDao.query(sql, new DbQueryHandler() {
                @Override
                public void onNewCursor(Cursor cursor) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        // The three keys are overwritten on every row, so the map reflects the
                        // last row only.
                        result.put("appURL", cursor.getString(cursor.getColumnIndexOrThrow("appURL")));
                        result.put("itunesURL", cursor.getString(cursor.getColumnIndexOrThrow("itunesURL")));
                        result.put("googlePlayURL", cursor.getString(cursor.getColumnIndexOrThrow("googlePlayURL")));
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            });
        }
        return result;
    }

    /**
     * Two lookups with the same map id: first in that map's database, then in the database opened
     * by MapDao's no-argument constructor. Exceptions from either are logged and treated as not
     * found, so the result may be null.
     */
    public Venue getSelectedVenue() {
        int mapID = App.helper().getSelectedMapId();
        Venue venue = null;

        try {
            venue = new MapDao(mapID).getVenueByMapId(mapID);
        }catch (Exception e){
            Log.e(TAG, "getSelectedVenue-1 returns null for mapID = " + getSelectedMapId(), e);
        }

        if(venue == null){
            // Workaround: Venue could not be found for selectedMapId
            // Let's look for the Venue in the default map database:
            try {
                // The fallback searches a different database but still by the selected map id.
                venue = new MapDao().getVenueByMapId(mapID);
            }catch (Exception e){
                Log.e(TAG, "getSelectedVenue-2 returns null for mapID = " + getSelectedMapId(), e);
            }

            if(venue != null){
                // This log reports the default map id, not the selected id used in the lookup.
                Log.d(TAG, "getSelectedVenue-2 returns " + venue.getID() + " for mapID = " + MapKit.getDefaultMapId());
            }
        }

        return venue;
    }




    /**
     * POI Categories:
     * Help to retrieve a list of POI Tile Categories to be used both in MapFragment and
     * in SearchFragment objects (Search Tiles list)
     */
    public class POICategoryInfo{
        /**
         * POICategoryInfo is a non-static inner class, so creating one needs an enclosing helper
         * instance, for example helper.new POICategoryInfo(type, title, icon).
         */
        public PlaceLocationType type;
        public String title;
        public String iconDrawableId;

        /**
         * Stores the three values as given; no null checks.
         */
        public POICategoryInfo(PlaceLocationType type, String title, String iconDrawableId){
            this.type = type;
            this.title = title;
            this.iconDrawableId = iconDrawableId;
        }
    }

    /**
     * Camera viewpoints are cached in App.config() as an Object[] of {mapId, layerName,
     * CameraViewpoint} entries. A cache miss rebuilds the cache from the venue's floor configs
     * once and retries. Any exception, including a failed cast or a missing venue, is logged and
     * gives null.
     */
    public UiConfigMap.CameraViewpoint getDefaultCameraViewpoint(int mapId, String layerName) {

        UiConfigMap.CameraViewpoint viewpoint = null;

        try {

            // The cast expects the Object[] layout that parseFloorCameraJson produces; a value of
            // another type throws and is caught below.
            Object[] cameraData = (Object[]) App.config().getObject("map_default_layer_camera");

            if(cameraData == null){
                // Load camera configs from the floors of the selected venue:
                cameraData = parseFloorCameraJson();
                // Only a non-empty result is cached, because parseFloorCameraJson returns null
                // when no floor has a full camera.
                if(cameraData != null){
                    App.config().put("map_default_layer_camera", cameraData);
                }
            }
            // May still be null if the cached set has no entry for this map and layer.
            viewpoint = getCameraViewPoint(cameraData, mapId, layerName);

            // If no cameraViewpoint was found in the cached data... reload it with parseFloorCameraJson:
            if(viewpoint == null){
                // A miss on existing cached data forces a fresh parse, so floors added since the
                // cache was filled can be found. Example: map 3, layer "L1" not cached → reparse →
                // null only if still absent.
                cameraData = parseFloorCameraJson();
                if(cameraData != null){
                    App.config().put("map_default_layer_camera", cameraData);
                }
                viewpoint = getCameraViewPoint(cameraData, mapId, layerName);
            }

        } catch (Exception e) {
            Log.e(TAG,"getDefaultCameraViewpoint: Error reading camera default Viewpoint", e);
        }
        return viewpoint;
    }

    /**
     * Linear search that returns the first entry whose map id matches exactly and whose layer name
     * matches ignoring case. Entries that are null or shorter than three elements are skipped.
     */
    private UiConfigMap.CameraViewpoint getCameraViewPoint(Object[] cameraData, int mapId, String layerName){
        UiConfigMap.CameraViewpoint viewpoint = null;

        if(cameraData != null) {
            for (Object each : cameraData) {
                Object[] cameraEntry = (Object[]) each;
                if (cameraEntry != null && cameraEntry.length >= 3) {
                    int entryMapId = (Integer) cameraEntry[0];
                    String entryLayerName = (String) cameraEntry[1];
                    // Example: an entry {3, "level1", vp} matches mapId 3 with layerName "Level1".
                    if (entryMapId == mapId && entryLayerName.equalsIgnoreCase(layerName)) {
                        viewpoint = (UiConfigMap.CameraViewpoint) cameraEntry[2];
                        break;
                    }
                }
            }
        }

        return viewpoint;
    }

    /**
     * Builds one cache entry per floor of the selected venue whose config holds all five camera
     * values. Each entry pairs the selected map id with the floor's map id as its layer name.
     */
    private Object[] parseFloorCameraJson() {

        String value;
        List<Object> result = new ArrayList<>();

        MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
        // getSelectedVenue() returning null throws here. The exception reaches
        // getDefaultCameraViewpoint, which catches it.
        List<Floor> floorList = mapDao.getFloorsForVenue(getSelectedVenue().getID());

        for(Floor floor: floorList){
            value = floor.getConfig();
            if (value != null){
                try {
                    // A bad config on one floor is caught inside the loop, so the remaining floors
                    // are still parsed.
                    FloorConfig config = JsonUtils.jsonToObject(new TypeToken<FloorConfig>(){}, value);
                    if(config != null){
                        Double cameraLatitude = config.getCameraLatitude();
                        Double cameraLongitude = config.getCameraLongitude();
                        Double cameraAltitude = config.getCameraAltitude();
                        Double cameraPitch = config.getCameraPitch();
                        Double cameraHeading = config.getCameraHeading();

                        Log.d(TAG, "Camera config for: " + floor.getMapId() + " -> lat: " + cameraLatitude + ", long: " + cameraLongitude + ", alt: " + cameraAltitude + ", pitch: " + cameraPitch + ", heading: " + cameraHeading);

                        // Any NaN value drops the floor. A null getter result would throw on
                        // unboxing, which the per-floor catch turns into a skipped floor.
                        if(!Double.isNaN(cameraLatitude) && !Double.isNaN(cameraLongitude) && !Double.isNaN(cameraAltitude) && !Double.isNaN(cameraPitch) && !Double.isNaN(cameraHeading)){

                            UiConfigMap.CameraViewpoint viewpoint = new UiConfigMap.CameraViewpoint(cameraLatitude, cameraLongitude, cameraAltitude, cameraPitch, cameraHeading);
                            // The layer name is the floor's map id, so getCameraViewPoint matches
                            // it against the layerName the caller passes.
                            Object[] array = {App.helper().getSelectedMapId(), floor.getMapId(), viewpoint};
                            result.add(array);
                        }
                    }

                } catch (Exception e) {
                    Log.e(TAG, "parseFloorCameraJson: Error reading floor camera config", e);
                }
            }
        }

        // An empty result becomes null, so callers do not cache an empty set.
        return result.isEmpty() ? null : result.toArray(new Object[]{});
    }

    /**
     * Reads camera entries from the venue config path android → CONFIG_MAP_DEFAULT_LAYER_CAMERA,
     * and falls back to camera.json in assets when that array is absent. Entries that are invalid
     * are skipped; only JSONException is caught, and it gives null.
     */
    private Object[] parseVenueCameraJson() {

        Object[] cameraData = null;

        try {
            JSONArray cameraList = null;
            // Requires a selected venue; a null venue throws a NullPointerException, which is not
            // caught here.
            String value = getSelectedVenue().getConfig();

            if (!TextUtils.isEmpty(value)) {
                JSONObject json = new JSONObject(value);
                JSONObject androidInfo = json.optJSONObject("android");
                if(androidInfo != null){
                    cameraList = androidInfo.optJSONArray("CONFIG_MAP_DEFAULT_LAYER_CAMERA");
                }

            }
            // The asset file must contain a JSON object with the same array key as the venue
            // config.
            if (cameraList == null) {
                value = FileHelper.readTextFileFromAssets(App.get(), "camera.json");
                JSONObject json = new JSONObject(value);
                cameraList = json.optJSONArray("CONFIG_MAP_DEFAULT_LAYER_CAMERA");
            }

            if (cameraList != null) {
                List<Object[]> list = new ArrayList<>();
                for (int i = 0; i < cameraList.length(); i++) {
                    JSONObject each = cameraList.getJSONObject(i);
                    // mapId defaults to -1 and layerName to an empty string, and both cause the
                    // entry to be rejected below.
                    int mapId = each.optInt("mapId", -1);
                    String layerName = each.optString("layerName");
                    double x = Double.NaN;
                    double y = Double.NaN;
                    double altitude   = Double.NaN;
                    double pitch   = Double.NaN;
                    double heading   = Double.NaN;


                    JSONObject viewpoint = each.optJSONObject("cameraViewpoint");
                    if(viewpoint != null) {
                        // Try camera with hardcoded coordinates: (called Scene camera)
                        x = viewpoint.optDouble("x", Double.NaN);
                        y = viewpoint.optDouble("y", Double.NaN);
                        altitude = viewpoint.optDouble("altitude", Double.NaN);
                        pitch = viewpoint.optDouble("pitch", Double.NaN);
                        heading = viewpoint.optDouble("heading", Double.NaN);
                    }

                    // All seven values are required. Example: a viewpoint missing "pitch" keeps it
                    // NaN and the entry is dropped.
                    if (mapId != -1 && !TextUtils.isEmpty(layerName) && !Double.isNaN(x) && !Double.isNaN(y) && !Double.isNaN(altitude) && !Double.isNaN(pitch) && !Double.isNaN(heading)) {
                        // y is passed before x, matching the latitude-then-longitude order used
                        // for floor cameras.
                        UiConfigMap.CameraViewpoint cameraViewpoint = new UiConfigMap.CameraViewpoint(y, x, altitude, pitch, heading);
                        Object[] array = {mapId, layerName, cameraViewpoint};
                        list.add(array);
                    }
                }

                // Convert list to array:
                Object[] arr = new Object[list.size()];
                cameraData = list.toArray(arr);
            }

        } catch (JSONException e) {
            Log.e(TAG, "parseVenueCameraJson: Error reading venue camera config", e);
        }

        return cameraData;
    }

    /**
     * Reports only what setCarSavedOnThisSession last stored on this instance.
     */
    public boolean wasCarSavedOnThisSession() {
        return this.carSavedOnThisSession;
    }

    public void setCarSavedOnThisSession(boolean carSavedOnThisSession) {
        this.carSavedOnThisSession = carSavedOnThisSession;
    }


    /**
     * Reads the "poi_tile_categories" config object, an Object[] of {mapId, List<POICategoryInfo>}
     * pairs, and returns the list for the selected map. When there is no config or no matching
     * entry it returns a new empty list.
     */
    public List<POICategoryInfo> getPOITileCategoriesInfo() {

        List<POICategoryInfo> result = new ArrayList<>();

        Object[] dataSet = (Object[])App.config().getObject("poi_tile_categories");
        if(dataSet != null) {
            for (int i = 0; i < dataSet.length; i++) {
                Object[] entry = (Object[]) dataSet[i];
                // The cast unboxes entry[0], so each entry's first element must be an Integer map
                // id.
                if (entry != null && (int) entry[0] == App.helper().getSelectedMapId()) {
                    // The stored list itself is returned, not a copy, so a caller that changes it
                    // changes the config entry.
                    return (List<POICategoryInfo>) entry[1];
                }
            }
        }

        return result;
    }

    /**
     *  Firebase is a global database. Each different map_id points to a different set of
     *  streams. To segment these streams (and notifications) we add the MapInfo.name to find
     *  the specific segment of this map.
     *
     * @return A String value containing the current Campus Id as used by our Firebase CMS in
     * lower-case characters without spaces.
     * If currently no campus has been selected, just null will be returned.
     *
     */
    public String getCurrentCampusFirebaseId() {
        // Null unless a map name is found for the selected map, or failing that for the default
        // map.
        String campusId = null;
        MapInfo mapInfo;

        // Skips the lookup while no map is selected, sentinel -1, and goes straight to the default
        // map.
        if(App.helper().getSelectedMapId() != -1){
            // Selected map info:
            mapInfo = MapKit.getMapInfoForId(App.helper().getSelectedMapId());
            if(mapInfo != null){
                campusId = mapInfo.getMapName();
            }
        }

        // Covers both an unselected map and a selected map without MapInfo.
        if(campusId == null){
            // Try the Default map info:
            mapInfo = MapKit.getMapInfoForId(MapKit.getDefaultMapId());
            if(mapInfo != null){
                campusId = mapInfo.getMapName();
            }
        }

        if(campusId != null){
            // Normalizes the name: trims the ends, lowercases it and removes every space. Example:
            // " Main Campus " becomes "maincampus".
            campusId = campusId.trim().toLowerCase().replace(" ", "");
        }

        return campusId;
    }

    /**
     * Sends a local broadcast only, so receivers must be registered in this process through
     * LocalBroadcastManager.
     */
    public void forceReport(HashMap<String, String>customValues){
        Intent intent = new Intent("medinav-sdk-force-report");
        // The extra is omitted for null or empty maps, so receivers see no customValues key rather
        // than an empty map.
        if(customValues != null && !customValues.isEmpty()){
            intent.putExtra("customValues", customValues);
        }
        LocalBroadcastManager.getInstance(App.get()).sendBroadcast(intent);
    }

    /**
     * Consent is stored as an integer; a missing key or 0 gives false, and any other value gives
     * true.
     */
    public boolean hasPrivacyPolicyConsent() {
        final Integer result = (Integer)SharedPreferencesUtils.getFromPreferences(App.get(),"PRIVACY_POLICY_CONSENT", Integer.class);
        return result != null && result != 0;
    }

    public void setPrivacyPolicyConsent(boolean privacyPolicyConsent) {
        // Booleans are saved as 1 or 0, which hasPrivacyPolicyConsent reads back.
        SharedPreferencesUtils.saveToPreferences(App.get(),"PRIVACY_POLICY_CONSENT", privacyPolicyConsent ? 1: 0);
    }


    /**
     * Runs on the main looper after 2000 ms and does nothing if the app is in the background by
     * then. Otherwise it initializes LocationKit when asked, starts tracking, and may schedule a
     * data sync 1000 ms later.
     */
    private void startLocationProviderTracking(boolean needInitializeLocationProvider, String newApiKey){
        // Delay this operation to next UI thread:
        new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SysHelper.logMethod(10);    // trigger 10 stack back jumps
                        // The background check happens at run time, after the delay, not when
                        // tracking was requested.
                        if(SysHelper.isAppInBackground(App.get())){
                            // App no longer in foreground:
                            Log.e(TAG, "App no longer in foreground (2 seconds after startLocationProviderTracking request)");
                            return;
                        }

                        // Initializing LocationKit is what creates the provider fetched on the
                        // next line, so this flag must be true whenever no provider exists.
                        if(needInitializeLocationProvider){
                            Log.e(TAG, "BaseAppHelper.restartLocationTracking-init");
                            LocationKit.init(EvmetiaSdk.getInstance());
                        }

                        Log.e(TAG, "BaseAppHelper.restartLocationTracking-startTracking");
                        LocationKit.getLocationProvider().startTracking();

                        // onApplicationInit sets this key to false, so the sync branch runs only
                        // if the key is later set to true; it also needs network access.
                        if(App.config().getBoolean("CONFIG_ENABLE_LOCATION_SYNC", false)){
                            // This service is handled by BackgroundLocator
                            if(SysHelper.isNetworkAvailable(App.get())){
                                new Handler(Looper.getMainLooper())
                                        .postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                Log.e(TAG, "BaseAppHelper.restartLocationTracking-syncDb");
                                                LocationKit.getLocationProvider().synchronizeData();

                                            }
                                        }, 1000);
                            }
                        }
                    }
                }, 2000);
    }

    /**
     * Helper method to look for the given Alert through the available ZoneAlerts rules triggered by
     * the given Venue
     * @param customZoneAlerts List of CustomAlert objects available for the current Venue
     * @param zonedAlert RegionAlerts triggered by LocationKit
     * @return a non-negative index if the given ZonedAlert is found in the available customZoneAlerts list.
     */
    public int checkCustomZoneAlerts(List<CustomAlert> customZoneAlerts, RegionAlert zonedAlert) {
        // Returns the index of the first alert whose non-empty id appears anywhere in the region
        // message, or -1. Example: ids ["", "ER"] and message "Entering ER zone" give 1.
        for(int i = 0; i < customZoneAlerts.size(); i++){
            CustomAlert custom = customZoneAlerts.get(i);
            // This is a substring test, so a short id can also match inside a longer word in the
            // message.
            if(!TextUtils.isEmpty(custom.getId()) && zonedAlert.getMessage().contains(custom.getId())){
                return i;
            }
        }
        return -1;
    }

    /**
     * Parses the rich_zone_alerts array from the venue config into CustomAlert objects. A missing
     * array or bad JSON is logged and returns the alerts built so far, often an empty list.
     */
    public List<CustomAlert> getCustomZoneAlertsForVenue(Venue venue) {
        List<CustomAlert> customAlerts = new ArrayList<>();
        if(venue != null && !TextUtils.isEmpty(venue.getConfig())){
            try {
                JSONObject json = new JSONObject(venue.getConfig());
                JSONArray zoneAlerts = json.getJSONArray("rich_zone_alerts");

                for(int i = 0; i < zoneAlerts.length(); i++){
                    JSONObject each = zoneAlerts.getJSONObject(i);
                    CustomAlert alert = new CustomAlert();
                    // optString gives an empty string for an absent field, so alerts without an id
                    // are kept but never match in checkCustomZoneAlerts.
                    alert.setId(each.optString("id"));
                    alert.setBackgroundColor(each.optString("background-color"));
                    alert.setRichText(each.optString("rich-text"));
                    alert.setUrl(each.optString("url"));
                    customAlerts.add(alert);
                }
            } catch (JSONException e) {
                Log.e(TAG, "getVenueFaqUrl: Error while reading config value for Venue: " + venue.getName(), e);
            }
        }
        return customAlerts;
    }

    /**
     * Returns null when the venue has no config or no emergency_screen object. Otherwise it
     * returns an alert built from that object.
     */
    public CustomAlert getEmergencyAlertForVenue(Venue venue) {
        CustomAlert customAlert = null;
        if(venue != null && !TextUtils.isEmpty(venue.getConfig())){
            try {
                JSONObject json = new JSONObject(venue.getConfig());
                JSONObject emergencyScreen = json.optJSONObject("emergency_screen");
                if(emergencyScreen != null){
                    customAlert = new CustomAlert();
                    // Absent valid_from or valid_to become 0, and absent strings become empty.
                    customAlert.setValidFrom(emergencyScreen.optInt("valid_from", 0));
                    customAlert.setValidTo(emergencyScreen.optInt("valid_to", 0));
                    customAlert.setContentUrl(emergencyScreen.optString("content_url"));
                    customAlert.setOfflineFilename(emergencyScreen.optString("offline_filename"));
                }
            } catch (JSONException e) {
                Log.e(TAG, "getVenueFaqUrl: Error while reading config value for Venue: " + venue.getName(), e);
            }
        }
        return customAlert;
    }

    public boolean isShownEmergencyAlert() {
        return shownEmergencyAlert;
    }

    /**
     * Only stores the flag; callers decide when an emergency alert counts as shown.
     */
    public void setShownEmergencyAlert(boolean shownEmergencyAlert) {
        this.shownEmergencyAlert = shownEmergencyAlert;
    }

    /**
     * Builds a new list on each call with a fixed set of POI types; it reads neither config nor
     * the database.
     */
    public List<PlaceLocationType> getMapPoiList() {

        List<PlaceLocationType> result = new ArrayList<>();

        // PlaceLocationType categories shown as POIs on the map:
        result.add(PlaceLocationType.ATM);
        result.add(PlaceLocationType.Cafeteria);
        result.add(PlaceLocationType.Chapel);
        result.add(PlaceLocationType.CoffeeShop);
        result.add(PlaceLocationType.ConferenceRooms);
        result.add(PlaceLocationType.Courtyard);
        result.add(PlaceLocationType.Dining);
        result.add(PlaceLocationType.Elevator);
        result.add(PlaceLocationType.EmergencyDepartment);
        result.add(PlaceLocationType.Entrance);
        result.add(PlaceLocationType.Exit);
        result.add(PlaceLocationType.Escalator);
        result.add(PlaceLocationType.InformationDesk);
        result.add(PlaceLocationType.Kiosk);
        result.add(PlaceLocationType.Lobby);
        result.add(PlaceLocationType.MedicalOffice);
        result.add(PlaceLocationType.OutpatientTesting);
        result.add(PlaceLocationType.OutpatientTreatment);
        result.add(PlaceLocationType.Pharmacy);
        result.add(PlaceLocationType.Registration);
        result.add(PlaceLocationType.RestRoom);
        result.add(PlaceLocationType.Shop);
        result.add(PlaceLocationType.GiftShop);
        result.add(PlaceLocationType.Stairs);
        result.add(PlaceLocationType.VendingMachine);

        return result;

    }
}
