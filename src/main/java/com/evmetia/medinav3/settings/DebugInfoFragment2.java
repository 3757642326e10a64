/*
 * Builds a second debug screen with fixed rows and a list. The fixed rows show the selected map's
 * PDB key, both SDK versions, the localized database timestamp, the Firebase timestamp and the app
 * version, and the list has one row per available map. onCreateView binds views, then initData
 * creates a Data entry per map id with its venue name and fills in PDB dates from app.json and map
 * archive dates from config.json. Only then does initcontent set the texts and the adapter. The
 * timestamps SparseArray and mapList are shared by these steps and the adapter, so getCampuses
 * must run before the other two fillers, which fetch existing entries by id.
 */
package com.evmetia.medinav3.settings;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.core.utils.FileHelper;
import com.evmetia.sdk.core.utils.StringHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.map.MapKit;
import com.evmetia.sdk.map.manager.impl.IndoorMapManagerVisioglobe;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugInfoFragment2 extends BaseAppFragment {
    public DebugInfoFragment2(){}

    private static final String CONFIG_FILE_NAME = "config.json";
    private static final String APP_JSON_FILE_NAME = "app.json";

    /**
     * TAG comes from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    private NestedScrollView viewContainer;
    private RecyclerView timestampsRecycler;
    private TextView pdbKeyTexView;
    private TextView vgSdkVersionTextView;
    private TextView naoSdkVersionTextView;
    private TextView dbTimestampTextView;
    private TextView firebaseTimestampTextView;
    private TextView applicationVersion;

    /**
     * Keyed by map id; each Data is created in getCampuses and later updated in place by the PDB
     * and map timestamp passes.
     */
    private SparseArray<Data> timestamps;
    private List<MapInfo> mapList;
    private MapInfo selectedMapInfo;

    /**
     * Parsed from app.json through JsonUtils with a Gson TypeToken; the lists receive the arrays
     * of the same names.
     */
    private class AppJson{
        List<PDB> pdbs;
        List<Site> sites;
    }

    /**
     * Only the number of sites is used, to compare against the PDB count.
     */
    private class Site{
        int id;
    }

    /**
     * date holds a 14-digit yyyyMMddHHmmss string, and id is matched against map PDB paths as
     * text.
     */
    private class PDB{
        String date;
        int id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        viewContainer = (NestedScrollView) inflater.inflate(R.layout.fragment_debug_info_2,
                container, false);
        // Views must be bound before initcontent writes to them, and initData must fill timestamps
        // and mapList before the adapter is set.
        initViews();
        initData();
        initcontent();
        return viewContainer;
    }

    private void initViews() {
        pdbKeyTexView = viewContainer.findViewById(R.id.pdb_key_text_view);
        vgSdkVersionTextView = viewContainer.findViewById(R.id.vg_sdk_version_text_view);
        naoSdkVersionTextView = viewContainer.findViewById(R.id.nao_sdk_version_text_view);
        dbTimestampTextView = viewContainer.findViewById(R.id.db_timestamp_text_view);
        firebaseTimestampTextView = viewContainer.findViewById(R.id.firebase_timestamp_text_view);
        applicationVersion = viewContainer.findViewById(R.id.application_version_text_view);

        timestampsRecycler = viewContainer.findViewById(R.id.timestamps_recycler);
        timestampsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        timestampsRecycler.setHasFixedSize(true);
    }

    private void initData() {
        //get selectedMapInfo
        selectedMapInfo = MapKit.getMapInfoForId(App.helper().getSelectedMapId());
        mapList = MapKit.getMapList();

        //initialize timestamps
        timestamps = new SparseArray<>();
        getCampuses();
        getPDBsTimestamps();
        getMapsTimestamps();
    }

    private void getPDBsTimestamps() {

        // app.json is read only from the folder of the selected map's API key, yet its dates are
        // then applied to every map in mapList.
        File synchPath = new File(FileHelper.getSyncPdbFilesPath(getContext(),
                selectedMapInfo.getTelmenoApiKey()));
        final String appJson =  FileHelper.readTextFile(synchPath,
                            APP_JSON_FILE_NAME);
        String json = appJson;
        if(TextUtils.isEmpty(appJson)){
            //use local assets instead
            json = FileHelper.readTextFileFromAssets(getContext(), APP_JSON_FILE_NAME);
            Log.d(TAG, "getPDBsTimestamps: Updating PDB timestamps from App.json, on Assets folder");
        }else{
            Log.d(TAG, "getPDBsTimestamps: Updating PDB timestamps from App.json, on Sync folder");
        }

        AppJson appJSONobj = JsonUtils.jsonToObject(new TypeToken<AppJson>() {}, json);
        SparseArray<String> appJsonTimestamp = new SparseArray<>();
        Log.d(TAG, "getPDBsTimestamps: App.json PDBs:");
        for(PDB pdb : appJSONobj.pdbs){
            // An unparseable date comes back null, so that PDB later shows as not found.
            String date = toDateString(pdb.date);
            appJsonTimestamp.put(pdb.id, date);
            Log.d(TAG, "getPDBsTimestamps: "+pdb.id);
        }

        //iterate the maps and set the pdb timestamps from the app json to the correspondant campus
        Log.d(TAG, "getPDBsTimestamps: Map's PDBs:");
        for (MapInfo mapInfo: mapList ) {
            Data data  =  timestamps.get(mapInfo.getMapId());
            String pdbPath = mapInfo.getTelmenoPdbPath();

            Log.d(TAG, "getPDBsTimestamps: "+pdbPath);
            // SparseArray keys run in ascending order and every id whose digits occur in the path
            // assigns, so the largest matching id wins: with ids 1 and 12 and a path containing
            // "12", both match and id 12's date remains.
            for(int i = 0; i < appJsonTimestamp.size(); i++) {
                int id = appJsonTimestamp.keyAt(i);

                if(pdbPath.contains(String.valueOf(id))){
                    data.pdbTimestamp = appJsonTimestamp.get(id);
                }
            }
        }

        // A count mismatch only logs an error; the timestamps already assigned are kept.
        if(appJSONobj.sites.size() != appJSONobj.pdbs.size()){
            if(appJSONobj.sites.size() > appJSONobj.pdbs.size())
                Log.e(TAG, "getPDBsTimestamps: There are more sites listed, than PDBs. Check license!");
            else if(appJSONobj.sites.size() < appJSONobj.pdbs.size())
                Log.e(TAG, "getPDBsTimestamps: There are more PDBs than sites listed. Check license!");
        }

    }

    /**
     * Seeds one Data per map id with the venue name from MapDao; both later passes fetch these
     * entries by id without creating them.
     */
    private void getCampuses(){
        MapDao mapDao = new MapDao();
        for(MapInfo mapInfo: mapList){
            Data timestamp = new Data();
            timestamp.campus = mapDao.getVenueByMapId(mapInfo.getMapId()).getName();
            timestamps.put(mapInfo.getMapId(), timestamp);
        }
    }

    /**
     * Reads config.json once for all maps and keys each lookup by archive name, so map 3 reads
     * files["map-3.zip"].timestamp. Whichever value is chosen goes through
     * StringHelper.toDateString, and each row also receives the map's API key.
     */
    private void getMapsTimestamps() {
        File synchPath = new File(FileHelper.getSyncPath(getContext()));
        final String configJson =  FileHelper.readTextFile(synchPath,
                    CONFIG_FILE_NAME);

        for (MapInfo mapInfo : mapList) {
            String date;
            // When config.json is absent or has no entry for a map, the map file timestamp is used.
            String timeStamp = TextUtils.isEmpty(configJson) ? null : jsonValueExtractor(configJson, "files",
                            "map-" + mapInfo.getMapId() + ".zip",
                            "timestamp");
            if(timeStamp != null){
                date = StringHelper.toDateString(Long.parseLong(timeStamp));
                Log.d(TAG, "getMapsTimestamps: Updating Map: " + mapInfo.getMapId() + " timestamp from Config.json, on Sync folder");
            }else {
                date = StringHelper.toDateString(mapInfo.getVersionTimestamp());
                Log.d(TAG, "getMapsTimestamps: Updating Map: " + mapInfo.getMapId() + " timestamp from map file");
            }
            Data data = timestamps.get(mapInfo.getMapId());
            data.mapTimeStamp = date;
            data.apiKey = mapInfo.getTelmenoApiKey();
        }
    }

    /**
     * Chooses the locations database for the UI language, with English as the default, and reads
     * its timestamp from config.json. When that file or its entry is absent it uses the selected map's SQLite
     * timestamp.
     */
    private String getLocalizedDatabaseTimestamp() {
        File synchPath = new File(FileHelper.getSyncPath(getContext()));
        String configJson =  FileHelper.readTextFile(synchPath,
                    CONFIG_FILE_NAME);
        String date;
        // getLanguage yields only the language code, so a language's regional variants all select
        // the same file.
        String locale = getResources().getConfiguration().locale.getLanguage();
        String fileName;
        switch (locale) {
            case "es":
                fileName = "es_locations.db";
                break;
            case "zh":
                fileName = "zh_locations_.db";
                break;
            case "ru":
                fileName = "ru_locations.db";
                break;
            case "en":
                fileName = "en_locations.db";
                break;
            default:
                fileName = "en_locations.db";
                break;
        }

        String timeStamp = TextUtils.isEmpty(configJson) ? null : jsonValueExtractor(configJson, "files",
                            fileName, "timestamp");
        if(timeStamp != null) {
            date = StringHelper.toDateString(Long.parseLong(timeStamp));
            Log.d(TAG, "getLocalizedDatabaseTimestamp: Updating database timestamp from Config.json, on Sync folder");
        }else{
            date = StringHelper.toDateString( selectedMapInfo.getSqliteDbTimestamp());
            Log.d(TAG, "getLocalizedDatabaseTimestamp: Updating database timestamp from locations.db file");
        }
        return date;
    }

    /**
     * Unlike the database and map lookups, it falls back to the config.json bundled in assets when
     * the sync copy is empty, and it expects files["firebase.json"].timestamp in whichever copy is
     * read.
     */
    private String getFirebaseTimeStamp() {
        File synchPath = new File(FileHelper.getSyncPath(getContext()));
        final String configJson =  FileHelper.readTextFile(synchPath,
                    CONFIG_FILE_NAME);

        String json = configJson;
        if(TextUtils.isEmpty(configJson)) {
            //use local assets instead
            json = FileHelper.readTextFileFromAssets(getContext(), CONFIG_FILE_NAME);
            Log.d(TAG, "getFirebaseTimeStamp: Updating firebase timestamp from Config.json, on Assets folder");
        }else{
            Log.d(TAG, "getFirebaseTimeStamp: Updating firebase timestamp from Config.json, on Sync folder");
        }
        String timeStamp = jsonValueExtractor(json, "files",
                    "firebase.json", "timestamp");
        return StringHelper.toDateString(Long.parseLong(timeStamp));
    }

    /**
     * Returns objectName[nodeName][subNode] as a string, so a numeric timestamp 1234 becomes
     * "1234". Keys are compared one by one with nodeName, and an absent nodeName leaves the result
     * null. A missing objectName or subNode throws JSONException inside the try; the exception is
     * printed and the result stays null.
     */
    private String jsonValueExtractor(String configJson, String objectName, String nodeName, String subNode) {
        String timestamp = null;
        try {
            JSONObject jsonObject = new JSONObject(configJson);
            JSONObject files = (JSONObject) jsonObject.get(objectName);
            Iterator<?> keys = files.keys();

            while( keys.hasNext() ) {
                String key = (String)keys.next();
                if (key.equals(nodeName)) {
                    timestamp = ((JSONObject) (files.get(key))).get(subNode).toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * Places the package's versionName and versionCode after the localized label, so name X and
     * code 7 give "<label> X (7)"; returns null if the package lookup fails.
     */
    private String getApplicationVersion() {
        String versionTextResult = null;
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            int versionCode = pInfo.versionCode;
            versionTextResult = String.format(Locale.getDefault(), "%s %s (%d)",
                    getString(R.string.application_version),
                    version,
                    versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionTextResult;
    }

    /**
     * Parses a 14-digit yyyyMMddHHmmss string in the default time zone, converts it to seconds
     * since the epoch and formats it with StringHelper; a parse failure returns null.
     */
    private String toDateString(String date) {
        // Convert date to epoch
        String epoch = null;
        @SuppressLint("SimpleDateFormat") final SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            long epochTimStamp = formater.parse(date).getTime() / 1000;
            epoch = StringHelper.toDateString(epochTimStamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return epoch;
    }

    /**
     * Runs after initData, since the database timestamp reads selectedMapInfo and the adapter
     * reads mapList and timestamps.
     */
    private void initcontent() {
        pdbKeyTexView.setText(selectedMapInfo.getTelmenoApiKey());
        vgSdkVersionTextView.setText(IndoorMapManagerVisioglobe.getVersion());
        naoSdkVersionTextView.setText(LocationKit.getLocationProvider().getNaoSDKVersion());
        dbTimestampTextView.setText(getLocalizedDatabaseTimestamp());
        firebaseTimestampTextView.setText(getFirebaseTimeStamp());
        applicationVersion.setText(getApplicationVersion());
        timestampsRecycler.setAdapter(new TimestampCampusAdapter());
    }

    /**
     * Shows one row per map, in mapList order, from the Data stored under that map's id.
     */
    public class TimestampCampusAdapter extends RecyclerView.Adapter<TimestampCampusAdapter.Viewholder> {

        @Override
        public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(viewContainer.getContext())
                    .inflate(R.layout.item_debug_info, parent, false);
            return new Viewholder(view);
        }

        @Override
        public void onBindViewHolder(Viewholder viewholder, int position) {
            // position indexes mapList, the same list used to build timestamps, so each id here
            // has a Data entry.
            MapInfo mapInfo = mapList.get(position);
            int key = mapInfo.getMapId();
            Data data = timestamps.get(key);
            viewholder.campusTexView.setText(data.campus);
            viewholder.mapTimestampTextView.setText(data.mapTimeStamp);
            viewholder.apiKeyTimestampTextView.setText(data.apiKey);
            // A null pdbTimestamp means no app.json id matched the path or its date failed to
            // parse; the row then shows the not-found text in the negative-button colour.
            if(data.pdbTimestamp == null) {
                viewholder.pdbTimestampTextView.setText(getString(R.string.pdb_not_found));
                viewholder.pdbTimestampTextView.setTextColor(getResources().getColor(R.color.dialog_negative_button_background));
            }else {
                viewholder.pdbTimestampTextView.setText(data.pdbTimestamp);
                viewholder.pdbTimestampTextView.setTextColor(getResources().getColor(R.color.app_color_btn_re_center));

            }

        }

        @Override
        public int getItemCount() {
            return mapList.size();
        }

        class Viewholder extends RecyclerView.ViewHolder {
             TextView campusTexView;
             TextView pdbTimestampTextView;
             TextView mapTimestampTextView;
             TextView apiKeyTimestampTextView;

            Viewholder(@NonNull View itemView) {
                super(itemView);
                campusTexView = itemView.findViewById(R.id.campus_text_view);
                pdbTimestampTextView = itemView.findViewById(R.id.pdb_timestamp_text_view);
                mapTimestampTextView = itemView.findViewById(R.id.map_timestamp_text_view);
                apiKeyTimestampTextView = itemView.findViewById(R.id.api_key_timestamp_text_view);
            }
        }
    }

    /**
     * One list row's display strings: campus, mapTimeStamp and apiKey are set for every map, while
     * pdbTimestamp stays null without a match.
     */
    private class Data {
        String campus;
        String mapTimeStamp;
        String apiKey;
        String pdbTimestamp;

    }
}
