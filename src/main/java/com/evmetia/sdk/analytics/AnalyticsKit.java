/*
 * Reports app usage events to a remote analytics service over HTTP. init stores the SDK handle and
 * starts a fresh session id. When APP_CLIENT_ID has been set away from -1, init also makes sure a
 * user token and a user id exist in private shared preferences, creating them or looking them up
 * remotely when they are absent. logEvent posts each event as a form on its own thread, tagged
 * with the stored user id and the session id, and getAnalyticsData returns the same identifiers as
 * a Bundle. init must run before logEvent or getAnalyticsData, because with a client id set both
 * read the SDK handle that init stores.
 */
package com.evmetia.sdk.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.evmetia.sdk.analytics.enums.AnalyticsEventType;
import com.evmetia.sdk.core.enums.Environment;
import com.evmetia.sdk.core.interfaces.IEvmetiaSdk;
import com.evmetia.sdk.core.utils.SysHelper;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsKit {

    public static final String TAG = AnalyticsKit.class.getSimpleName();

    private static final String SHARED_PREFS_NAME = "AnalyticksKit-SharedPref";

    /**
     * Sent unchanged as the Authorization header on all four request types.
     */
    public static final String AUTH_KEY = "YOUR_ANALYTICS_AUTH_KEY";

    /**
     * A value of -1 turns analytics off: init skips user setup, logEvent sends nothing,
     * createUserRemote returns null, and getAnalyticsData returns an empty Bundle. Because the
     * field is public and not final, it must be set before init for user records to be set up.
     */
    public static int APP_CLIENT_ID = -1;
    /**
     * Sent as app_id with every event and in getAnalyticsData.
     */
    public static final int APP_ID_ANDROID_SDK = 8;

    private static final String URL_GUID = "https://analytics-api.example/guid";
    private static final String URL_USER = "https://analytics-api.example/user";
    private static final String URL_USER_TOKEN = "https://analytics-api.example/user/token/%s";
    private static final String URL_EVENT = "https://analytics-api.example/event";

    /**
     * Replaced by a new random UUID on every init, so each init starts a new session. It stays
     * null until the first init.
     */
    public static String sessionId = null;

    private static IEvmetiaSdk evmetiaSdk;

    private AnalyticsKit() {
    }

    private static IEvmetiaSdk getEvmetiaSdk() {
        return evmetiaSdk;
    }

    public static void init(IEvmetiaSdk evmetiaSdk) {
        Log.d(TAG, "com.evmetia.sdk.analytics.AnalyticsKit.init()");

        AnalyticsKit.evmetiaSdk = evmetiaSdk;

        sessionId = UUID.randomUUID().toString();

        // No user can be registered without a client id, so setup is skipped here. Calling init
        // again after the id is set runs the setup.
        if (APP_CLIENT_ID != -1) {
            if (!initData(evmetiaSdk.getContext())) {
                Log.e(TAG, "Analytics unavailable.");
            }
        }
    }

    public static void shutdown() {

    }

    public static String getSessionId() {
        return sessionId;
    }

    /**
     * Returns true once both a token and a user id are stored. On a first run it fetches a token,
     * registers a user with that token, then saves both. On a later run with a token but no user
     * id, it looks the id up by token. Any null along the way returns false without saving, so the
     * next init tries again.
     */
    private static boolean initData(Context context) {
        String userToken = getTokenLocal(context);

        if (userToken == null) {
            userToken = createTokenRemote();

            if (userToken == null) {
                Log.e(TAG, "Unable to create new token/GUID for user.");
                return false;
            }

            String userId = createUserRemote(userToken);

            if (userId == null) {
                Log.e(TAG, "Unable to create new user record.");
                return false;
            }

            // The token is saved only after the user record exists. A failed registration
            // therefore leaves no token behind, and the next init requests a fresh token instead
            // of looking up a user that was never created.
            saveTokenLocal(context, userToken);
            saveUserLocal(context, userId);
        } else {
            String userId = getUserLocal(context);

            if (userId == null) {
                userId = getUserRemote(userToken);

                if (userId == null) {
                    Log.e(TAG, "Unable to find user record.");
                    return false;
                }

                saveUserLocal(context, userId);
            }
        }

        return true;
    }

    /**
     * These four helpers share one private preferences file, keyed by USER_TOKEN and USER_ID. A
     * missing key reads as null.
     */
    private static String getTokenLocal(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPref.getString("USER_TOKEN", null);
    }

    private static void saveTokenLocal(Context context, String userToken) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString("USER_TOKEN", userToken);
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // getUserLocal call that follows already sees the new value.
        editor.apply();
    }

    private static String getUserLocal(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPref.getString("USER_ID", null);
    }

    private static void saveUserLocal(Context context, String userId) {
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString("USER_ID", userId);
        editor.apply();
    }

    /**
     * Returns the string under results, or null when the network is unavailable or when the
     * request or the JSON parse throws.
     */
    private static String createTokenRemote() {
        String userToken = null;

        if (SysHelper.isNetworkAvailable(getEvmetiaSdk().getContext())) {
            try {
                String urlGuid = SysHelper.getUrl(URL_GUID, true);

                Request request = new Request.Builder()
                        .url(urlGuid)
                        .addHeader("Authorization", AUTH_KEY)
                        .build();

                OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
                okHttpClientBuilder.connectTimeout(10, TimeUnit.SECONDS);
                okHttpClientBuilder.readTimeout(10, TimeUnit.SECONDS);

                OkHttpClient client = okHttpClientBuilder.build();

                // note: this must be executed on background thread on Android
                Response response = client.newCall(request).execute();

                String resJSONString = response.body().string();

                Log.d(TAG, resJSONString);

                if (!TextUtils.isEmpty(resJSONString)) {
                    JSONObject resJSONObject = new JSONObject(resJSONString);
                    userToken = resJSONObject.optString("results");
                }
            } catch (IOException | JSONException e) {
                Log.e(TAG, "createTokenRemote: Couldn't generate a remote token", e);
            }
        }

        return userToken;
    }

    /**
     * Registers a user for the token and returns the id taken from results.id. It returns null if
     * the client id is unset, the body is empty, results is not an object, or the call throws.
     */
    private static String createUserRemote(String userToken) {
        if(APP_CLIENT_ID == -1)
            return null;

        String userId = null;

        try {
            String urlUser = SysHelper.getUrl(URL_USER, true);

            FormBody formBody = new FormBody.Builder()
                    .add("token", userToken)
                    .add("client_id", String.valueOf(APP_CLIENT_ID))
                    .add("name", "TestUserSDK")
                    .build();

            Request request = new Request.Builder()
                    .url(urlUser)
                    .addHeader("Authorization", AUTH_KEY)
                    .post(formBody)
                    .build();

            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            okHttpClientBuilder.connectTimeout(10, TimeUnit.SECONDS);
            okHttpClientBuilder.readTimeout(10, TimeUnit.SECONDS);

            OkHttpClient client = okHttpClientBuilder.build();

            // note: this must be executed on background thread on Android
            Response response = client.newCall(request).execute();

            String resJSONString = response.body().string();

            Log.d(TAG, resJSONString);

            if (!TextUtils.isEmpty(resJSONString)) {
                JSONObject resJSONObject = new JSONObject(resJSONString);
                JSONObject resultsJSONObject = resJSONObject.optJSONObject("results");
                if (resultsJSONObject != null) {
                    // A missing "id" yields null, so initData fails and the next init retries.
                    userId = resultsJSONObject.optString("id", null);
                }
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "createUserRemote: " + e.getMessage(), e);
        }

        return userId;
    }

    /**
     * Looks a user up by token: the %s in the template is replaced with the token, and the id
     * comes from the first element of the results array. An empty or missing array gives null.
     */
    private static String getUserRemote(String userToken) {
        String userId = null;

        try {
            String urlUser = String.format(SysHelper.getUrl(URL_USER_TOKEN, true), userToken);

            Request request = new Request.Builder()
                    .url(urlUser)
                    .addHeader("Authorization", AUTH_KEY)
                    .build();

            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            okHttpClientBuilder.connectTimeout(10, TimeUnit.SECONDS);
            okHttpClientBuilder.readTimeout(10, TimeUnit.SECONDS);

            OkHttpClient client = okHttpClientBuilder.build();

            // note: this must be executed on background thread on Android
            Response response = client.newCall(request).execute();

            String resJSONString = response.body().string();

            Log.d(TAG, resJSONString);

            if (!TextUtils.isEmpty(resJSONString)) {
                JSONObject resJSONObject = new JSONObject(resJSONString);
                JSONArray resultsJSONArray = resJSONObject.optJSONArray("results");
                if (resultsJSONArray != null && resultsJSONArray.length() > 0) {
                    JSONObject innerJSONObject = resultsJSONArray.getJSONObject(0);
                    if (innerJSONObject != null) {
                        userId = innerJSONObject.optString("id");
                    }
                }
            }

        } catch (IOException | JSONException e) {
            Log.e(TAG, "getUserRemote: " + e.getMessage(), e);
        }

        return userId;
    }

    /**
     * Every logEvent overload ends in the String-and-Map variant further down.
     */
    public static void logEvent(final AnalyticsEventType eventType) {
        logEvent(eventType, (String)null);
    }

    public static void logEvent(final AnalyticsEventType eventType, Map<String, String> data) {
        logEvent(eventType, data, null);
    }

    /**
     * Turns data into a JSON object string, so a map {a=1} becomes {"a":"1"}, and sends it as the
     * data field. putOpt skips entries whose key or value is null. When data is null or empty, or
     * a put throws, the event is sent with no data and standaloneData is not passed on.
     */
    public static void logEvent(final AnalyticsEventType eventType, Map<String, String> data, Map<String, String> standaloneData) {
        if (data == null || data.isEmpty()) {
            logEvent(eventType, (String)null);
        } else {
            JSONObject dataJSONObject = new JSONObject();

            for (String key : data.keySet()) {
                String value = data.get(key);

                try {
                    dataJSONObject.putOpt(key, value);
                } catch (JSONException e) {
                    Log.e(TAG, "logEvent: " + e.getMessage(), e);
                    logEvent(eventType, (String)null);
                    return;
                }
            }

            logEvent(eventType, dataJSONObject.toString(), standaloneData);
        }
    }

    public static void logEvent(AnalyticsEventType eventType, String data) {
        logEvent(eventType, data, null);
    }

    /**
     * Returns at once. Each call starts its own thread, which makes one POST and then ends.
     * Overriding run replaces the HandlerThread loop, so no Looper is kept running afterwards.
     */
    public static void logEvent(final AnalyticsEventType eventType, final String data, final Map<String, String> standaloneData) {
        HandlerThread logEventThread = new HandlerThread("sdkAnalyticsLogEventThread") {
            @Override
            public void run() {
                if(APP_CLIENT_ID == -1)
                    return;

                String userId = null;

                // The event is dropped silently unless initData has already stored a user id and
                // the network is available.
                if (getEvmetiaSdk().getContext() != null) {
                    userId = getUserLocal(getEvmetiaSdk().getContext());
                }

                if (userId == null) {
                    return;
                }

                if (!SysHelper.isNetworkAvailable(getEvmetiaSdk().getContext())) {
                    return;
                }

                try {
                    String urlEvent = SysHelper.getUrl(URL_EVENT, true);

                    // A version name of 2.1 with version code 21 gives "2.1 (21)".
                    String versionInfo = String.format("%s (%d)", SysHelper.getAppVersionName(getEvmetiaSdk().getContext()), SysHelper.getAppVersionCode(getEvmetiaSdk().getContext()));

                    Log.d(TAG, "versionInfo: " + versionInfo);

                    // timestamp is in whole seconds, so 1700000000123 ms becomes "1700000000".
                    // is_production is "1" only for Environment.PROD.
                    FormBody.Builder formBuilder = new FormBody.Builder()
                            .add("sessionID", sessionId)
                            .add("app_id", String.valueOf(APP_ID_ANDROID_SDK))
                            .add("client_id", String.valueOf(APP_CLIENT_ID))
                            .add("type_id", String.valueOf(eventType.getId()))
                            .add("user_id", userId)
                            .add("is_production", getEvmetiaSdk().getEnvironment() == Environment.PROD ? "1" : "0")
                            .add("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                            .add("app_build_number", versionInfo);

                    if (data != null) {
                        formBuilder.add("data", data);
                    }

                    // Each standalone entry becomes its own top-level form field. FormBody keeps
                    // duplicate names, so a key that matches a fixed field is sent twice.
                    if (standaloneData != null && !standaloneData.isEmpty()) {
                        for (Map.Entry<String, String> pair : standaloneData.entrySet()) {
                            formBuilder.add(pair.getKey(), pair.getValue());
                        }
                    }

                    FormBody formBody = formBuilder.build();

                    Request request = new Request.Builder()
                            .url(urlEvent)
                            .addHeader("Authorization", AUTH_KEY)
                            .post(formBody)
                            .build();

                    OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
                    okHttpClientBuilder.connectTimeout(10, TimeUnit.SECONDS);
                    okHttpClientBuilder.readTimeout(10, TimeUnit.SECONDS);

                    OkHttpClient client = okHttpClientBuilder.build();

                    // note: this must be executed on background thread on Android
                    Response response = client.newCall(request).execute();

                    String resJSONString = response.body().string();

                    Log.d(TAG, resJSONString);

                    if (!TextUtils.isEmpty(resJSONString)) {
                        JSONObject resJSONObject = new JSONObject(resJSONString);
                    }

                } catch (IOException | JSONException e) {
                    Log.e(TAG, "logEvent thread: " + e.getMessage(), e);
                }
            }
        };

        logEventThread.start();
    }

    /**
     * Returns the identifiers that events carry, without the per-event fields. The Bundle is empty
     * while APP_CLIENT_ID is -1, and user_id is null until initData has stored one.
     */
    public static Bundle getAnalyticsData() {
        Bundle analyticsData = new Bundle();
        if(APP_CLIENT_ID == -1)
            return analyticsData;

        String userId = null;
        if (getEvmetiaSdk().getContext() != null) {
            userId = getUserLocal(getEvmetiaSdk().getContext());
        }

        analyticsData.putString("app_id", String.valueOf(APP_ID_ANDROID_SDK));
        analyticsData.putString("client_id", String.valueOf(APP_CLIENT_ID));
        analyticsData.putString("user_id", userId);
        analyticsData.putString("sessionID", sessionId);
        analyticsData.putString("is_production", getEvmetiaSdk().getEnvironment() == Environment.PROD ? "1" : "0");

        return analyticsData;
    }
}
