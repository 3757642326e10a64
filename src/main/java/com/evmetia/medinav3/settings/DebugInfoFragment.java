/*
 * Builds a debug screen showing the selected map's PDB path and key, the location and indoor map
 * SDK versions, and timestamps for the locations database, the map archive, Firebase data and the
 * PDB. Before any view is filled, initContent reads config.json from the sync folder and app.json
 * from the PDB sync folder (or assets) into four long fields. Those fields are formatted as
 * seconds, and zero means not found. initViews then prefers each nonzero field and otherwise falls
 * back to MapInfo or shared preferences. It renders each row as an HTML heading and paragraph
 * through toKeyValueTag.
 */
package com.evmetia.medinav3.settings;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.utils.SharedPreferencesUtils;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.core.utils.FileHelper;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.map.MapKit;
import com.evmetia.sdk.map.manager.impl.IndoorMapManagerVisioglobe;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugInfoFragment extends BaseAppFragment {
    private static final String APP_JSON_FILE_NAME = "app.json";
    private static final String CONFIG_FILE_NAME = "config.json";
    private static final String TAG = DebugInfoFragment.class.getSimpleName();

    /**
     * Each timestamp field is treated as seconds since the epoch and stays 0 when its source is
     * missing, which initViews reads as the signal to fall back.
     */
    private long mPDBTimetamp;
    private long mMapTimetamp;
    private long mDBTimetamp;
    private long mFirebaseimetamp;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_debug_info,
                container, false);
        // Runs before initViews because the timestamp fields it fills decide which branch each row
        // takes.
        initContent();
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // PDB
        MapInfo mapInfo =
                MapKit.getMapInfoForId(App.helper().getSelectedMapId());

        // The PDB path and the PDB API key share one row, separated by a slash.
        Spanned details =
                toKeyValueTag(getString(R.string.pdb_key_version),
                        mapInfo.getTelmenoPdbPath() + " / " + mapInfo.getTelmenoApiKey());
        ((TextView) view.findViewById(R.id.txtPDBDetails)).setText(details);

        // NAO Version
        details = toKeyValueTag(getString(R.string.nao_sdk_version),
                LocationKit.getLocationProvider().getNaoSDKVersion());
        ((TextView) view.findViewById(R.id.txtNAOSDKDetails)).setText(details);

        // VG Version
        details = toKeyValueTag(getString(R.string.vg_sdk_version), IndoorMapManagerVisioglobe.getVersion());
        ((TextView) view.findViewById(R.id.txtVGSDKDetails)).setText(details);

        // DB timetamp
        if (mDBTimetamp > 0) {
            details = toKeyValueTag(getString(R.string.db_timestamp), toDateString(mDBTimetamp));
        } else {
            // With no sync entry for en_locations.db, the SQLite timestamp stored with the map
            // info is shown instead.
            details = toKeyValueTag(getString(R.string.db_timestamp),
                    toDateString(mapInfo.getSqliteDbTimestamp()));

        }
        ((TextView) view.findViewById(R.id.txtDBDetails)).setText(details);

        // Map timetamp
        if (mMapTimetamp > 0) {
            details = toKeyValueTag(getString(R.string.map_timestamp),
                    toDateString(mMapTimetamp));
        } else {
            // This fallback prints the map version timestamp as a raw number rather than passing
            // it through toDateString.
            details = toKeyValueTag(getString(R.string.map_timestamp),
                    String.valueOf(mapInfo.getVersionTimestamp()));
        }
        ((TextView) view.findViewById(R.id.txtMapDetails)).setText(details);

        // Firebase
        if (mFirebaseimetamp > 0) {
            details = toKeyValueTag(getString(R.string.firebase_timestamp), toDateString(mFirebaseimetamp));
        } else {
            // Dividing by 1000 gives toDateString the unit it scales back up, so a stored 5000
            // becomes 5 and is formatted as 5000 ms.
            long ts = (Long) SharedPreferencesUtils.getFromPreferences(App.get(),
                    "ui_update_timestamp", Long.class);
            details = toKeyValueTag(getString(R.string.firebase_timestamp), toDateString(ts / 1000));
        }
        ((TextView) view.findViewById(R.id.txtFirebaseDetails)).setText(details);

        // PDB Timestamp
        if (mPDBTimetamp > 0) {
            details = toKeyValueTag(getString(R.string.pdb_timestamp), toDateString(mPDBTimetamp));
            ((TextView) view.findViewById(R.id.txtPDBTimestamp)).setText(details);
        } else {
            // The PDB row has no fallback: it is hidden when app.json yielded no dated match.
            view.findViewById(R.id.txtPDBTimestamp).setVisibility(View.GONE);
        }
    }

    private void initContent() {
        getSyncConfigFileTimestamps();
        getPdbTimestamp();
    }

    /**
     * Reads config.json from the sync folder and takes the timestamp of three entries under
     * "files": the English locations database, the selected map's archive (map id 7 gives
     * "map-7.zip") and firebase.json. An empty file, a missing "files" object or a parse error
     * leaves the fields at 0.
     */
    private void getSyncConfigFileTimestamps() {
        File synchPath = new File(FileHelper.getSyncPath(getContext()));
        String json = FileHelper.readTextFile(synchPath, CONFIG_FILE_NAME);
        if (!TextUtils.isEmpty(json)) {
            try {
                json = json.replace("\\",""); //clean non-json characters
                JSONObject jsonObject = new JSONObject(json);
                jsonObject = jsonObject.optJSONObject("files");
                if (jsonObject != null) {
                    // get current selected map
                    int selectedMapId = App.helper().getSelectedMapId();
                    mDBTimetamp = getFileTimeStampFromJSON(jsonObject, "en_locations.db");
                    mMapTimetamp = getFileTimeStampFromJSON(jsonObject, "map-" + selectedMapId
                            + ".zip");
                    mFirebaseimetamp = getFileTimeStampFromJSON(jsonObject, "firebase.json");
                }
            } catch (JSONException e) {
                Log.e(TAG, "getSyncConfigFileTimestamps: Failed to read " + CONFIG_FILE_NAME + " file",
                        e);
            }
        }
    }

    /**
     * Reads app.json from the PDB sync folder of the selected map's API key, falling back to the
     * asset copy when that read is empty. It scans "pdbs" for the first entry whose id, as text,
     * appears anywhere in the map's PDB path, so id 4 matches a path containing "14". The method
     * returns after that first match whether or not the entry has a date.
     */
    private void getPdbTimestamp() {
        // Without an attached context neither folder can be resolved, so the field stays 0.
        if (getContext() != null) {
            MapInfo mapInfo = MapKit.getMapInfoForId(App.helper().getSelectedMapId());
            File dir = new File(FileHelper.getSyncPdbFilesPath(getContext(), mapInfo.getTelmenoApiKey()));
            String json = FileHelper.readTextFile(dir, APP_JSON_FILE_NAME);

            if (TextUtils.isEmpty(json)) {
                json = FileHelper.readTextFileFromAssets(getContext(), APP_JSON_FILE_NAME);
            }

            if (!TextUtils.isEmpty(json)) {
                try {
                    json = json.replace("\\",""); //clean non-json characters
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray array = jsonObject.optJSONArray("pdbs");
                    String telmenoPdbPath = mapInfo.getTelmenoPdbPath();
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject pdb = array.getJSONObject(i);

                        if (telmenoPdbPath.contains(String.valueOf(pdb.optInt("id", 0)))) {
                            String timestamp = pdb.optString("date", "");

                            if (!TextUtils.isEmpty(timestamp)) {
                                // Convert date to epoch
                                @SuppressLint("SimpleDateFormat") final SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmmss");
                                // The 14-digit date is parsed in the device's default time zone,
                                // and the milliseconds are divided by 1000 to store seconds.
                                mPDBTimetamp = formater.parse(timestamp).getTime() / 1000;
                            }

                            return;
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "getAssetsPdbTimeStamp: Json Error", e);
                } catch (ParseException e) {
                    Log.e(TAG, "getAssetsPdbTimeStamp: Date Parsing Error", e);
                }
            }
        }
    }

    /**
     * Returns files[fileName].timestamp as a long, or 0 when the entry or its timestamp is absent.
     */
    private long getFileTimeStampFromJSON(JSONObject jsonObject, String fileName) {
        long timestamp = 0;

        JSONObject json = jsonObject.optJSONObject(fileName);
        if (json != null) {
            timestamp = json.optLong("timestamp", 0);
        }
        return timestamp;
    }

    /**
     * Treats ts as seconds since the epoch, scales it to milliseconds for Calendar and formats it
     * in the default time zone; 60 gives the instant one minute after the epoch.
     */
    private String toDateString(long ts) {
        @SuppressLint("SimpleDateFormat")
        final SimpleDateFormat formater  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((int) ts * 1000L);
        return formater.format(calendar.getTime());
    }

    private Spanned toKeyValueTag(String key, String value) {
        Spanned spanned;
        // From API level N the two-argument fromHtml is used, whose compact mode separates the
        // heading and paragraph with single line breaks; older devices use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml("<h3>" + key + ":</h3><p>" + value + "</p>",
                    Html.FROM_HTML_MODE_COMPACT);
        } else {
            spanned = Html.fromHtml("<h3>" + key + ":</h3><p>" + value + "</p>");
        }
        return spanned;
    }
}
