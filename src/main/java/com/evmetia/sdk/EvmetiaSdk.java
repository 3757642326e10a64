/*
 * Loads a licence for an API key and turns it into the list of MapInfo entries that the map,
 * location, data and analytics kits run on. init tries three sources in turn: the remote licence
 * service, a copy in the app files directory, and a bundled asset. A later source is tried only
 * while the list is still empty and the shared static lastStatus is not one of the fatal codes.
 * Each loader and parseLicence write lastStatus, and callers read it through getLastStatus when
 * init returns 0 or onFail fires. initAsync runs init on a worker thread and starts the kits only
 * after it returns at least one map. Two static health checks run the default data tests and look
 * for places that no route reaches.
 */
package com.evmetia.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.evmetia.sdk.analytics.AnalyticsKit;
import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.enums.Environment;
import com.evmetia.sdk.core.interfaces.IEvmetiaSdk;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.utils.CryptHelper;
import com.evmetia.sdk.core.utils.FileHelper;
import com.evmetia.sdk.core.utils.SpeechHelper;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.data.DataKit;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.health.Test;
import com.evmetia.sdk.health.TestExecutor;
import com.evmetia.sdk.health.TestResult;
import com.evmetia.sdk.health.data.MapTest;
import com.evmetia.sdk.health.data.source.DataTests;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.map.MapKit;
import com.evmetia.sdk.map.utils.MapUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvmetiaSdk implements IEvmetiaSdk {

    public static final String TAG = EvmetiaSdk.class.getSimpleName();
    /**
     * Status codes stored in lastStatus. Zero is success and each failure has its own negative
     * value, read through getLastStatus after init returns 0 or after initAsync calls onFail.
     */
    public static final int INIT_OK = 0;
    public static final int INIT_ERR_UNKNOWN = -1;
    public static final int INIT_ERR_LICENCE_SERVER_UNREACHABLE = -2;
    public static final int INIT_ERR_INVALID_CONFIG = -3;
    public static final int INIT_ERR_INVALID_API_KEY = -4;
    public static final int INIT_ERR_LICENCE_SERVER_PROBLEM = -5;
    public static final int INIT_ERR_CONFIG_PARSE = -6;
    public static final int INIT_ERR_LICENCE_FILE_UNAVAILABLE = -7;
    public static final int INIT_ERR_LICENCE_ASSET_UNAVAILABLE = -8;
    public static final int INIT_ERR_NETWORK_SSL_EXCEPTION = -9;
    public static final int INIT_ERR_LICENCE_EXPIRED = -10;
    private static final String GET_LICENCE_URL = "https://%s.sdk-vendor.example/api/client/sdklicense?license_id=%s";
    /**
     * Read once when an instance's locale field is initialized, so changing it after getInstance
     * has created the instance does not change that instance's locale.
     */
    public static Locale DEFAULT_SDK_LOCALE = Locale.ENGLISH;

    static {
        Log.d(com.evmetia.sdk.core.Config.TAG, String.format(Locale.getDefault(), "Indoor Maps SDK %s (%d)", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
    }

    /**
     * Shared by every loader and by parseLicence, each of which overwrites it. After init it holds
     * the code from the last step that set it. Example: the remote body has response_code 404, so
     * the status is INIT_ERR_INVALID_API_KEY, which is fatal, and the storage and asset copies are
     * never read.
     */
    private static int lastStatus = INIT_OK;
    /**
     * Created lazily by getInstance. The init worker passes getInstance() to every kit.
     */
    private static EvmetiaSdk instance = null;

    private Environment environment = Environment.DEV;
    private String apiKey;
    private String syncRootUrl;
    /**
     * Cleared and refilled by each init call. getMapList hands out this same list object.
     */
    private List<MapInfo> mapInfoList = new ArrayList<>();
    private Context appContext = null;
    /**
     * Set to false when initAsync's worker starts and to true only after all five kits have
     * initialized.
     */
    private boolean isReady = false;
    private Locale locale = DEFAULT_SDK_LOCALE;


    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    public boolean isReady() {
        return isReady;
    }


    @Override
    public String getSdkApiKey() {
        return apiKey;
    }

    public void setSdkApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getSyncRootUrl() {
        return syncRootUrl;
    }

    public void setSyncRootUrl(String syncRootUrl) {
        this.syncRootUrl = syncRootUrl;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Used both as the asset name and as the file name in the files directory. An API key "abc"
     * gives "abc.txt".
     */
    private String getConfigFileName() {
        return getSdkApiKey() + ".txt";
    }

    @Override
    public MapInfo getBundledMapInfo(int mapId) {
        MapInfo result = null;
        List<MapInfo> mapInfoList = new ArrayList<>();
        String licence;
        String content = FileHelper.readTextFileFromAssets(appContext, getConfigFileName());
        if (!TextUtils.isEmpty(content)
                && (licence = decryptLicense(content)) != null) {
            mapInfoList.addAll(parseLicence(licence, getSdkApiKey()));
            for (MapInfo mapInfo : mapInfoList) {
                if (mapInfo.getMapId() == mapId) {
                    result = mapInfo;
                    break;
                }
            }
        }
        return result;
    }

    private boolean isLastStatusFatal() {
        // Only an expired licence or an unknown API key stops init from falling back to the stored
        // and bundled copies. Every other failure lets the next source be tried.
        return lastStatus == INIT_ERR_LICENCE_EXPIRED || lastStatus == INIT_ERR_INVALID_API_KEY;
    }

    @Override
    public Context getContext() {
        return appContext;
    }

    @Override
    public int getDefaultMapId() {
        return MapKit.getDefaultMapId();
    }

    public static int getLastStatus() {
        return lastStatus;
    }


    private static void setLastStatus(int status) {
        EvmetiaSdk.lastStatus = status;
    }

    /**
     * Lazy creation with no locking, so the first call should happen before any concurrent use.
     */
    public static EvmetiaSdk getInstance() {
        if (instance == null) {
            instance = new EvmetiaSdk();
        }
        return instance;
    }

    /**
     * initAsync uses onFail when init loads no maps, passing lastStatus. It uses onException for
     * any Throwable thrown inside the worker's run, including one thrown by onSuccess or onFail.
     */
    public interface SdkInitCallback {
        void onSuccess();

        void onFail(int status);

        void onException(Throwable t);
    }

    public int init(Context context, String apiKey) {
        return init(context, apiKey, true);
    }

    /**
     * Returns the number of maps loaded, and 0 means failure, with the reason in getLastStatus.
     * Example: on an offline device with no stored file but a valid asset, only the asset step
     * runs. It parses the asset, copies it into the files directory and returns the count of
     * distinct map ids.
     */
    public int init(Context context, String apiKey, boolean isSSL) {
        int result = 0;
        appContext = context;
        mapInfoList.clear();

        List<MapInfo> tmp;
        this.apiKey = apiKey;

        // test for local-only license, using unique apikey
        boolean localOnly = isLocalOnlyLicense(apiKey);


        // *** TRY REMOTE FIRST ***
        if (SysHelper.isNetworkAvailable(context)
                && !localOnly) {
            // Skipped when there is no network or the key is the local-only key. On success the
            // licence is also written to the files directory, so a later offline start can load it
            // from storage.
            tmp = loadLicenseRemote(GET_LICENCE_URL, apiKey, isSSL);
            if (tmp != null && !tmp.isEmpty()) {
                Log.d(com.evmetia.sdk.core.Config.TAG,
                        "EvmetiaSdk.init: loaded license from remote service");
                mapInfoList.addAll(tmp);
            }
        }

        // *** TRY LOCAL FILE NEXT, IF REMOTE DIDN'T WORK AND ERROR CODE IS NOT FATAL ***
        if (mapInfoList.isEmpty() && !isLastStatusFatal()) {
            // Same file name that loadLicenseRemote and loadLicenseAssets write into the files
            // directory.
            String configFilePath = FileHelper.getFilesDirectory(getContext()) + "/" + getConfigFileName();
            tmp = loadLicenseStorage(configFilePath, apiKey);
            if (tmp != null && !tmp.isEmpty()) {
                Log.d(com.evmetia.sdk.core.Config.TAG,
                        "EvmetiaSdk.init: loaded license file from local storage");
                mapInfoList.addAll(tmp);
            }
        }


        // *** TRY ASSETS LAST, IF NOTHING ELSE WORKED AND ERROR CODE IS NOT FATAL ***
        if (mapInfoList.isEmpty() && !isLastStatusFatal()) {
            tmp = loadLicenseAssets(appContext, getConfigFileName(), apiKey);
            if (tmp != null && !tmp.isEmpty()) {
                Log.d(com.evmetia.sdk.core.Config.TAG,
                        "EvmetiaSdk.init: loaded license file from assets");
                mapInfoList.addAll(tmp);
            }
        }

        // The count already excludes duplicate map ids, because parseLicence removes them.
        result = mapInfoList.size();

        return result;
    }

    private boolean isLocalOnlyLicense(String apiKey) {
        // The comparison ignores case. A null or empty key is never local-only.
        return !TextUtils.isEmpty(apiKey) && apiKey.equalsIgnoreCase("YOUR_LOCAL_ONLY_LICENSE_ID");
    }

    public void initAsync(final Context context, final String sdkApiKey, SdkInitCallback callback) {
        initAsync(context, sdkApiKey, true, callback);
    }

    /**
     * Overriding run replaces HandlerThread's own looper loop, so this thread prepares no Looper
     * and ends when run returns. All callbacks run on this worker thread, not on the main thread.
     */
    public void initAsync(final Context context, final String sdkApiKey, final boolean isSSL, final SdkInitCallback callback) {
        Log.d(com.evmetia.sdk.core.Config.TAG, "EvmetiaSdk.initAsync");
        Thread sdkInitThread = new HandlerThread("sdkInitThread") {
            @Override
            public void run() {
                try {
                    isReady = false;
                    // The flags must be set before init, because loadMapList checks
                    // LOCALIZED_DATABASE_ENABLED while the licence is parsed. Without it, no
                    // localized databases would be collected.
                    CoreKit.config().put("LOCALIZED_DATABASE_ENABLED", true);
                    CoreKit.config().put("COMBINED_DATABASE_ENABLED", true);
                    int initsize = init(context, sdkApiKey, isSSL);
                    if (initsize <= 0) {
                        if (callback != null) {
                            callback.onFail(getLastStatus());
                        }
                    } else {
                        // The shared config is rebuilt after a successful load. The two flags are
                        // restored first and then overlaid with the first map's config, so a key
                        // in that config replaces the defaults. The other maps' configs are not
                        // merged.
                        CoreKit.config().clear();
                        CoreKit.config().put("LOCALIZED_DATABASE_ENABLED", true);
                        CoreKit.config().put("COMBINED_DATABASE_ENABLED", true);
                        // This is initialization from one level, top level only (i.e. first loaded).
                        if (getInstance().mapInfoList.get(0).getConfig() != null) {
                            CoreKit.config().putAll(getInstance().mapInfoList.get(0).getConfig());
                        }
                        // The kits start in this order and all receive the singleton. MapKit also
                        // gets the list loaded by this init.
                        CoreKit.init(getInstance());
                        DataKit.init(getInstance());
                        MapKit.init(getInstance(), mapInfoList);
                        LocationKit.init(getInstance());
                        AnalyticsKit.init(getInstance());
                        isReady = true;
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                } catch (final Throwable t) {
                    if (callback != null) {
                        callback.onException(t);
                    }
                }
            }
        };
        sdkInitThread.start();
    }

    public void shutdown() {
        // Stops the kits in the same order initAsync started them.
        Log.d(com.evmetia.sdk.core.Config.TAG, "EvmetiaSdk.shutdown");
        CoreKit.shutdown();
        DataKit.shutdown();
        MapKit.shutdown();
        LocationKit.shutdown();
        AnalyticsKit.shutdown();
    }

    @Override
    public List<MapInfo> getMapList() {
        // This is the live list, not a copy, so caller changes alter SDK state, and the next init
        // clears it.
        return mapInfoList;
    }

    /**
     * Always builds a new list, so removing entries from the source does not change it, and
     * parseLicence relies on that. A null providerName copies every entry. Otherwise matching
     * ignores case, and entries with an empty provider are left out.
     */
    public List<MapInfo> getMapListForProvider(List<MapInfo> mapInfoList, String providerName) {
        List<MapInfo> result = new ArrayList<>();

        for (MapInfo mapInfo : mapInfoList) {
            if (providerName == null)
                result.add(mapInfo);
            else {
                String tmp = mapInfo.getProvider();
                if (!TextUtils.isEmpty(tmp)
                        && tmp.equalsIgnoreCase(providerName))
                    result.add(mapInfo);
            }
        }
        return result;
    }

    @Override
    public List<MapInfo> getMapListForProvider(final String providerName) {
        return getMapListForProvider(mapInfoList, providerName);
    }

    /**
     * The status is preset, so a missing or empty asset leaves INIT_ERR_LICENCE_ASSET_UNAVAILABLE.
     * Content that fails to decrypt sets INIT_ERR_INVALID_CONFIG. On success the still-encrypted
     * content is copied unchanged into the files directory, and any exception clears the result
     * and sets INIT_ERR_UNKNOWN.
     */
    private List<MapInfo> loadLicenseAssets(Context context, String configFileFile, String apiKey) {
        List<MapInfo> result = new ArrayList<>();
        try {
            setLastStatus(INIT_ERR_LICENCE_ASSET_UNAVAILABLE);
            String content = FileHelper.readTextFileFromAssets(context, configFileFile);
            if (!TextUtils.isEmpty(content)) {
                String licence = decryptLicense(content);
                if (licence == null) {
                    setLastStatus(INIT_ERR_INVALID_CONFIG);
                } else {
                    result.addAll(parseLicence(licence, apiKey));
                    if (!result.isEmpty()) {
                        FileHelper.writeTextFile(FileHelper.getFilesDirectory(getContext()), configFileFile, content);
                        setLastStatus(INIT_OK);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "loadLicenseAssets: " + e.getMessage(), e);
            setLastStatus(INIT_ERR_UNKNOWN);
            result.clear();
        }
        return result;
    }

    /**
     * Same flow as loadLicenseAssets but reads from an absolute path and writes nothing back. A
     * missing or empty file also leaves INIT_ERR_LICENCE_ASSET_UNAVAILABLE.
     */
    private List<MapInfo> loadLicenseStorage(String configFilePath, String apiKey) {
        List<MapInfo> result = new ArrayList<>();
        try {
            setLastStatus(INIT_ERR_LICENCE_ASSET_UNAVAILABLE);
            String content = FileHelper.readTextFile(null, configFilePath);
            if (!TextUtils.isEmpty(content)) {
                String licence = decryptLicense(content);
                if (licence == null) {
                    setLastStatus(INIT_ERR_INVALID_CONFIG);
                } else {
                    result.addAll(parseLicence(licence, apiKey));
                    if (!result.isEmpty()) {
                        setLastStatus(INIT_OK);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "loadLicenseStorage: " + e.getMessage(), e);
            setLastStatus(INIT_ERR_UNKNOWN);
            result.clear();
        }
        return result;
    }

    /**
     * Makes a blocking call on the calling thread, bounded by 10-second connect and read timeouts.
     * The HTTP status is not checked: the body is parsed as plain JSON and its response_code field
     * decides the outcome. Only a non-empty parse result is passed through encryptLicense and
     * stored. An SSLException gives INIT_ERR_NETWORK_SSL_EXCEPTION, and any other exception,
     * including a failed write, gives INIT_ERR_LICENCE_SERVER_UNREACHABLE.
     */
    private List<MapInfo> loadLicenseRemote(String apiUrl, String apiKey, boolean isSSL) {
        List<MapInfo> result = new ArrayList<>();
        try {
            String env;

            env = getEnvironmentUrl();

            // The pattern's first %s receives the environment host prefix and the second receives
            // the API key.
            String licUrl = String.format(SysHelper.getUrl(apiUrl, isSSL), env, apiKey);

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.readTimeout(10, TimeUnit.SECONDS);
            builder.connectTimeout(10, TimeUnit.SECONDS);
            OkHttpClient okHttpClient = builder.build();
            Request licRequest = new Request.Builder().url(licUrl).build();
            Response licResponse = okHttpClient.newCall(licRequest).execute();
            String content = null;
            if (licResponse != null) {
                ResponseBody body = licResponse.body();
                if (body != null) {
                    content = body.string();
                }
            }

            if (TextUtils.isEmpty(content)) {
                // An empty or missing body is treated as an invalid config, with no fallback
                // status from the server.
                setLastStatus(INIT_ERR_INVALID_CONFIG);
            } else {
                result.addAll(parseLicence(content, apiKey));
                if (!result.isEmpty()) {
                    content = encryptLicense(content);
                    FileHelper.writeTextFile(FileHelper.getFilesDirectory(getContext()), getConfigFileName(), content);
                    setLastStatus(INIT_OK);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "loadLicenseRemote: " + e.getMessage(), e);
            if (e instanceof SSLException) {
                setLastStatus(INIT_ERR_NETWORK_SSL_EXCEPTION);
            } else {
                setLastStatus(INIT_ERR_LICENCE_SERVER_UNREACHABLE);
            }
            result.clear();
        }
        return result;
    }

    /**
     * Maps each of the five Environment values to its host prefix. Any other value leaves the
     * result null.
     */
    private String getEnvironmentUrl() {
        String env = null;
        switch (getEnvironment()) {
            case DEV:
                env = "cxtadmin-dev";
                break;
            case DEV2:
                env = "cxtadmin2-dev";
                break;
            case NEWDEV:
                env = "cxtadmin-newdev";
                break;
            case STAGING:
                env = "cxtadmin-staging";
                break;
            case PROD:
                env = "cxtadmin-pro";
                break;
        }
        return env;
    }

    /**
     * Base64-decodes the input, runs it through CryptHelper.decrypt with the fixed key and reads
     * the bytes as UTF-8. Any exception yields null, which the loaders treat as
     * INIT_ERR_INVALID_CONFIG.
     */
    public String decryptLicense(String input) {
        String result = null;
        try {
            byte[] data = Base64.decode(input, Base64.DEFAULT);
            byte[] text = CryptHelper.decrypt(data, "YOUR_LICENSE_KEY");
            result = new String(text, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // invalid licence content yields null
        }
        return result;
    }

    /**
     * Returns Base64 text (DEFAULT flags) of the transformed UTF-8 bytes, or null if anything
     * throws.
     */
    public String encryptLicense(String input) {
        String result = null;
        try {
            byte[] text = Base64.encode(CryptHelper.decrypt(input.getBytes(StandardCharsets.UTF_8), "YOUR_LICENSE_KEY"), Base64.DEFAULT);
            result = new String(text, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // failure yields null
        }
        return result;
    }

    /**
     * Turns a licence JSON document into MapInfo entries. It sets lastStatus on failure but never
     * sets INIT_OK, which the callers set. Example: {"response_code":500} sets
     * INIT_ERR_LICENCE_SERVER_PROBLEM and returns an empty list, and a missing code counts as -1,
     * giving INIT_ERR_INVALID_CONFIG.
     */
    public List<MapInfo> parseLicence(String jsonString, String apiKey) {
        List<MapInfo> result = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String tmp;
            int code = jsonObject.optInt("response_code", -1);
            if (code == -1) {
                setLastStatus(INIT_ERR_INVALID_CONFIG);
            } else if (code == 404) {
                setLastStatus(INIT_ERR_INVALID_API_KEY);
            } else if (code == 500) {
                setLastStatus(INIT_ERR_LICENCE_SERVER_PROBLEM);
            } else if (code == 200) {
                // ok, we will process
            } else {
                setLastStatus(INIT_ERR_UNKNOWN);
            }

            if (code == 200) {
                // Throws JSONException if "response" is absent, which ends in
                // INIT_ERR_CONFIG_PARSE. A string value must decrypt to a JSON document whose own
                // "response" object is used, while an object value is used directly.
                Object response = jsonObject.get("response");
                JSONObject item = null;
                if (response instanceof String) {
                    Log.d(com.evmetia.sdk.core.Config.TAG, "Start");
                    tmp = decryptLicense((String) response);
                    if (tmp != null) {
                        jsonObject = new JSONObject(tmp);
                        item = jsonObject.getJSONObject("response");
                    }
                } else if (response instanceof JSONObject) {
                    item = (JSONObject) response;
                }
                if (item == null) {
                    setLastStatus(INIT_ERR_LICENCE_SERVER_PROBLEM);
                    return result;
                }

                // check for unique apikey
                tmp = item.getString("license_id");
                if (tmp != null && !tmp.equalsIgnoreCase(apiKey)) {
                    setLastStatus(INIT_ERR_INVALID_CONFIG);
                    return result;
                }


                // check for global date_valid
                long valid;
                // Timestamps are in epoch seconds. Example: now = 1000 and global_date_valid = 999
                // means expired. INIT_ERR_LICENCE_EXPIRED is fatal, so init then skips the stored
                // and bundled copies.
                long now = System.currentTimeMillis() / 1000L;

                valid = item.optLong("global_date_valid", Long.MAX_VALUE);
                if (valid == Long.MAX_VALUE) {
                    Log.d(com.evmetia.sdk.core.Config.TAG, "Global expiration date missing - assuming valid");
                } else {
                    if (now > valid) {
                        Log.e(com.evmetia.sdk.core.Config.TAG, "parseLicense: license expired (was valid until " + new Date(valid * 1000L).toString());
                        setLastStatus(INIT_ERR_LICENCE_EXPIRED);
                        return result;
                    }
                }

                boolean isTextToSpeech = false;
                // If a config object is present, it must contain text_to_speech, or getBoolean
                // throws and the whole licence fails to parse.
                JSONObject confObj = item.optJSONObject("config");
                if (confObj != null) {
                    isTextToSpeech = confObj.getBoolean("text_to_speech");
                }

                // process components
                JSONArray componentsArr = item.getJSONArray("components");
                for (int componentInd = 0; componentInd < componentsArr.length(); componentInd++) {
                    JSONObject comp = componentsArr.getJSONObject(componentInd);

                    String compName = comp.getString("name");
                    if (compName == null)
                        continue;

                    JSONArray providersArr = null;
                    if (compName.equalsIgnoreCase("LBS")
                            || compName.equalsIgnoreCase("MAP")
                            || compName.equalsIgnoreCase("ANALYTICS")) {
                        providersArr = comp.getJSONArray("providers");
                    }

                    if (providersArr == null)
                        continue;

                    for (int providerInd = 0; providerInd < providersArr.length(); providerInd++) {
                        JSONObject provider = providersArr.getJSONObject(providerInd);

                        String providerName = provider.getString("name");
                        if (providerName == null)
                            continue;

                        // getJSONObject throws when a provider has no config, failing the whole
                        // parse.
                        JSONObject config = provider.getJSONObject("config");
                        String apiKeyTmp = null;
                        String password = null;
                        String url = null;
                        if (config != null) {
                            // Unlike the global expiry, an expired provider only skips that
                            // provider and logs a warning. The remaining providers still load.
                            valid = config.optLong("date_valid_timestamp", Long.MAX_VALUE);
                            if (now > valid) {
                                Log.w(com.evmetia.sdk.core.Config.TAG, "parseLicense: provider " +
                                        providerName + " expired (was valid until " + new Date(valid * 1000L).toString());
                                continue;
                            }

                            // Map server credentials are read only for the one named provider
                            // checked here. For the others they stay null and are still written as
                            // null into each map's config.
                            if (!providerName.equalsIgnoreCase("TELMENO")) {
                                if (providerName.equalsIgnoreCase("VISIOGLOBE")) {
                                    apiKeyTmp = config.getString("map_user_name");
                                    password = config.getString("map_password");
                                    url = config.getString("map_server_url");
                                }
                            }
                            if (compName.equalsIgnoreCase("ANALYTICS")
                                    && providerName.equalsIgnoreCase("EVMETIA")) {
                                // An analytics id of -1 means absent. A found id is written to the
                                // static AnalyticsKit.APP_CLIENT_ID and stays there after this
                                // call, even if a later parse step fails.
                                int id = config.optInt("mod_analitics_id", -1);
                                if (id != -1)
                                    AnalyticsKit.APP_CLIENT_ID = id;
                            }
                        }

                        // getJSONArray throws if "maps" is missing. An empty array just skips the
                        // provider.
                        JSONArray mapsArr = provider.getJSONArray("maps");
                        if (mapsArr == null || mapsArr.length() <= 0)
                            continue;

                        List<MapInfo> tmpMapInfoList = loadMapList(providerName, mapsArr, provider);
                        for (MapInfo mapInfo : tmpMapInfoList) {
                            mapInfo.getConfig().put("map_user_name", apiKeyTmp);
                            mapInfo.getConfig().put("map_password", password);
                            mapInfo.getConfig().put("map_server_url", url);

                            mapInfo.getConfig().put("text_to_speech", isTextToSpeech);

                            // A map is marked offline-available when its installed version, parsed
                            // as a long, is at least the licence's version timestamp. Example:
                            // installed "1700" with timestamp 1600 gives true, and with 1800 gives
                            // false. No installed version leaves the flag unchanged. A non-numeric
                            // version throws NumberFormatException, which this method does not
                            // catch, so it reaches the loader's catch.
                            int mapId = mapInfo.getMapId();
                            String version = MapUtils.getMapVersionInstalled(getContext(), mapId);
                            if (!TextUtils.isEmpty(version)) {
                                long versionTimestamp = mapInfo.getVersionTimestamp();
                                if (Long.parseLong(version) >= versionTimestamp) {
                                    mapInfo.setIsAvailableOffline(true);
                                } else {
                                    mapInfo.setIsAvailableOffline(false);
                                }
                            }
                        }
                        result.addAll(tmpMapInfoList);
                    }
                }

                // Fallback: if no analytics provider set an id, the first map that has an
                // analytics id supplies it.
                if (AnalyticsKit.APP_CLIENT_ID == -1) {
                    int id;
                    for (MapInfo mapInfo : result) {
                        if ((id = mapInfo.getAnalyticsId()) != -1) {
                            AnalyticsKit.APP_CLIENT_ID = id;
                            break;
                        }
                    }
                }

                // process PDBs
                if (result.size() > 1) {
                    List<MapInfo> telmenoList = getMapListForProvider(result, "TELMENO");
                    while (!telmenoList.isEmpty()) {
                        MapInfo ms = telmenoList.get(0);
                        String apiKeyTmp = ms.getTelmenoApiKey();
                        String pdbTmp = ms.getTelmenoPdbPath();
                        List<MapInfo> visioList = getMapListForProvider(result, "VISIOGLOBE");
                        for (MapInfo mv : visioList) {
                            if (mv.getMapId() == ms.getMapId()) {
                                mv.getConfig().put("pdb_path", pdbTmp);
                                mv.getConfig().put("api_key", apiKeyTmp);
                            }
                        }
                        result.remove(ms);
                        telmenoList.remove(0);
                    }
                }

                // eliminate duplicates
                if (result.size() > 1) {
                    boolean bFound;
                    MapInfo cmpTmp;
                    for (int ii = 1; ii < result.size(); ) {
                        MapInfo tmpV = result.get(ii);
                        bFound = false;
                        for (int jj = 0; jj < ii; jj++) {
                            cmpTmp = result.get(jj);
                            if (cmpTmp.getMapId() == tmpV.getMapId()) {
                                bFound = true;
                                break;
                            }
                        }
                        if (bFound) {
                            result.remove(ii);
                        } else {
                            ii++;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "parseLicence: " + e.getMessage(), e);
            setLastStatus(INIT_ERR_CONFIG_PARSE);
            result.clear();
        }
        return result;
    }

    /**
     * Builds one MapInfo per map object. Objects without map_id are skipped. A JSONException
     * inside one object drops only that object and is logged, so one bad map does not fail the
     * licence.
     */
    private List<MapInfo> loadMapList(String providerName, JSONArray arr, JSONObject provider) {
        List<MapInfo> result = new ArrayList<>();

        List<String> itemList = MapInfo.getMapInfoFieldList();

        for (int ii = 0; ii < arr.length(); ii++) {
            try {
                JSONObject item = arr.getJSONObject(ii);

                Integer tmpInt = item.optInt("map_id", -1);
                if (tmpInt == -1)
                    continue;

                MapInfo mapInfo = new MapInfo();
                mapInfo.getConfig().put("provider", providerName);
                mapInfo.getConfig().put("map_id", tmpInt);

                // configuration properties
                for (String key : itemList) {
                    // Copies every field name MapInfo lists from the JSON object into the config,
                    // each value as returned by getJsonMapField.
                    Object value = MapInfo.getJsonMapField(item, key);
                    mapInfo.getConfig().put(key, value);
                }

                // save localized databases jsons
                if (CoreKit.config().getBoolean("LOCALIZED_DATABASE_ENABLED", false)) {
                    // The localized databases come from the provider, not the map, so every map of
                    // this provider gets the same set.
                    JSONArray localizedDatabasesArray = provider.optJSONArray("location_database");
                    if (localizedDatabasesArray != null) {
                        for (int k = 0; k < localizedDatabasesArray.length(); k++) {
                            JSONObject localizedDatabasesObj = localizedDatabasesArray.getJSONObject(k);
                            Iterator<String> iterator = localizedDatabasesObj.keys();
                            // Works as a plain while-hasNext loop: the break ends it once the keys
                            // run out.
                            while (iterator != null) {
                                if (iterator.hasNext()) {

                                    String localeString = iterator.next();
                                    if (!TextUtils.isEmpty(localeString)
                                            && localeString.length() > 1) {
                                        // Only the first two characters of each key are used.
                                        // Example: "de_DE" gives "de", which must be listed in
                                        // CONFIG_LOCALIZED_LANGUAGES. A later key with the same
                                        // prefix replaces the earlier database.
                                        String lang = localeString.substring(0, 2);
                                        if (!TextUtils.isEmpty(lang))
                                            for (String items : MapInfo.CONFIG_LOCALIZED_LANGUAGES) {
                                                if (items.equals(lang)) {
                                                    JSONObject localizedObj = localizedDatabasesObj.optJSONObject(localeString);
                                                    if (localizedObj == null) {
                                                        // Moves on to the next listed language when the
                                                        // key's value is not an object.
                                                        continue;
                                                    }
                                                    MapInfo.LocalizedMapDatabase locDb = new MapInfo.LocalizedMapDatabase();
                                                    // Each of the four sqlite fields is required. A
                                                    // missing one throws and drops the whole map object
                                                    // through the per-object catch.
                                                    locDb.filename = localizedObj.getString("sqlite_db_filename");
                                                    locDb.url = localizedObj.getString("sqlite_db_url");
                                                    locDb.md5 = localizedObj.getString("sqlite_db_md5");
                                                    locDb.timestamp = localizedObj.getLong("sqlite_db_timestamp");
                                                    mapInfo.getLocalizedDatabases().put(lang, locDb);
                                                }
                                            }
                                    }
                                } else break;
                            }
                        }
                    }
                }

                // map name ids use '.' instead of '/' as separator
                if (mapInfo.getConfig().containsKey("map_name")) {
                    // Replaces every "/" with "." in the value from getMapNameId and stores it as
                    // map_name. Example: "a/b/c" becomes "a.b.c". An empty value is left as is.
                    String mapNameId = mapInfo.getMapNameId();
                    if (!TextUtils.isEmpty(mapNameId)) {
                        String nString = mapNameId.replace("/", ".");
                        mapInfo.getConfig().put("map_name", nString);
                    }
                }

                result.add(mapInfo);

            } catch (JSONException e) {
                Log.e(TAG, "loadMapList: " + e.getMessage(), e);
            }
        }
        return result;
    }

    public static SpeechHelper getSpeechHelper() {
        return CoreKit.getSpeechHelper();
    }

    /**
     * Utility method to run the default data tests
     *
     * @return list of test results
     */
    public static List<TestResult> checkDbHealthDefaultTests() {
        // Delegates to the shared test executor with the default data test list.
        return TestExecutor.executeTestList(DataTests.getTestList());
    }

    /**
     * Check sanity of map data - for now simply calculates route from first place to all other places
     *
     * @param venueMapId venue's map id
     * @return test result
     */
    public static TestResult checkMapHealth(final int venueMapId) {

        final Test test = new MapTest("Test Disconnected Places",
                "Tries to calculate distances from a random place to all other places in DB",
                "Found the following disconnected places:",
                venueMapId + "/bundle.zip",
                "map_id",
                "map_id"
        );

        // Single-element arrays let the anonymous callbacks hand their result and finish flag back
        // to the waiting thread.
        final TestResult[] testResult = {null};

        try {
            final long startTime = System.currentTimeMillis();

            // grab source list
            MapDao mapDao = new MapDao(venueMapId);

            // A venue with no places makes the get(0) below throw, and this method does not catch
            // that.
            List<Place> placesList = mapDao.getPlacesInVenue(mapDao.getVenueByMapId(venueMapId).getID());
            final List<String> disconnectedPlaces = new ArrayList<>();
            final Map<String, Place> mapIdPlaceHashMap = new HashMap<>();
            final List<String> mapIdPlaceList = new ArrayList<>();

            // Places are looked up by map id. If two places share an id, the map keeps the later
            // one while the destination list holds both.
            for (Place place : placesList) {
                mapIdPlaceHashMap.put(place.getMapID(), place);
                mapIdPlaceList.add(place.getMapID());
            }

            Place firstPlace = placesList.get(0);
            final LocationCoordinate startingLocation = firstPlace.getLocation();

            // The lock and the finished flag work together, so the caller neither misses an onEnd
            // that fires before wait starts nor returns on a spurious wakeup.
            final Object semaphore = new Object();
            final boolean[] finished = {false};

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    MapKit.getRouteDistance(venueMapId, new MapKit.GetRouteDistanceCallback() {
                        @Override
                        public void onInit() {

                        }

                        @Override
                        public void onError(String error) {
                            // Records a failure. An onEnd that follows replaces it with its own
                            // result.
                            TestResult result = new TestResult(test);
                            result.setStatus(TestResult.Status.FAIL);
                            result.setErrorEntities(Collections.singletonList(error));
                            testResult[0] = result;
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public Object provideStart() {
                            return startingLocation;
                        }

                        @Override
                        public List<String> provideDestinations() {
                            return mapIdPlaceList;
                        }

                        @Override
                        public void onDistanceCalculated(Object o, List<String> mapIdList, List<Double> distanceList) {
                            for (int ii = 0; ii < mapIdList.size(); ii++) {
                                String mapId = mapIdList.get(ii);
                                Place place = mapIdPlaceHashMap.get(mapId);
                                // A NaN distance means no route reached that place, so it is
                                // reported as "mapId - name".
                                if (Double.isNaN(distanceList.get(ii))) {
                                    disconnectedPlaces.add(place.getMapID() + " - " + place.getName());
                                }
                            }
                        }

                        @Override
                        public void onEnd() {
                            synchronized (semaphore) {
                                final long endTime = System.currentTimeMillis();
                                Log.d(com.evmetia.sdk.core.Config.TAG, "---------------------------------------------------------------------");
                                Log.d(com.evmetia.sdk.core.Config.TAG, " Disconnected " + disconnectedPlaces.size() + " places, elapsed " + (endTime - startTime) + " ms");
                                Log.d(com.evmetia.sdk.core.Config.TAG, "---------------------------------------------------------------------");

                                TestResult result = new TestResult(test);
                                if (disconnectedPlaces.isEmpty()) {
                                    result.setStatus(TestResult.Status.OK);
                                } else {
                                    result.setStatus(TestResult.Status.FAIL);
                                    result.setErrorEntities(disconnectedPlaces);
                                }

                                testResult[0] = result;

                                Log.d(com.evmetia.sdk.core.Config.TAG, "---------------------------------------------------------------------");
                                // Set under the same lock the caller waits on before notify, so
                                // the caller's loop sees it.
                                finished[0] = true;
                                semaphore.notify();
                            }
                        }
                    });
                }
            });

            // wait for MapKit to return
            synchronized (semaphore) {
                while (!finished[0]) {
                    semaphore.wait();
                }
            }

        } catch (InterruptedException e) {
            Log.e(TAG, "checkMapHealth: Test Interrupted", e);
        }

        // Covers an interrupted wait and any path where no callback stored a result, so the method
        // never returns null.
        if (testResult[0] == null) {
            TestResult result = new TestResult(test);
            result.setStatus(TestResult.Status.FAIL);
            result.setErrorEntities(Collections.singletonList("checkMapHealth error"));
            testResult[0] = result;
        }

        return testResult[0];
    }

}
