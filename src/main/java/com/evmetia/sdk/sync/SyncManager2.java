/*
 * Checks a remote sync service for newer files for one license and installs them. start() calls
 * getLast, which fetches a list of archive paths and then the config.json among them. getLast
 * parses that file's table and gives each entry its matching download URL. start compares the
 * table with the locally saved config.json and, depending on updateMethod, skips, asks the
 * UpdateEventListener, or hands the changed files to DownloadService through download().
 * DownloadReceiver relays the service's results; on completion processFiles installs each file by
 * type, then saveLatestSyncObjects stores the new config.json so the next comparison starts from
 * it.
 */
package com.evmetia.sdk.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.core.enums.Environment;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.core.utils.FileHelper;
import com.evmetia.sdk.map.utils.MapUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds logic for fetching sync data and downloading files.
 */
public class SyncManager2 {
    /**
     * Also used as the Volley request tag, so cancel() can drop every request queued with it on
     * the shared queue.
     */
    private static final String TAG = "CxSync";

    /**
     * When non-empty, replaces the environment-based base URL for every request.
     */
    private String rootUrl;
    private Context context;
    private Environment environment;
    private String licenseId;
    /**
     * Refilled from the license file at the start of each processFiles run and read by the PDB and
     * location DB processors; empty until then.
     */
    private List<MapInfo> licenseMapList = new ArrayList<>();
    /**
     * Only forwarded as intent extras in download(), so a change affects the next download, not
     * one already running.
     */
    private int connectTimeout = DownloadService.DEFAULT_CONNECT_TIMEOUT;
    private int readTimeout = DownloadService.DEFAULT_READ_TIMEOUT;
    /**
     * Created lazily in getLast and null until the first getLast, which is why cancel() checks it.
     */
    private static RequestQueue mRequestQueue;
    /**
     * Defaults to Ask, so unless setUpdateMethod is called, start needs an UpdateEventListener for
     * anything to download.
     */
    private UpdateMethod updateMethod = UpdateMethod.Ask;
    /**
     * Guards mIsCancelled, which cancel() may set while a Volley callback reads it.
     */
    private final Object mLock = new Object();
    private boolean mIsCancelled = false;
    /**
     * When true, both the getlast URL and every get URL carry build=true.
     */
    private boolean mIsTestMode = false;

    /**
     * How start reacts to changed files: None reports them without downloading, Ask hands the
     * choice to the listener, Auto reports them and downloads at once.
     */
    public enum UpdateMethod {
        None,
        Ask,
        Auto
    }

    /**
     * Only stores its arguments; nothing is requested until start.
     */
    public SyncManager2(Context context, String licenseId, Environment environment) {
        this.context = context;
        this.licenseId = licenseId;
        this.environment = environment;
    }

    /**
     * Runs one sync check and returns at once; results arrive later in Volley callbacks. The
     * outcome of the comparison goes to syncEventListener, which may be null, while errors and
     * downloads report to downloadListener.
     */
    public void start(final DownloadListener downloadListener, final UpdateEventListener syncEventListener) {
        // reset
        synchronized (mLock) {
            // Without this reset, a manager cancelled once would drop the config response of every
            // later start.
            mIsCancelled = false;
        }

        // get last
        getLast(new ApiResultListener<List<SyncObject>>() {
            @Override
            public void onStarted() {
                Log.d(TAG, "getLast started.");
            }

            @Override
            public void onSuccess(List<SyncObject> syncObjects) {
                // get current sync files
                List<SyncObject> currentFiles = readCurrentSyncObjects();
                // Files to fetch: those missing locally, plus known files that are newer and of a
                // handled type.
                List<SyncObject> updateFiles = new ArrayList<>();

                // go through all latest files
                for (SyncObject latestObject : syncObjects) {
                    // get its counterpart in current list
                    SyncObject currentObject = getFileByName(latestObject.getFileName(), currentFiles);

                    // if it's null, then there IS a newer version
                    if (currentObject == null) {
                        // A file absent from the local table is taken whatever its type; with no
                        // local config.json at all, every remote file lands here.
                        updateFiles.add(latestObject);
                        continue;
                    }

                    // what file types ACTUALLY matter?
                    if (latestObject.isNewerThan(currentObject) &&
                            (latestObject.isLocationDatabaseFile()
                                    | latestObject.isMapFile()
                                    | latestObject.isDatabaseFile()
                                    | latestObject.isPdbFile()
                                    | latestObject.isFirebaseFile())) {
                        // A file already known is taken only when isNewerThan reports it newer and
                        // it is one of the five handled types.
                        updateFiles.add(latestObject);
                    }
                }

                // anything to update?
                if (updateFiles.isEmpty()) {
                    // An empty list still goes to onUpdateMethodNone, so the listener hears of
                    // every completed check.
                    Log.d(TAG, "getLast: nothing to update");

                    if (syncEventListener != null)
                        syncEventListener.onUpdateMethodNone(updateFiles, downloadListener);

                } else {
                    Log.d(TAG, "getLast: " + updateFiles.size() + " files found");

                    // check update method
                    if (updateMethod == UpdateMethod.None) {
                        // With None the changed files are only reported; nothing is downloaded.
                        if (syncEventListener != null)
                            syncEventListener.onUpdateMethodNone(updateFiles, downloadListener);

                        Log.d(TAG, "getLast: update skipped");
                    } else if (updateMethod == UpdateMethod.Auto) {
                        if (syncEventListener != null)
                            syncEventListener.onUpdateMethodAuto(updateFiles, downloadListener);

                        // Auto notifies the listener first and then downloads into the sync
                        // folder, the folder getLast wrote config.json to and the processors read
                        // from.
                        Log.d(TAG, "getLast: updating automatically");

                        // auto update
                        String downloadPath = getSyncPath();
                        download(context, updateFiles, downloadPath, downloadListener);
                    } else if (updateMethod == UpdateMethod.Ask) {
                        if (syncEventListener != null) {
                            // With Ask the listener owns the decision and receives
                            // downloadListener to pass on if it starts the download.
                            Log.d(TAG, "getLast: asking user whether to update");

                            // ask
                            syncEventListener.onUpdateMethodAsk(updateFiles, downloadListener);
                        } else
                            Log.d(TAG, "getLast: should've asked user, but no handler provided; update skipped");
                    }
                }
            }

            @Override
            public void onError(int statusCode) {
                // A 401 counts as a cancel; any other status, including 0 for parse or connection
                // errors, becomes onDownloadFail(null). downloadListener is called here without a
                // null check, so it must not be null.
                if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    downloadListener.onDownloadCanceled();
                } else {
                    downloadListener.onDownloadFail(null);
                    Log.d(TAG, "getLast failed.");
                }
            }
        });
    }

    /**
     * Stops a sync at any stage: the flag stops a pending config response from being used,
     * cancelAll drops every request tagged TAG on the shared queue, including those of other
     * instances, and stopService ends a running DownloadService.
     */
    public void cancel() {
        synchronized (mLock) {
            mIsCancelled = true;
        }

        // The queue is still null if getLast has never run.
        if (mRequestQueue != null)
            mRequestQueue.cancelAll(TAG);

        Intent stopServiceIntent = new Intent(context, DownloadService.class);
        context.stopService(stopServiceIntent);
    }

    /**
     * Starts DownloadService with the timeouts, target folder and file list as extras, plus a
     * DownloadReceiver that turns the service's result codes into downloadListener calls. The
     * intent is built from the context argument, not the field.
     */
    public void download(Context context, List<SyncObject> files, String downloadPath, DownloadListener downloadListener) {
        Intent downloadIntent = new Intent(context, DownloadService.class);
        downloadIntent.putExtra("connectTimeout", connectTimeout);
        downloadIntent.putExtra("readTimeout", readTimeout);
        downloadIntent.putExtra("downloadFilePath", downloadPath);
        // The list travels inside the intent, so it must be Serializable at runtime; the lists
        // built in this class are ArrayLists.
        downloadIntent.putExtra("syncObjectList", (Serializable) files);
        // Handler() binds to the calling thread's Looper, so results are delivered on that thread
        // and the caller must have a Looper.
        DownloadReceiver receiver = new DownloadReceiver(new Handler(), downloadListener);
        downloadIntent.putExtra("receiver", receiver);
        context.startService(downloadIntent);
    }

    /**
     * A non-empty rootUrl always wins; otherwise the base is picked by environment, and any
     * environment not listed takes the final return.
     */
    private String getRootUrl() {
        if (!TextUtils.isEmpty(rootUrl)) {
            return rootUrl;
        }

        if (environment == Environment.PROD) {
            return "https://sync-dev-api.sdk-sync.example/api/aws";
        }
        else if (environment == Environment.DEV || environment == Environment.DEV2 || environment == Environment.NEWDEV) {
            return "http://127.0.0.1:8771/api/aws";
        }
        else if (environment == Environment.STAGING) {
            return "https://sync-staging-api.sdk-sync.example/api/aws";
        }

        return "https://sync-dev-api.sdk-sync.example/api/aws";
    }

    private String getSyncPath() {
        return FileHelper.getSyncPath(context);
    }

    /**
     * Maps the environment to the platform segment of the getlast key, e.g. STAGING gives staging;
     * unlisted environments count as development.
     */
    private String getPlaform() {
        if (environment == Environment.PROD) {
            return "production";
        }
        else if (environment == Environment.DEV || environment == Environment.DEV2 || environment == Environment.NEWDEV) {
            return "development";
        }
        else if (environment == Environment.STAGING) {
            return "staging";
        }

        return "development";
    }

    // request the list of latest files for this license, then fetch and parse its config.json
    private void getLast(final ApiResultListener<List<SyncObject>> listener) {
        // The queue is created once and shared by every sync manager, so cancel() reaches
        // requests made through any getLast call.
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(context);

        // For license abc in STAGING without test mode the full URL is
        // <base>/getlast?key=abc/staging/3.6.6; test mode inserts build=true& before key.
        String url = getRootUrl() + "/getlast?";

        if (mIsTestMode)
            url += "build=true&";

        // Only the license id and platform are URL-encoded; the slashes between the three segments
        // stay literal.
        String key = String.format("key=%s/%s/%s",
                URLEncoder.encode(licenseId),
                URLEncoder.encode(getPlaform()),
                "3.6.6");

        url += key;

        // onStarted fires before the request is queued, so it precedes every other callback.
        if (listener != null) {
            listener.onStarted();
        }

        // request archive
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // One entry per non-empty archive path, carrying only its download URL;
                        // file names come later from config.json.
                        final List<SyncObject> results = new ArrayList<>();
                        SyncObject configObject = null;

                        try {
                            JSONArray jsonArray = response.optJSONArray("results");

                            // check array
                            if (jsonArray != null) {
                                // process results
                                for (int i = 0; i < jsonArray.length(); ++i) {
                                    String path = jsonArray.getString(i);

                                    if (!TextUtils.isEmpty(path)) {
                                        SyncObject syncObject = new SyncObject();
                                        // Each path becomes a get URL with the whole path encoded,
                                        // e.g. path a/config.json gives
                                        // <base>/get?key=a%2Fconfig.json.
                                        String url = mIsTestMode ? String.format("%s/get?build=true&key=%s", getRootUrl(), URLEncoder.encode(path)) :
                                                String.format("%s/get?key=%s", getRootUrl(), URLEncoder.encode(path));
                                        syncObject.setUrl(url);

                                        // save config file
                                        if (path.endsWith("config.json"))
                                            configObject = syncObject;

                                        // The config entry is kept in results too; if several
                                        // paths end in config.json, the last one becomes
                                        // configObject.
                                        results.add(syncObject);
                                    }
                                }
                            }

                            // Without a config.json path there is no file table, so this reports
                            // status 0, the same code as a parse failure.
                            if (configObject == null) {
                                // fail
                                notifyError(listener, 0);
                            } else {
                                // request config json to get create list
                                StringRequest configRequest = new StringRequest(Request.Method.GET, configObject.getUrl(), new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String jsonString) {
                                        // Parsing happens before the cancel check; a cancelled run
                                        // then returns without writing anything or calling the
                                        // listener.
                                        List<SyncObject> configResults = parseConfigJson(jsonString);

                                        // Checked only here, so a cancel after this point still
                                        // lets the config be written and onSuccess run.
                                        synchronized (mLock) {
                                            if (mIsCancelled)
                                                return;
                                        }

                                        // An empty result covers both invalid JSON and a table
                                        // with no accepted names.
                                        if (configResults.isEmpty()) {
                                            // failed to parse config.json
                                            notifyError(listener, 0);
                                        } else {
                                            // write config.json to config directory
                                            String savePath = getSyncPath();
                                            File configFolder = new File(savePath);
                                            configFolder.mkdirs();
                                            // Written only into the sync folder;
                                            // saveLatestSyncObjects copies it to the per-license
                                            // folder that readCurrentSyncObjects reads, once a
                                            // download finishes.
                                            FileHelper.writeTextFile(configFolder, "config.json", jsonString);

                                            // now assign urls from archive results
                                            for (SyncObject syncObject: configResults) {
                                                for (SyncObject r: results) {
                                                    // Matching is by URL suffix: the first archive URL
                                                    // ending in the config file name supplies the URL,
                                                    // e.g. 12.zip matches <base>/get?key=a%2F12.zip; an
                                                    // entry with no match gets no URL here.
                                                    if (r.getUrl().endsWith(syncObject.getFileName())) {
                                                        syncObject.setUrl(r.getUrl());
                                                        break;
                                                    }
                                                }
                                            }

                                            // success
                                            if (listener != null) {
                                                // Receives the parsed config entries, not the raw
                                                // archive list.
                                                listener.onSuccess(configResults);
                                            }
                                        }
                                    }
                                }, new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Same status rule as the getlast error listener: the HTTP
                                        // status if a response exists, otherwise 0.
                                        notifyError(listener, error.networkResponse != null ? error.networkResponse.statusCode : 0);

                                    }

                                });
                                // Tagged so cancel() can drop it too.
                                configRequest.setTag(TAG);
                                mRequestQueue.add(configRequest);
                            }
                        } catch (JSONException e) {
                            // Only reading array items can throw here; the failure is reported as
                            // status 0.
                            Log.e(TAG, "onResponse: Invalid JSON", e);

                            // fail
                            notifyError(listener, 0);
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Responses that carry an HTTP status report that status. A timeout
                        // or a missing connection has no networkResponse and reports status 0.
                        if (error.networkResponse != null)
                            notifyError(listener, error.networkResponse.statusCode);
                        else
                            notifyError(listener, 0);
                    }
                });

        // Tagged so cancel() can drop it before it completes.
        request.setTag(TAG);
        mRequestQueue.add(request);
    }

    // parse config.json text to an object
    private List<SyncObject> parseConfigJson(String jsonString) {
        List<SyncObject> syncObjects = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject filesObject = jsonObject.optJSONObject("files");

            if (filesObject != null) {
                JSONArray fileNames = filesObject.names();

                if (fileNames != null) {
                    for (int i = 0; i < fileNames.length(); ++i) {
                        String fileName = fileNames.getString(i);

                        // The name is later appended to sync and install folder paths, so names
                        // that could leave those folders are skipped.
                        if (!isRelativeFileName(fileName)) {
                            Log.d(TAG, "Invalid file name " + fileName);
                            continue;
                        }

                        JSONObject itemObject = filesObject.optJSONObject(fileName);

                        if (itemObject != null) {
                            SyncObject syncObject = new SyncObject();

                            // get sync data
                            long timestamp = itemObject.optLong("timestamp", -1L);
                            long filesize = itemObject.optLong("filesize", -1L);
                            // optString returns an empty string for a missing key, which the
                            // isEmpty check catches.
                            String md5hash = itemObject.optString("md5hash");

                            if (timestamp == -1L || filesize == -1L || TextUtils.isEmpty(md5hash)) {
                                Log.d(TAG, "Data missing for " + fileName);
                            } else {
                                syncObject.setTimestamp(timestamp);
                                syncObject.setFileName(fileName);
                                syncObject.setFilesize(filesize);
                                syncObject.setMd5Hash(md5hash);
                            }

                            syncObjects.add(syncObject);
                        }
                    }
                }
            }
        } catch (JSONException ex) {
            Log.e(TAG, "parseConfigJson: " + ex.getMessage(), ex);
            // Partial results are discarded so a half-read file never looks like a smaller file
            // table.
            syncObjects.clear();
        }

        return syncObjects;
    }

    // read currently downloaded config
    private List<SyncObject> readCurrentSyncObjects() {
        List<SyncObject> result = new ArrayList<>();

        String configFolderPath = context.getFilesDir().getPath() + File.separator + licenseId;
        File configFolder = new File(configFolderPath);
        String configJsonString = FileHelper.readTextFile(configFolder, "config.json");

        if (TextUtils.isEmpty(configJsonString))
            configJsonString = FileHelper.readTextFileFromAssets(context, "config.json");

        if (!TextUtils.isEmpty(configJsonString)) {
            List<SyncObject> configResults = parseConfigJson(configJsonString);
            result.addAll(configResults);
        }

        return result;
    }

    // at the end of successful download, copy downloaded config.json
    // to its permanent location
    private void saveLatestSyncObjects() {
        String srcFilePath = getSyncPath() + File.separator + "config.json";
        String destFilePath = context.getFilesDir().getPath() + File.separator + this.licenseId + File.separator + "config.json";
        MapUtils.copyFile(null, srcFilePath, destFilePath);
    }

    /**
     * Null-tolerant wrapper so every error path can report without its own listener check.
     */
    private void notifyError(ApiResultListener<?> listener, int statusCode) {
        if (listener != null) {
            // fail
            listener.onError(statusCode);
        }
    }

    // process sync files
    private void processFiles(List<SyncObject> syncObjectList) {
        licenseMapList.clear();
        licenseMapList.addAll(getLicenseMapList());

        for (SyncObject syncObject: syncObjectList) {
            // pdb files
            if (syncObject.isPdbFile()) {
                processPdbFile(syncObject);
            }
            // map files
            else if (syncObject.isMapFile()) {
                processMapFile(syncObject);
            }
            else if (syncObject.isLocationDatabaseFile()) {
                processLocationDatabaseFile(syncObject);
            }
            // database files
            else if (syncObject.isDatabaseFile()) {
                processDatabaseFile(syncObject);
            }
            // firebase files
            else if (syncObject.isFirebaseFile()) {
                processFirebaseFile(syncObject);
            }
        }
    }

    // read the license file and parse its contents
    private List<MapInfo> getLicenseMapList() {
        List<MapInfo> result = new ArrayList<>();

        String text = FileHelper.readTextFile(new File(context.getFilesDir().getPath()), licenseId + ".txt");

        if (!TextUtils.isEmpty(text)) {
            text = EvmetiaSdk.getInstance().decryptLicense(text);
            List<MapInfo> mapList = EvmetiaSdk.getInstance().parseLicence(text, licenseId);

            if (mapList != null && !mapList.isEmpty()) {
                result.addAll(mapList);
            }
        }

        return result;
    }

    // process a location DB changeset
    private void processLocationDatabaseFile(SyncObject syncObject) {
        String fileDestPath;
        String srcFilePath;
        String language;

        String syncPath = getSyncPath();
        int separatorIndex = syncObject.getFileName().indexOf('_');
        language = syncObject.getFileName().substring(0, separatorIndex);

        Log.d(TAG, "Processing Location DB for language " + language);

        srcFilePath = syncPath + File.separator + syncObject.getFileName();
        fileDestPath = context.getFilesDir().getPath();
        // The files folder path becomes the databases path by text replacement, e.g. <app>/files
        // turns into <app>/databases.
        fileDestPath = fileDestPath.replace("files", "databases") + File.separator + licenseId + File.separator + "locations_" + language + ".db";

        MapUtils.copyFile(null, srcFilePath, fileDestPath);

        // zip the location file for each map included in the license
        for (MapInfo mapInfo: licenseMapList) {
            String zipFileName = "DbBundle_" + String.valueOf(mapInfo.getMapId()) + "_" + language + ".zip";
            String zipDestPath = context.getCacheDir().getPath() + File.separator + zipFileName;
            Log.d(TAG, "Creating file: " + zipDestPath);

            // create zip file
            zipFiles(new String[]{srcFilePath}, zipDestPath);
        }

        Log.d(TAG, "Location DB file " + syncObject.getFileName() + " processed");
    }

    // zip a single file
    private void zipFile(String fileToZip, String zipFile) {
        try (FileInputStream fileInputStream = new FileInputStream(fileToZip);
             FileOutputStream fileOutputStream = new FileOutputStream(zipFile);
             GZIPOutputStream gzipOuputStream = new GZIPOutputStream(fileOutputStream)) {

            byte[] buffer = new byte[32000];

            int len;
            while ((len = fileInputStream.read(buffer)) != -1) {
                gzipOuputStream.write(buffer, 0, len);
            }

        } catch (IOException e) {
            Log.e(TAG, "zipFile: input:" + fileToZip + " output:" + zipFile, e);
        }
    }

    // zip multiple files
    private void zipFiles(String[] srcFiles, String zipFileName) {
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileName)))) {

            byte buffer[] = new byte[32000];

            // loop through all to put them in zip file
            for (int i = 0; i < srcFiles.length; i++) {
                try (FileInputStream in = new FileInputStream(srcFiles[i]); BufferedInputStream origin = new BufferedInputStream(in, 32000)) {
                    String currentFile = srcFiles[i];
                    int index = currentFile.lastIndexOf("/");
                    String fileName = currentFile.substring(index + 1);
                    ZipEntry entry = new ZipEntry(fileName);
                    // The entry is opened only after its source opened, so a missing source adds
                    // no empty entry.
                    out.putNextEntry(entry);

                    int count;

                    while ((count = origin.read(buffer, 0, 32000)) != -1) {
                        out.write(buffer, 0, count);
                    }

                } catch (FileNotFoundException ex) {
                    Log.e(TAG, "zipFiles: Could not find file: " + srcFiles[i], ex);
                } catch (IOException e) {
                    Log.e(TAG, "zipFiles: Reading from: " + srcFiles[i] + " Writing to: " + zipFileName, e);
                }
            }

        } catch (FileNotFoundException ex) {
            Log.e(TAG, "zipFiles: Could not find file: " + zipFileName, ex);
        } catch (IOException e) {
            Log.e(TAG, "zipFiles: " + zipFileName, e);
        }
    }

    // process a database changeset
    private void processDatabaseFile(SyncObject syncObject) {
        String fileDestPath;
        String srcFilePath;

        String syncPath = getSyncPath();

        Log.d(TAG, "Processing DB file " + syncObject.getFileName());

        srcFilePath = syncPath + File.separator + syncObject.getFileName();
        fileDestPath = context.getFilesDir().getPath();
        fileDestPath = fileDestPath.replace("files", "databases") + File.separator + licenseId + File.separator + syncObject.getFileName();

        // copy file to destination
        MapUtils.copyFile(null, srcFilePath, fileDestPath);

        Log.d(TAG, "DB file " + syncObject.getFileName() + " processed");
    }

    // process a pdb changeset
    private void processPdbFile(SyncObject syncObject) {
        String syncPath = getSyncPath();

        int separatorIndex = syncObject.getFileName().indexOf('.');
        String mapIdString = syncObject.getFileName().substring(4, separatorIndex);
        int mapId = Integer.valueOf(mapIdString);

        Log.d(TAG, "Processing PDB files for map " + mapIdString);

        // unzip file
        File zipFile = new File(syncPath + File.separator + syncObject.getFileName());
        File unzipDestinationFolder = new File(syncPath + File.separator + "temp-pdb-" + mapIdString);
        MapUtils.unzipFile(zipFile, unzipDestinationFolder);

        // get telmeno key for this map
        String telmenoKey = null;

        // The first licensed map with a matching id supplies the key.
        for (MapInfo mapInfo: licenseMapList) {
            if (mapInfo.getMapId() == mapId) {
                telmenoKey = mapInfo.getTelmenoApiKey();
                break;
            }
        }

        // there is no saved telmeno key? use first
        if (TextUtils.isEmpty(telmenoKey)) {
            // Falls back to the first licensed map's key.
            telmenoKey = licenseMapList.get(0).getTelmenoApiKey();
        }

        String pdbFolderPath = FileHelper.getSyncPdbFilesPath(context, telmenoKey);
        File pdbFolder = new File(pdbFolderPath);
        pdbFolder.mkdirs();

        // copy app.json file to pdb data folder
        MapUtils.copyFile(null, unzipDestinationFolder + "/app.json", pdbFolderPath + "/app.json");

        // create pdbs folder
        String pdbsFolderPath = pdbFolderPath + "/pdbs";
        File pdbsFolder = new File(pdbsFolderPath);
        pdbsFolder.mkdirs();

        // copy .jscx files to pdbs folder
        String[] fileNames = unzipDestinationFolder.list();
        // Only .jscx files reach pdbs; app.json was copied above, and any other files are removed
        // with the temp folder.
        for (String fileName: fileNames) {
            // skip app.json
            if (fileName.endsWith(".jscx")) {
                MapUtils.copyFile(null, unzipDestinationFolder + "/" + fileName, pdbsFolderPath + "/" + fileName);
            }
        }

        // delete temp unzip folder
        FileHelper.deleteRecursive(unzipDestinationFolder);
    }

    // process a map changeset
    private void processMapFile(SyncObject syncObject) {
        String syncPath = getSyncPath();

        int separatorIndex = syncObject.getFileName().indexOf('.');
        String mapIdString = syncObject.getFileName().substring(4, separatorIndex);
        int mapId = Integer.valueOf(mapIdString);

        Log.d(TAG, "Processing map bundle for map " + mapIdString);

        {
            // create MapBundle zip for the map
            String mapBundleFileName = "MapBundle_" + mapIdString + ".zip";
            String srcFileName = syncPath + File.separator + syncObject.getFileName();
            String destFileName = context.getCacheDir().getPath() + File.separator + mapBundleFileName;

            Log.d(TAG, "Creating file: " + destFileName);

            // A plain copy; the changeset is not repacked.
            MapUtils.copyFile(null, srcFileName, destFileName);
        }

        {
            // copy and unzip map files
            String licenseMapFolderPath = context.getFilesDir().getPath() + File.separator + licenseId;
            String mapFolderPath = licenseMapFolderPath + File.separator + "" + mapIdString;
            File mapFolder = new File(mapFolderPath);

            if (!mapFolder.exists()) {
                mapFolder.mkdirs();
            }

            File zipFile = new File(syncPath + File.separator + syncObject.getFileName());
            MapUtils.unzipFile(zipFile, mapFolder);
        }

        Log.d(TAG, "Map file " + syncObject.getFileName() + " processed");
    }

    // process a firebase changeset
    private void processFirebaseFile(SyncObject syncObject) {
        String fileDestPath;
        String srcFilePath;

        String syncPath = getSyncPath();

        Log.d(TAG, "Processing Firebase file " + syncObject.getFileName());

        srcFilePath = syncPath + File.separator + syncObject.getFileName();
        fileDestPath = context.getFilesDir().getPath();
        fileDestPath = fileDestPath + File.separator + licenseId + File.separator + syncObject.getFileName();

        MapUtils.copyFile(null, srcFilePath, fileDestPath);

        Log.d(TAG, "Firebase file " + syncObject.getFileName() + " processed");
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Takes effect at the next download() call.
     */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * A non-empty value overrides the environment base; null or empty restores it.
     */
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public UpdateMethod getUpdateMethod() {
        return updateMethod;
    }

    /**
     * Read when getLast succeeds, so a change made before the response arrives still applies to
     * the current start.
     */
    public void setUpdateMethod(UpdateMethod updateMethod) {
        this.updateMethod = updateMethod;
    }

    // get total file size of the given object list
    public long getTotalFileSize(List<SyncObject> syncObjects) {
        long totalFileSize = 0;

        for (SyncObject syncObject: syncObjects) {
            totalFileSize += syncObject.getFilesize();
        }

        return totalFileSize;
    }

    // get the license txt file from the given object list
    public SyncObject getLicenseFile(List<SyncObject> syncObjects) {
        for (SyncObject syncObject: syncObjects) {
            if (syncObject.isLicenseFile(licenseId + ".txt"))
                return syncObject;
        }

        return null;
    }

    /**
     * Read while building URLs in getLast, so set it before start.
     */
    public void setTestMode(boolean testMode) {
        mIsTestMode = testMode;
    }

    // helper

    // check that a file name is relative and does not step out of its folder
    private static boolean isRelativeFileName(String fileName) {
        if (TextUtils.isEmpty(fileName) || new File(fileName).isAbsolute())
            return false;

        for (String part : fileName.split("[/\\\\]")) {
            if (part.equals(".."))
                return false;
        }

        return true;
    }

    // return sync object by filename
    private SyncObject getFileByName(String fileName, List<SyncObject> list) {
        // go through all
        for (SyncObject syncObject: list) {
            if (!TextUtils.isEmpty(syncObject.getFileName()) &&
                    syncObject.getFileName().equalsIgnoreCase(fileName))
                return syncObject;
        }

        return null;
    }

    /**
     * Receives DownloadService results on the Handler given in download() and maps each result
     * code to a DownloadListener call; with a null listener every result is ignored, including the
     * install step.
     */
    private class DownloadReceiver extends ResultReceiver {
        private DownloadListener downloadListener;

        DownloadReceiver(Handler handler, DownloadListener downloadListener) {
            super(handler);
            this.downloadListener = downloadListener;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            if (downloadListener != null) {
                // progress update
                if (resultCode == DownloadService.DOWNLOAD_PROGRESS) {
                    // Progress is passed through as the service sent it.
                    double progress = resultData.getDouble("progress");
                    downloadListener.onDownloadProgress(progress);
                }
                // download started
                else if (resultCode == DownloadService.DOWNLOAD_STARTED) {
                    // A start with a null or empty list is not reported.
                    List<SyncObject> totalResults = (List<SyncObject>)resultData.getSerializable("syncObjectList");

                    if (totalResults != null && !totalResults.isEmpty()) {
                        downloadListener.onDownloadStarted(totalResults);
                    }
                }
                // download finished
                else if (resultCode == DownloadService.DOWNLOAD_FINISHED) {
                    // Files are installed first, then config.json is saved, and only then is the
                    // listener told; saving earlier would mark files current even if processing
                    // threw. A null or empty list skips all three.
                    List<SyncObject> totalResults = (List<SyncObject>)resultData.getSerializable("syncObjectList");

                    if (totalResults != null && !totalResults.isEmpty()) {
                        // now process downloaded files
                        processFiles(totalResults);

                        // save the latest config.json file
                        saveLatestSyncObjects();

                        downloadListener.onDownloadFinished(totalResults);
                    }
                }
                // download failed
                else if (resultCode == DownloadService.DOWNLOAD_FAIL) {
                    // A failure with a null or empty list produces no callback.
                    List<SyncObject> totalResults = (List<SyncObject>)resultData.getSerializable("syncObjectList");
                    if (totalResults != null && !totalResults.isEmpty()) {
                        downloadListener.onDownloadFail(totalResults);
                    }
                }
            }
        }
    }
}
