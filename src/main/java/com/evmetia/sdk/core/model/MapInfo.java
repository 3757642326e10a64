/*
 * Holds one map's configuration as a string-keyed value map, plus static tables of field names
 * used to read that configuration from JSON and to relate it to VG_-prefixed engine config keys.
 * getJsonMapField turns one JSON field into a Long, Boolean, Integer, Double or String chosen by
 * the field name, and the typed getters later cast those values back out of mHashMap. A stored
 * value's type must therefore match what its getter casts to. The four SQLite database getters
 * first consult per-language entries in localizedDatabases when the LOCALIZED_DATABASE_ENABLED
 * config flag is on, and otherwise fall back to the map fields. Loading, updating and offline
 * status are plain flags kept apart from the value map.
 */
package com.evmetia.sdk.core.model;

import android.text.TextUtils;
import android.util.Log;

import com.evmetia.sdk.core.CoreKit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per map: its values live in mHashMap, its per-language database entries in
 * localizedDatabases, and its status in three boolean fields.
 */
public class MapInfo{

    /**
     * Only dump logs under this tag.
     */
    private static final String LOG_TAG = "MapKit,MapInfo";

    /**
     * Each VG_ constant from here through VG_SQLITE_DB_FILENAME is listed in mVGConfigFields, and
     * most of them are keys of mMapToVGConfigRelation.
     */
    public static final String VG_CONFIG_MAP_NAME = "VG_CONFIG_MAP_NAME";
    public static final String VG_CONFIG_MAP_SECRET = "VG_CONFIG_MAP_SECRET";
    public static final String VG_CONFIG_MAP_LICENSE_URL = "VG_CONFIG_MAP_LICENSE_URL";
    public static final String VG_CONFIG_MAP_VERSION = "VG_CONFIG_MAP_VERSION";
    public static final String VG_CONFIG_USERNAME = "VG_CONFIG_USERNAME";
    public static final String VG_CONFIG_P = "VG_CONFIG_P";
    public static final String VG_CONFIG_SERVER_URL = "VG_CONFIG_SERVER_URL";
    public static final String VG_CONFIG_HASH = "VG_CONFIG_HASH";
    public static final String VG_CONFIG_HASH_SLOT = "VG_CONFIG_HASH_SLOT";
    public static final String VG_STACK_MODE = "VG_STACK_MODE";
    public static final String VG_STACK_MODE_CUSTOM_X = "VG_STACK_MODE_CUSTOM_X";
    public static final String VG_STACK_MODE_CUSTOM_Y = "VG_STACK_MODE_CUSTOM_Y";
    public static final String VG_STACK_MODE_CUSTOM_Z = "VG_STACK_MODE_CUSTOM_Z";
    /**
     * This key has no entry in mMapToVGConfigRelation, so getMapToVGConfigCorrelation returns null
     * for it.
     */
    public static final String VG_STACK_VIEW_DISTANCE_BUFFER_RATIO = "VG_STACK_VIEW_DISTANCE_BUFFER_RATIO";
    public static final String VG_PARAM_FAR_AWAY_HEIGHT = "VG_PARAM_FAR_AWAY_HEIGHT";
    public static final String VG_PARAM_STACK_VIEW_PITCH = "VG_PARAM_STACK_VIEW_PITCH";
    public static final String VG_PARAM_STACK_VIEW_HEADING = "VG_PARAM_STACK_VIEW_HEADING";
    public static final String VG_PARAM_LAYER_MAX_SIZE = "VG_PARAM_LAYER_MAX_SIZE";
    public static final String VG_PARAM_LAYER_DISTANCE = "VG_PARAM_LAYER_DISTANCE";
    /**
     * Like the buffer ratio key, this one has no relation entry and correlates to null.
     */
    public static final String VG_PARAM_OUTSIDE_LAYERS_VISIBLE = "VG_PARAM_OUTSIDE_LAYERS_VISIBLE";
    public static final String VG_PARAM_LAYER_DISTANCE_FROM_CURRENT = "VG_PARAM_LAYER_DISTANCE_FROM_CURRENT";
    public static final String VG_ROUTE_LINK_FLOORS = "VG_ROUTE_LINK_FLOORS";
    /**
     * Its value differs from SQLITE_DB_FILENAME's value only in letter case. HashMap keys are
     * case-sensitive, so the two never collide in a map, but getJsonMapField's equalsIgnoreCase
     * treats them alike.
     */
    public static final String VG_SQLITE_DB_FILENAME = "SQLITE_DB_FILENAME";

    /**
     * BUNDLED_MAP_PROVIDER below holds the same text as PROVIDER_VISIOGLOBE, so equals comparisons
     * between the two succeed.
     */
    public static final String PROVIDER_EVMETIA = "EVMETIA";
    public static final String PROVIDER_VISIOGLOBE = "VISIOGLOBE";
    public static final String PROVIDER_TELMENO = "TELMENO";

    public static final String BUNDLED_MAP_PROVIDER = "VISIOGLOBE";
    public static final int BUNDLED_MAP_ID = 0;
    public static final String BUNDLED_MAP_NAME = "Bundled Map";
    /**
     * Used both as a key in mMapInfoFields and mHashMap; getJsonMapField parses it as a boolean,
     * and isBundledAsset reads it.
     */
    public static final String BUNDLED_ASSET = "bundled";

    /**
     * Keys of mHashMap and of JSON map records. getJsonMapField chooses each value's type from
     * these names. PROVIDER itself is not in mMapInfoFields and is read only by getProvider.
     */
    public static final String PROVIDER = "provider";
    public static final String MAP_ID = "map_id";
    public static final String MAP_NAME = "map_name";
    public static final String READABLE_MAP_NAME = "readable_map_name";
    public static final String MAP_DESCRIPTION = "map_description";
    public static final String SECRET_CODE = "secret_code";
    public static final String LICENSE_ID = "license_id";
    public static final String VERSION_TIMESTAMP = "version_timestamp";
    public static final String SQLITE_DB_URL = "sqlite_db_url";
    public static final String SQLITE_DB_FILENAME = "sqlite_db_filename";
    public static final String SQLITE_DB_TIMESTAMP = "sqlite_db_timestamp";
    public static final String SQLITE_DB_MD5 = "sqlite_db_md5";
    public static final String SQLITE_MAP_MD5 = "sqlite_map_md5";
    public static final String CONFIG_SERVER_URL = "config_server_url";
    public static final String CONFIG_HASH = "config_hash";
    public static final String CONFIG_HASH_SLOT = "config_hash_slot";
    public static final String VIEW_STACK_MODE = "view_stack_mode";
    public static final String VIEW_STACK_MODE_CUSTOM_X = "view_stack_mode_custom_x";
    public static final String VIEW_STACK_MODE_CUSTOM_Y = "view_stack_mode_custom_y";
    public static final String VIEW_STACK_MODE_CUSTOM_Z = "view_stack_mode_custom_z";
    public static final String VIEW_PARAM_FAR_AWAY_HEIGHT = "view_param_far_away_height";
    public static final String VIEW_PARAM_STACK_VIEW_PITCH = "view_param_stack_view_pitch";
    public static final String VIEW_PARAM_STACK_VIEW_HEADING = "view_param_stack_view_heading";
    public static final String VIEW_PARAM_LAYER_MAX_SIZE = "view_param_layer_max_size";
    public static final String VIEW_PARAM_LAYER_DISTANCE = "view_param_layer_distance";
    public static final String VIEW_PARAM_LAYER_DISTANCE_FROM_CURRENT = "view_param_layer_distance_from_current";
    public static final String BACKGROUND_COLOR1 = "background_color1";
    public static final String BACKGROUND_COLOR2 = "background_color2";
    public static final String VIEW_ROUTE_LINK_FLOOR = "view_route_link_floor";
    /**
     * These four keys are absent from mMapInfoFields. The first three are nonetheless targets in
     * mMapToVGConfigRelation.
     */
    public static final String MAP_USER_NAME = "map_user_name";
    public static final String MAP_P = "map_password";
    public static final String MAP_SERVER_URL = "map_server_url";
    public static final String TEXT_TO_SPEECH = "text_to_speech";
    public static final String DOWNLOAD_MAP_URL = "download_map_url";
    /**
     * The one field that getJsonMapField reads with a default of -1 instead of failing when it is
     * missing.
     */
    public static final String ANALYTICS_ID = "mod_analitics_id";


    //Telmeno
    public static final String TELMENO_API_KEY = "api_key";
    /**
     * Both Telmeno keys reach getJsonMapField's string branch, so they are stored as String.
     */
    public static final String TELMENO_PDB_PATH = "pdb_path";

    //Detailed view
    public static final String VIEW_DETAILED_MODE_CUSTOM = "view_detailed_mode_custom";
    /**
     * None of the detailed-view keys match a numeric branch in getJsonMapField, so they are stored
     * as strings, and this class has no getters for them.
     */
    public static final String VIEW_DETAILED_MODE_CUSTOM_X = "view_detailed_mode_custom_x";
    public static final String VIEW_DETAILED_MODE_CUSTOM_Y = "view_detailed_mode_custom_y";
    public static final String VIEW_DETAILED_MODE_CUSTOM_Z = "view_detailed_mode_custom_z";
    public static final String VIEW_DETAILED_MODE_CUSTOM_PITCH = "view_detailed_mode_custom_pitch";
    public static final String VIEW_DETAILED_MODE_CUSTOM_HEADING = "view_detailed_mode_custom_heading";

    /**
     * Status flags live outside mHashMap, so neither getConfig nor dump exposes them. All three
     * start false and change only through their setters.
     */
    private boolean mIsAvailableOffline = false;
    private boolean mIsMapLoading = false;
    private boolean mIsMapUpdating = false;

    /**
     * These 39 keys are listed in mMapInfoFields. getMapInfoFields hands out this array itself,
     * and getMapInfoFieldList copies it.
     */
    private static String[] mMapInfoFields = {
        MAP_ID, BUNDLED_ASSET, READABLE_MAP_NAME, MAP_NAME, MAP_DESCRIPTION, SECRET_CODE, LICENSE_ID,
        VERSION_TIMESTAMP, SQLITE_DB_URL, SQLITE_DB_FILENAME, SQLITE_DB_TIMESTAMP, SQLITE_DB_MD5,
        SQLITE_MAP_MD5, CONFIG_SERVER_URL, CONFIG_HASH, CONFIG_HASH_SLOT, VIEW_STACK_MODE,
        VIEW_STACK_MODE_CUSTOM_X, VIEW_STACK_MODE_CUSTOM_Y, VIEW_STACK_MODE_CUSTOM_Z,
        VIEW_PARAM_FAR_AWAY_HEIGHT, VIEW_PARAM_STACK_VIEW_PITCH, VIEW_PARAM_STACK_VIEW_HEADING,
        VIEW_PARAM_LAYER_MAX_SIZE, VIEW_PARAM_LAYER_DISTANCE,
        VIEW_PARAM_LAYER_DISTANCE_FROM_CURRENT, VIEW_ROUTE_LINK_FLOOR, TELMENO_API_KEY,
        TELMENO_PDB_PATH, VIEW_DETAILED_MODE_CUSTOM, VIEW_DETAILED_MODE_CUSTOM_X,
        VIEW_DETAILED_MODE_CUSTOM_Y, VIEW_DETAILED_MODE_CUSTOM_Z, VIEW_DETAILED_MODE_CUSTOM_PITCH,
        VIEW_DETAILED_MODE_CUSTOM_HEADING, BACKGROUND_COLOR1, BACKGROUND_COLOR2, DOWNLOAD_MAP_URL,
        ANALYTICS_ID
    };

    /**
     * Engine-side key list; two of its 23 keys have no mapping in mMapToVGConfigRelation.
     */
    private static String[] mVGConfigFields = {
        VG_CONFIG_MAP_NAME, VG_CONFIG_MAP_SECRET, VG_CONFIG_MAP_LICENSE_URL,  VG_CONFIG_MAP_VERSION,
        VG_CONFIG_USERNAME, VG_CONFIG_P, VG_CONFIG_SERVER_URL, VG_CONFIG_HASH, VG_CONFIG_HASH_SLOT,
        VG_STACK_MODE, VG_STACK_MODE_CUSTOM_X, VG_STACK_MODE_CUSTOM_Y, VG_STACK_MODE_CUSTOM_Z,
        VG_STACK_VIEW_DISTANCE_BUFFER_RATIO, VG_PARAM_FAR_AWAY_HEIGHT, VG_PARAM_STACK_VIEW_PITCH,
        VG_PARAM_STACK_VIEW_HEADING, VG_PARAM_LAYER_MAX_SIZE, VG_PARAM_LAYER_DISTANCE,
        VG_PARAM_OUTSIDE_LAYERS_VISIBLE, VG_PARAM_LAYER_DISTANCE_FROM_CURRENT, VG_ROUTE_LINK_FLOORS,
        VG_SQLITE_DB_FILENAME
    };

    /**
     * Keyed by VG_ name, with the matching mHashMap key as value; the static block below fills it
     * with 21 entries.
     */
    private static HashMap<String, String> mMapToVGConfigRelation = new HashMap<>();

    static {
        mMapToVGConfigRelation.put(VG_CONFIG_MAP_NAME, MAP_NAME);
        mMapToVGConfigRelation.put(VG_CONFIG_MAP_SECRET, SECRET_CODE);
        mMapToVGConfigRelation.put(VG_CONFIG_MAP_LICENSE_URL, LICENSE_ID);
        mMapToVGConfigRelation.put(VG_CONFIG_MAP_VERSION, VERSION_TIMESTAMP);
        // MAP_USER_NAME, MAP_P and MAP_SERVER_URL are targets here even though mMapInfoFields does
        // not list them.
        mMapToVGConfigRelation.put(VG_CONFIG_USERNAME, MAP_USER_NAME);
        mMapToVGConfigRelation.put(VG_CONFIG_P, MAP_P);
        mMapToVGConfigRelation.put(VG_CONFIG_SERVER_URL, MAP_SERVER_URL);
        mMapToVGConfigRelation.put(VG_CONFIG_HASH, CONFIG_HASH);
        mMapToVGConfigRelation.put(VG_CONFIG_HASH_SLOT, CONFIG_HASH_SLOT);
        mMapToVGConfigRelation.put(VG_STACK_MODE, VIEW_STACK_MODE);
        mMapToVGConfigRelation.put(VG_STACK_MODE_CUSTOM_X, VIEW_STACK_MODE_CUSTOM_X);
        mMapToVGConfigRelation.put(VG_STACK_MODE_CUSTOM_Y, VIEW_STACK_MODE_CUSTOM_Y);
        mMapToVGConfigRelation.put(VG_STACK_MODE_CUSTOM_Z, VIEW_STACK_MODE_CUSTOM_Z);
        mMapToVGConfigRelation.put(VG_PARAM_FAR_AWAY_HEIGHT, VIEW_PARAM_FAR_AWAY_HEIGHT);
        mMapToVGConfigRelation.put(VG_PARAM_STACK_VIEW_PITCH, VIEW_PARAM_STACK_VIEW_PITCH);
        mMapToVGConfigRelation.put(VG_PARAM_STACK_VIEW_HEADING, VIEW_PARAM_STACK_VIEW_HEADING);
        mMapToVGConfigRelation.put(VG_PARAM_LAYER_MAX_SIZE, VIEW_PARAM_LAYER_MAX_SIZE);
        mMapToVGConfigRelation.put(VG_PARAM_LAYER_DISTANCE, VIEW_PARAM_LAYER_DISTANCE);
        mMapToVGConfigRelation.put(VG_PARAM_LAYER_DISTANCE_FROM_CURRENT,
                VIEW_PARAM_LAYER_DISTANCE_FROM_CURRENT);
        mMapToVGConfigRelation.put(VG_ROUTE_LINK_FLOORS, VIEW_ROUTE_LINK_FLOOR);
        // Relates to the plain map field, not to any localized database entry that
        // getSqliteDbFilename may prefer.
        mMapToVGConfigRelation.put(VG_SQLITE_DB_FILENAME, SQLITE_DB_FILENAME);
    }

    /**
     * Returns the shared static array, so writing into it changes it for every caller; use
     * getMapInfoFieldList for a private copy.
     */
    public static String[] getMapInfoFields(){
        return mMapInfoFields;
    }

    public static String[] getVGConfigFields(){
        return mVGConfigFields;
    }

    private static HashMap<String, String> getMapToVGConfigRelation(){
        return mMapToVGConfigRelation;
    }

    /**
     * The argument is looked up as a VG_ key despite its name. For example, VG_CONFIG_MAP_NAME
     * yields map_name. Unknown keys, and the two unmapped VG_ keys, yield null.
     */
    public static String getMapToVGConfigCorrelation(String mapKey) {
        return mMapToVGConfigRelation.get(mapKey);
    }

    /**
     * Builds a new ArrayList on each call, so callers may modify the result without touching
     * mMapInfoFields.
     */
    public static List<String> getMapInfoFieldList(){
        List<String> mapInfoList = new ArrayList<>();
        for (int i = 0; i < mMapInfoFields.length; i++){
            mapInfoList.add(mMapInfoFields[i]);
        }
        return mapInfoList;
    }

    /**
     * Values are typed by getJsonMapField or by the setters below, and each getter casts to the
     * type it expects.
     */
    private HashMap<String, Object> mHashMap = new HashMap<String, Object>();

    /**
     * Returns the live map, so puts through it are what the getters read, and they must use the
     * same types getJsonMapField would store.
     */
    public HashMap<String, Object> getConfig(){
        return mHashMap;
    }

    public String getProvider(){
        return (String)mHashMap.get(PROVIDER);
    }

    /**
     * The unboxing cast needs an Integer under MAP_ID, which getJsonMapField's getInt branch
     * provides. An absent key makes the cast throw.
     */
    public int getMapId() {
        return (int) mHashMap.get(MAP_ID);
    }
    //get readable map name
    public String getMapName() { return (String) mHashMap.get(READABLE_MAP_NAME);}
    //get map name id
    public String getMapNameId() { return (String) mHashMap.get(MAP_NAME); }
    //get map description
    public String getMapDescription() { return (String) mHashMap.get(MAP_DESCRIPTION); }
    //get map secret code
    public long getSecretCode() {
        // Returns 0 when no secret code is stored; otherwise expects the Long from
        // getJsonMapField's getLong branch.
        return mHashMap.get(SECRET_CODE) == null ? 0 : (long) mHashMap.get(SECRET_CODE);
    }
    //get map license id
    public String getLicenseID() {
        return (String) mHashMap.get(LICENSE_ID);
    }
    //get map version timestamp
    public long getVersionTimestamp() { return mHashMap.get(VERSION_TIMESTAMP) != null ?
                    Long.parseLong(mHashMap.get(VERSION_TIMESTAMP).toString()) : 0; }
    //get map sqlite database url
    public String getSqliteDbUrl() {
        // When localized databases are enabled and any are registered, the device language picks
        // the entry; if it is empty the SDK locale is used instead. A missing language falls back
        // to the SDK locale's language entry, and if that is missing too, the plain map field is returned.
        if (CoreKit.config().getBoolean("LOCALIZED_DATABASE_ENABLED", false) && !localizedDatabases.isEmpty()) {
            // Example: device language "fr", SDK locale "en", entries for "en" and "es". The "fr"
            // lookup misses, the SDK lookup finds "en", and that entry's url is returned.
            String defaultLocale = Locale.getDefault().getLanguage();
            if (TextUtils.isEmpty(defaultLocale)) {
                defaultLocale = CoreKit.getEvmetiaSdk().getLocale().getLanguage();
            }
            if (!TextUtils.isEmpty(defaultLocale)) {
                LocalizedMapDatabase localized = localizedDatabases.get(defaultLocale);
                if (localized != null) {
                    return localized.url;
                }
                // When the device language was empty, this repeats the same SDK-language lookup
                // that just failed.
                defaultLocale = CoreKit.getEvmetiaSdk().getLocale().getLanguage();
                localized = localizedDatabases.get(defaultLocale);
                if (localized != null) {
                    return localized.url;
                }
            }
        }
        // Also reached when the flag is off or localizedDatabases is empty, even if entries exist.
        return (String) mHashMap.get(SQLITE_DB_URL);
    }
    //get map sqlite database filename
    public String getSqliteDbFilename() {
        if (CoreKit.config().getBoolean("LOCALIZED_DATABASE_ENABLED", false) && !localizedDatabases.isEmpty()) {
            String defaultLocale = Locale.getDefault().getLanguage();
            if (TextUtils.isEmpty(defaultLocale)) {
                defaultLocale = CoreKit.getEvmetiaSdk().getLocale().getLanguage();
            }
            if (!TextUtils.isEmpty(defaultLocale)) {
                LocalizedMapDatabase localized = localizedDatabases.get(defaultLocale);
                if (localized != null) {
                    return localized.filename;
                }
                // Like the URL getter, the second lookup here uses the SDK locale's language,
                // so the URL and the filename come from the same entry
                // when the device language has no database.
                defaultLocale = CoreKit.getEvmetiaSdk().getLocale().getLanguage();
                localized = localizedDatabases.get(defaultLocale);
                if (localized != null) {
                    return localized.filename;
                }
            }
        }
        // The plain field that VG_SQLITE_DB_FILENAME correlates to.
        return (String) mHashMap.get(SQLITE_DB_FILENAME);
    }
    //get map sqlite database filename timestamp
    public long getSqliteDbTimestamp() {
        if (CoreKit.config().getBoolean("LOCALIZED_DATABASE_ENABLED", false) && !localizedDatabases.isEmpty()) {
            String defaultLocale = Locale.getDefault().getLanguage();
            if (TextUtils.isEmpty(defaultLocale)) {
                defaultLocale = CoreKit.getEvmetiaSdk().getLocale().getLanguage();
            }
            if (!TextUtils.isEmpty(defaultLocale)) {
                LocalizedMapDatabase localized = localizedDatabases.get(defaultLocale);
                if (localized != null) {
                    return localized.timestamp;
                }
                // The second lookup uses the SDK locale's language, the same rule as the filename
                // and URL getters.
                defaultLocale = CoreKit.getEvmetiaSdk().getLocale().getLanguage();
                localized = localizedDatabases.get(defaultLocale);
                if (localized != null) {
                    return localized.timestamp;
                }
            }
        }
        // This fallback cast needs a Long stored under SQLITE_DB_TIMESTAMP; an absent key makes it
        // throw.
        return (long) mHashMap.get(SQLITE_DB_TIMESTAMP);
    }
    //get map sqlite database md5 hash parameter
    public String getSqliteDbMD5() {
        if (CoreKit.config().getBoolean("LOCALIZED_DATABASE_ENABLED", false) && !localizedDatabases.isEmpty()) {
            String defaultLocale = Locale.getDefault().getLanguage();
            if (TextUtils.isEmpty(defaultLocale)) {
                defaultLocale = CoreKit.getEvmetiaSdk().getLocale().getLanguage();
            }
            if (!TextUtils.isEmpty(defaultLocale)) {
                LocalizedMapDatabase localized = localizedDatabases.get(defaultLocale);
                if (localized != null) {
                    return localized.md5;
                }
                // The same SDK-language second lookup as the other three getters, so all four
                // return values from one entry.
                defaultLocale = CoreKit.getEvmetiaSdk().getLocale().getLanguage();
                localized = localizedDatabases.get(defaultLocale);
                if (localized != null) {
                    return localized.md5;
                }
            }
        }
        return (String) mHashMap.get(SQLITE_DB_MD5);
    }

    /**
     * Checks only whether an entry exists for the language and ignores LOCALIZED_DATABASE_ENABLED.
     * For example, with an "en" entry present, "en" gives true, while "" or null gives false.
     */
    public boolean hasDatabaseForLocale(String language) {
        if (TextUtils.isEmpty(language) || localizedDatabases == null || localizedDatabases.get(language) == null) {
            return false;
        }
        return true;
    }

    //get map sqlite map md5 hash parameter
    public String getSqliteMapMD5() { return (String) mHashMap.get(SQLITE_MAP_MD5); }
    //get map configuration hash parameter
    public String getConfigHash() { return (String) mHashMap.get(CONFIG_HASH); }
    //get map configuration hash slot
    public String getConfigHashSlot() { return (String) mHashMap.get(CONFIG_HASH_SLOT); }
    //get configuration server url
    public String getConfigServerUrl() { return (String) mHashMap.get(CONFIG_SERVER_URL); }
    //get view stack mode
    public int getViewStackMode() { return (int) mHashMap.get(VIEW_STACK_MODE); }

    public String getDownloadMapUrl() { return (String) mHashMap.get(DOWNLOAD_MAP_URL); }
    //check if map should be used from assets
    public boolean isBundledAsset() {
        // An absent key counts as not bundled; otherwise expects the Boolean put by
        // setIsBundledAsset or getJsonMapField.
        Object bundled = mHashMap.get(BUNDLED_ASSET);
        return (bundled != null ? (boolean) bundled : false);
    }
    //get analytics mod ID
    public int getAnalyticsId() {
        // Returns -1 when the JSON omitted the field, since getJsonMapField used optInt. The key
        // must still be present in mHashMap for the cast to succeed.
        return (int) mHashMap.get(ANALYTICS_ID);
    }

    //get view stack mode custom coordinates
    public double getViewStackModeCustomX() { return (double) mHashMap.get(VIEW_STACK_MODE_CUSTOM_X); }
    /**
     * These double getters expect the Double that getJsonMapField's getDouble branch produces. A
     * value put as another type through getConfig fails the cast.
     */
    public double getViewStackModeCustomY() { return (double) mHashMap.get(VIEW_STACK_MODE_CUSTOM_Y); }
    public double getViewStackModeCustomZ() { return (double) mHashMap.get(VIEW_STACK_MODE_CUSTOM_Z); }
    //get view far away height
    public double getViewParamFarAwayHeight() { return (double) mHashMap.get(VIEW_PARAM_FAR_AWAY_HEIGHT); }
    //get view stack view pitch
    public double getViewParamStackViewPitch() { return (double) mHashMap.get(VIEW_PARAM_STACK_VIEW_PITCH); }
    //get view stack view heading
    public double getViewParamStackViewHeading() { return (double) mHashMap.get(VIEW_PARAM_STACK_VIEW_HEADING); }
    //get view layer max size
    public double getViewParamLayerMaxSize() { return (double) mHashMap.get(VIEW_PARAM_LAYER_MAX_SIZE); }
    //get view layer distance
    public double getViewParamLayerDistance() { return (double) mHashMap.get(VIEW_PARAM_LAYER_DISTANCE); }
    //get view layer distance from current
    public double getViewParamLayerDistanceFromCurrent() { return (double) mHashMap.get(VIEW_PARAM_LAYER_DISTANCE_FROM_CURRENT); }
    //get map background color 1
    public String getBackgroundColor1() { return (String) mHashMap.get(BACKGROUND_COLOR1); }
    //get map background color 2
    public String getBackgroundColor2() { return (String) mHashMap.get(BACKGROUND_COLOR2); }
    //get map view route link floor
    public int getViewRouteLinkFloor() { return (int) mHashMap.get(VIEW_ROUTE_LINK_FLOOR); }

    // Telmeno related functionality
    public String getTelmenoApiKey() {
        // Returns the string taken from getJsonMapField's default branch, or null if the key was
        // never stored.
        return (String)mHashMap.get(TELMENO_API_KEY);
    }

    public String getTelmenoPdbPath() {
        return (String)mHashMap.get(TELMENO_PDB_PATH);
    }



    /**
     * Returns null both when the field is missing and when its value cannot be read as the chosen
     * type, so callers cannot tell those cases apart.
     */
    public static Object getJsonMapField(JSONObject jsonObject, String field)
    {
        try {
            // Field names are compared ignoring case, so "SECRET_CODE" takes the same long branch
            // as "secret_code".
            if (field.equalsIgnoreCase(SECRET_CODE)
                    || field.equalsIgnoreCase(VERSION_TIMESTAMP)
                    || field.equalsIgnoreCase(SQLITE_DB_TIMESTAMP)) {
                return jsonObject.getLong(field);
            } else if (field.equalsIgnoreCase(BUNDLED_ASSET)) {
                return jsonObject.getBoolean(field);
            } else if (field.equalsIgnoreCase(VIEW_STACK_MODE)
                    || field.equalsIgnoreCase(MAP_ID)
                    || field.equalsIgnoreCase(VIEW_ROUTE_LINK_FLOOR)) {
                return jsonObject.getInt(field);
            } else if (field.equalsIgnoreCase(VIEW_PARAM_STACK_VIEW_PITCH)
                    || field.equalsIgnoreCase(VIEW_PARAM_STACK_VIEW_HEADING)
                    || field.equalsIgnoreCase(VIEW_PARAM_FAR_AWAY_HEIGHT)
                    || field.equalsIgnoreCase(VIEW_STACK_MODE_CUSTOM_X)
                    || field.equalsIgnoreCase(VIEW_STACK_MODE_CUSTOM_Y)
                    || field.equalsIgnoreCase(VIEW_STACK_MODE_CUSTOM_Z)
                    || field.equalsIgnoreCase(VIEW_PARAM_LAYER_MAX_SIZE)
                    || field.equalsIgnoreCase(VIEW_PARAM_LAYER_DISTANCE)
                    || field.equalsIgnoreCase(VIEW_PARAM_LAYER_DISTANCE_FROM_CURRENT)){
                return jsonObject.getDouble(field);
            } else if (field.equalsIgnoreCase(ANALYTICS_ID)) {
                // The only branch that cannot throw for a missing field; it yields -1 instead of
                // null.
                return jsonObject.optInt(field,-1);
            } else {
                // Everything not named above is read as a string, including the colors, hashes,
                // URLs and detailed-view values.
                return jsonObject.getString(field);
            }
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Logs each entry with a non-null value at info level. HashMap iteration order is unspecified,
     * so line order varies.
     */
    public void dump()
    {
        for (Map.Entry<String, Object> entry : mHashMap.entrySet()) {
            if (entry.getValue() != null) {
                Log.i(LOG_TAG, entry.getKey() + " : " + entry.getValue());
            }
        }
    }

    public void setIsAvailableOffline(boolean isAvailable){
        mIsAvailableOffline = isAvailable;
    }

    public void setIsBundledAsset(boolean isBundledAsset){
        // Unlike the status flags, this goes into mHashMap, so it appears in getConfig and dump
        // and is what isBundledAsset reads.
        mHashMap.put(BUNDLED_ASSET, isBundledAsset);
    }

    public boolean isAvailableOffline(){
        return mIsAvailableOffline;
    }

    public boolean isMapLoading(){
        return mIsMapLoading;
    }

    public void setMapLoading(boolean isMapLoading){
        mIsMapLoading = isMapLoading;
    }

    public boolean isMapUpdating(){
        return mIsMapUpdating;
    }

    public void setMapUpdating(boolean isMapUpdating){
        mIsMapUpdating = isMapUpdating;
    }

    public void setVersionTimestamp(long newMapVersion){
        // Stored as a String rather than a Long, so getVersionTimestamp parses it back. A direct
        // cast to long would fail on this value.
        mHashMap.put(VERSION_TIMESTAMP, String.valueOf(newMapVersion));
    }

    public static final String[] CONFIG_LOCALIZED_LANGUAGES = { "en", "es" };
    public static final String CONFIG_LOCALIZED_DATABASE = "location_database";

    /**
     * One language's replacement values for the four SQLite getters; each field is returned as-is
     * once its entry is chosen.
     */
    public static class LocalizedMapDatabase {
        public String url;
        public String filename;
        public long timestamp;
        public String md5;
    }

    /**
     * Keyed by language code as compared against Locale.getLanguage(), such as "en". Nothing in
     * this class adds entries.
     */
    private Map<String, LocalizedMapDatabase> localizedDatabases = new HashMap<>();
    /**
     * Returns the live map, so callers register per-language databases by putting entries into it.
     */
    public Map<String, LocalizedMapDatabase> getLocalizedDatabases()
    {
        return localizedDatabases;
    }
}
