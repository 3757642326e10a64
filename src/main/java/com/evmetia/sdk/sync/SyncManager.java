/*
 * Checks a sync server for changed data files for one license, downloads them through a background
 * service and installs each one into the app's private storage. start() asks the server for its
 * list of keys and fetches config.json. It compares each entry with the last saved config by name
 * and timestamp, then, depending on the update method, reports the changed files and may start
 * download(). The service reports back through DownloadReceiver; when a download finishes, the
 * files are sorted by kind into database, cache and map folders and the new config becomes the
 * saved baseline. cancel() sets a shared flag, drops the tagged Volley requests and stops the
 * service.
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

public class SyncManager {
    /**
     * Also serves as the Volley request tag, so cancel() can drop every request this class has
     * queued.
     */
    private static final String TAG = "CxSync";
    private Context context;
    private String licenseId;
    private String rootUrl;
    private Environment environment;
    /**
     * Maps from the decrypted license, reloaded at the start of each processFiles run and read by
     * the PDB and location database handlers.
     */
    private List<MapInfo> licenseMapList = new ArrayList<>();
    /**
     * These timeouts are not used in this class; they travel to the download service as intent
     * extras.
     */
    private int connectTimeout = DownloadService.DEFAULT_CONNECT_TIMEOUT;
    private int readTimeout = DownloadService.DEFAULT_READ_TIMEOUT;
    private UpdateMethod updateMethod = UpdateMethod.Ask;
    /**
     * Static, so one queue is shared by all instances and outlives any single manager; getLast
     * creates it lazily.
     */
    private static RequestQueue mRequestQueue;
    /**
     * Guards mIsCancelled, which start() and cancel() write on the caller's thread and the config
     * response callback reads on the Volley delivery path.
     */
    private final Object mLock = new Object();
    private boolean mIsCancelled = false;

    public SyncManager(Context context, String licenseId, Environment environment) {
        this.context = context;
        this.licenseId = licenseId;
        this.environment = environment;
    }

    /**
     * Returns at once and continues in the getLast callbacks. Clearing the cancel flag first lets
     * a manager that was cancelled be started again.
     */
    public void start(final DownloadListener downloadListener, final UpdateEventListener syncEventListener) {
        synchronized (mLock) {
            mIsCancelled = false;
        }
        getLast(new ApiResultListener<List<SyncObject>>() {
            @Override
            public void onStarted() {
                Log.d(TAG, "getLast started.");
            }

            @Override
            public void onSuccess(List<SyncObject> object) {
                List<SyncObject> files = object;
                // The baseline is the last saved config for this license or, if there is none, the
                // config bundled in assets.
                List<SyncObject> syncObjects = readCurrentSyncObjects();
                List<SyncObject> filesToUpdate = new ArrayList<>();
                // A file missing from the baseline is always taken. A known file is taken only if
                // it is newer and is one of the five handled kinds.
                for (SyncObject file : files) {
                    SyncObject filter = getFileByName(file.getFileName(), syncObjects);
                    if (filter == null) {
                        filesToUpdate.add(file);
                    } else {
                        if (file.isNewerThan(filter) && (file.isLocationDatabaseFile() | file.isMapFile() | file.isDatabaseFile() | file.isPdbFile() | file.isFirebaseFile())) {
                            filesToUpdate.add(file);
                        }
                    }
                }
                // The None callback also reports an empty result, so a listener gets the same call
                // for "nothing new" and "update disabled" and must check the list size to tell
                // them apart.
                if (filesToUpdate.isEmpty()) {
                    Log.d(TAG, "getLast: nothing to update");
                    if (syncEventListener != null) {
                        syncEventListener.onUpdateMethodNone(filesToUpdate, downloadListener);
                    }
                } else {
                    Log.d(TAG, "getLast: " + filesToUpdate.size() + " files found");
                    if (updateMethod == UpdateMethod.None) {
                        if (syncEventListener != null) {
                            syncEventListener.onUpdateMethodNone(filesToUpdate, downloadListener);
                        }
                        Log.d(TAG, "getLast: update skipped");
                    } else if (updateMethod == UpdateMethod.Auto) {
                        if (syncEventListener != null) {
                            syncEventListener.onUpdateMethodAuto(filesToUpdate, downloadListener);
                        }
                        Log.d(TAG, "getLast: updating automatically");
                        // Files are downloaded into the sync directory, which is where the process
                        // methods later look for them.
                        download(context, filesToUpdate, getSyncPath(), downloadListener);
                    } else if (updateMethod == UpdateMethod.Ask) {
                        if (syncEventListener != null) {
                            Log.d(TAG, "getLast: asking user whether to update");
                            syncEventListener.onUpdateMethodAsk(filesToUpdate, downloadListener);
                        } else {
                            Log.d(TAG, "getLast: should've asked user, but no handler provided; update skipped");
                        }
                    }
                }
            }

            @Override
            public void onError(int code) {
                // An unauthorized reply counts as a cancellation. Every other code, including 0
                // for no HTTP response, becomes onDownloadFail with no file list.
                if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    downloadListener.onDownloadCanceled();
                } else {
                    downloadListener.onDownloadFail(null);
                    Log.d(TAG, "getLast failed.");
                }
            }
        });
    }

    /**
     * The flag is only checked when the config.json response arrives, so a cancel after onSuccess
     * has fired does not undo it; stopping the service handles downloads that have already
     * started.
     */
    public void cancel() {
        synchronized (mLock) {
            mIsCancelled = true;
        }
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
        }
        Intent intent = new Intent(context, DownloadService.class);
        context.stopService(intent);
    }

    /**
     * The list is cast to Serializable to travel in the intent, so callers must pass a
     * serializable implementation such as ArrayList, or the cast throws.
     */
    public void download(Context context, List<SyncObject> filesToUpdate, String downloadPath, DownloadListener downloadListener) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("connectTimeout", connectTimeout);
        intent.putExtra("readTimeout", readTimeout);
        intent.putExtra("downloadFilePath", downloadPath);
        intent.putExtra("syncObjectList", (Serializable) filesToUpdate);
        // new Handler() binds to the Looper of the calling thread, so results arrive on that
        // thread, and the call needs a thread that has a Looper.
        intent.putExtra("receiver", new DownloadReceiver(new Handler(), downloadListener));
        context.startService(intent);
    }

    /**
     * Turns the service's result codes into DownloadListener calls. It is an inner class so it can
     * reach processFiles and saveLatestSyncObjects.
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
                if (resultCode == DownloadService.DOWNLOAD_PROGRESS) {
                    double progress = resultData.getDouble("progress");
                    downloadListener.onDownloadProgress(progress);
                } else if (resultCode == DownloadService.DOWNLOAD_STARTED) {
                    // Started, finished and failed reports that carry a missing or empty list are
                    // dropped without calling the listener.
                    List<SyncObject> objects = (List<SyncObject>) resultData.getSerializable("syncObjectList");
                    if (objects != null && !objects.isEmpty()) {
                        downloadListener.onDownloadStarted(objects);
                    }
                } else if (resultCode == DownloadService.DOWNLOAD_FINISHED) {
                    List<SyncObject> objects = (List<SyncObject>) resultData.getSerializable("syncObjectList");
                    if (objects != null && !objects.isEmpty()) {
                        // Files are installed before the config is copied as the new baseline. If
                        // processing throws, the next start() still sees these files as changed
                        // and offers them again.
                        processFiles(objects);
                        saveLatestSyncObjects();
                        downloadListener.onDownloadFinished(objects);
                    }
                } else if (resultCode == DownloadService.DOWNLOAD_FAIL) {
                    List<SyncObject> objects = (List<SyncObject>) resultData.getSerializable("syncObjectList");
                    if (objects != null && !objects.isEmpty()) {
                        downloadListener.onDownloadFail(objects);
                    }
                }
            }
        }
    }

    /**
     * A non-empty value from setRootUrl overrides the environment mapping. Otherwise DEV, DEV2 and
     * NEWDEV share one address, and any environment not listed, including null, takes the final
     * branch.
     */
    private String getRootUrl(){
        if(!TextUtils.isEmpty(rootUrl)){
            return rootUrl;
        }
        String url;
        if (environment == Environment.PROD) {
            url = "https://sync-dev-api.vendor.example/api/aws";
        } else if (environment == Environment.DEV || environment == Environment.DEV2 || environment == Environment.NEWDEV) {
            url = "http://127.0.0.1:8771/api/aws";
        } else if (environment == Environment.STAGING) {
            url = "https://sync-staging-api.vendor.example/api/aws";
        } else {
            url = "https://sync-dev-api.vendor.example/api/aws";
        }
        return url;
    }

    private String getSyncPath() {
        return FileHelper.getSyncPath(context);
    }

    /**
     * Maps the environment to the platform segment of the getlast key, grouped the same way as
     * getRootUrl: PROD gives production, STAGING gives staging, and the three DEV variants and
     * anything else give development.
     */
    private String getPlaform() {
        String platform;
        if (environment == Environment.PROD) {
            platform = "production";
        } else if (environment == Environment.DEV || environment == Environment.DEV2 || environment == Environment.NEWDEV) {
            platform = "development";
        } else if (environment == Environment.STAGING) {
            platform = "staging";
        } else {
            platform = "development";
        }
        return platform;
    }

    private void getLast(final ApiResultListener<List<SyncObject>> listener) {
        // The queue is created once and shared by every sync manager, so cancel() reaches
        // requests made through any getLast call, through the shared TAG.
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(context);
        String appVersion = "3.6.6";
        // The key is the license, the platform and the app version joined by slashes; for example,
        // license abc on STAGING requests key abc/staging/ followed by the version.
        String url = String.format("%s/getlast?key=%s/%s/" + appVersion, getRootUrl(), URLEncoder.encode(licenseId), URLEncoder.encode(getPlaform()));
        if (listener != null) {
            // The listener is told the request has started before it is queued, so onStarted
            // always comes before onSuccess or onError.
            listener.onStarted();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                final List<SyncObject> getLastResults = new ArrayList<>();
                SyncObject configObject = null;
                try {
                    // A missing results array is treated like an empty one and ends in error 0
                    // below, because no config.json key can then be found.
                    JSONArray results = response.optJSONArray("results");
                    if (results != null) {
                        for (int i = 0; i < results.length(); i++) {
                            String key = results.getString(i);
                            if (!TextUtils.isEmpty(key)) {
                                SyncObject syncObject = new SyncObject();
                                // Each key becomes a URL-encoded download URL. Config file names
                                // are later matched against the ends of these encoded URLs.
                                syncObject.setUrl(String.format("%s/get?key=%s", getRootUrl(), URLEncoder.encode(key)));
                                // If several keys end with config.json, the last one in the array
                                // is used.
                                if (key.endsWith("config.json")) {
                                    configObject = syncObject;
                                }
                                getLastResults.add(syncObject);
                            }
                        }
                    }
                    if (configObject == null) {
                        notifyError(listener, 0);
                    } else {
                        StringRequest stringRequest = new StringRequest(Request.Method.GET, configObject.getUrl(), new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The config is parsed before the cancel check, but nothing is
                                // written or reported if cancel() ran in the meantime.
                                List<SyncObject> objectList = parseConfigJson(response);
                                synchronized (mLock) {
                                    if (mIsCancelled) {
                                        return;
                                    }
                                }
                                // An empty list also comes from a parse error, because
                                // parseConfigJson clears its list on any JSONException.
                                if (objectList.isEmpty()) {
                                    notifyError(listener, 0);
                                } else {
                                    String path = getSyncPath();
                                    File directory = new File(path);
                                    directory.mkdirs();
                                    // The raw config is stored beside the downloads;
                                    // saveLatestSyncObjects copies it to the baseline only after a
                                    // download has finished.
                                    FileHelper.writeTextFile(directory, "config.json", response);
                                    // Each config entry gets the URL of the first key whose URL
                                    // ends with its file name; entries with no matching key are
                                    // passed on without a URL being set here.
                                    for (SyncObject syncObject : objectList) {
                                        for (SyncObject s3Object : getLastResults) {
                                            if (s3Object.getUrl().endsWith(syncObject.getFileName())) {
                                                syncObject.setUrl(s3Object.getUrl());
                                                break;
                                            }
                                        }
                                    }
                                    if (listener != null) {
                                        listener.onSuccess(objectList);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // As with the first request, an error without an HTTP response
                                // reports status 0.
                                notifyError(listener, error.networkResponse != null ? error.networkResponse.statusCode : 0);
                            }
                        });
                        stringRequest.setTag(TAG);
                        mRequestQueue.add(stringRequest);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "onResponse: Invalid JSON", e);
                    notifyError(listener, 0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors without an HTTP response, such as timeouts or no connectivity, report
                // status 0.
                if (error.networkResponse != null) {
                    notifyError(listener, error.networkResponse.statusCode);
                } else {
                    notifyError(listener, 0);
                }
            }
        });
        jsonObjectRequest.setTag(TAG);
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * Expects an object whose files member maps each file name to timestamp, filesize and md5hash.
     * Any JSONException empties the whole result, so a partly read config is never returned.
     */
    private List<SyncObject> parseConfigJson(String json) {
        List<SyncObject> objectList = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(json);
            JSONObject files = root.optJSONObject("files");
            if (files != null) {
                JSONArray fileNames = files.names();
                if (fileNames != null) {
                    for (int i = 0; i < fileNames.length(); i++) {
                        String fileName = fileNames.getString(i);
                        // The process methods later append names to directory paths, so names that
                        // are empty, dot entries, or contain a slash, backslash or NUL are dropped
                        // here.
                        if (!isPlainFileName(fileName)) {
                            Log.d(TAG, "Skipping invalid file name " + fileName);
                            continue;
                        }
                        JSONObject fileInfo = files.optJSONObject(fileName);
                        if (fileInfo != null) {
                            SyncObject syncObject = new SyncObject();
                            // -1 marks a missing number, and an empty md5hash also counts as
                            // missing.
                            long timeStamp = fileInfo.optLong("timestamp", -1);
                            long fileSize = fileInfo.optLong("filesize", -1);
                            String md5 = fileInfo.optString("md5hash");
                            if (timeStamp == -1 || fileSize == -1 || TextUtils.isEmpty(md5)) {
                                Log.d(TAG, "Data missing for " + fileName);
                            } else {
                                syncObject.setTimestamp(timeStamp);
                                syncObject.setFileName(fileName);
                                syncObject.setFilesize(fileSize);
                                syncObject.setMd5Hash(md5);
                            }
                            objectList.add(syncObject);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "parseConfigJson: " + e.getMessage(), e);
            objectList.clear();
        }
        return objectList;
    }

    /**
     * Rejects names rather than cleaning them: sub/a.db and .. fail, while a.db passes.
     */
    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name)
                && !".".equals(name)
                && !"..".equals(name)
                && name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && name.indexOf('\0') < 0;
    }

    /**
     * Reads filesDir/<licenseId>/config.json, the file saveLatestSyncObjects writes, and falls
     * back to a config bundled in assets; returns an empty list if neither has text.
     */
    private List<SyncObject> readCurrentSyncObjects() {
        List<SyncObject> objectList = new ArrayList<>();
        String path = context.getFilesDir().getPath() + File.separator + licenseId;
        String json = FileHelper.readTextFile(new File(path), "config.json");
        if (TextUtils.isEmpty(json)) {
            json = FileHelper.readTextFileFromAssets(context, "config.json");
        }
        if (!TextUtils.isEmpty(json)) {
            objectList.addAll(parseConfigJson(json));
        }
        return objectList;
    }

    /**
     * Copies the config fetched by the last getLast from the sync directory to the per-license
     * baseline that readCurrentSyncObjects reads.
     */
    private void saveLatestSyncObjects() {

        String sourcePath = getSyncPath() + File.separator + "config.json";
        String targetPath = context.getFilesDir().getPath() + File.separator + licenseId;
        MapUtils.copyFile(null, sourcePath, targetPath + File.separator + "config.json");
    }

    /**
     * A single null check, so callers of getLast may pass no listener.
     */
    private void notifyError(ApiResultListener<?> listener, int code) {
        if(listener != null){
            listener.onError(code);
        }
    }

    /**
     * The license maps are refreshed first so the PDB and location handlers see the current list.
     * Each file is handled by the first kind it matches, checked in the order PDB, map, location
     * database, database, Firebase; any other file stays where it was downloaded.
     */
    private void processFiles(List<SyncObject> filesToUpdate) {
        licenseMapList.clear();
        licenseMapList.addAll(getLicenseMapList());
        for (SyncObject downloadedFile : filesToUpdate) {
            if (downloadedFile.isPdbFile()) {
                processPdbFile(downloadedFile);
            } else if (downloadedFile.isMapFile()) {
                processMapFile(downloadedFile);
            } else if (downloadedFile.isLocationDatabaseFile()) {
                processLocationDatabaseFile(downloadedFile);
            } else if (downloadedFile.isDatabaseFile()) {
                processDatabaseFile(downloadedFile);
            } else if(downloadedFile.isFirebaseFile()){
                processFirebaseFile(downloadedFile);
            }
        }
    }
    /**
     * Reads <licenseId>.txt from the files directory, then decrypts and parses it through the SDK
     * singleton. A missing or empty file, or a null or empty parse result, gives an empty list.
     */
    private List<MapInfo> getLicenseMapList() {
        List<MapInfo> list = new ArrayList<>();
        String licencePath = context.getFilesDir().getPath();
        String licenceKey = licenseId + ".txt";
        String content = FileHelper.readTextFile(new File(licencePath), licenceKey);
        if (!TextUtils.isEmpty(content)) {
            String decryptedLicence = EvmetiaSdk.getInstance().decryptLicense(content);
            List<MapInfo> theList = EvmetiaSdk.getInstance().parseLicence(decryptedLicence, licenseId);
            if (theList != null && !theList.isEmpty()) {
                list.addAll(theList);
            }
        }
        return list;
    }
    private void processLocationDatabaseFile(SyncObject downloadedFile) {
        String downloadedFilePath = getSyncPath();
        // The file name must contain an underscore, or substring throws. The text before the first
        // underscore is the language, so en_x.db installs as locations_en.db.
        int pos = downloadedFile.getFileName().indexOf('_');
        String locate = downloadedFile.getFileName().substring(0, pos); // language prefix of the file name
        Log.d(TAG, "Processing Location DB for language " + locate);
        String downloadedFileFullPath = downloadedFilePath + File.separator + downloadedFile.getFileName();
        // String.replace swaps every occurrence of "files", turning the app's files directory into
        // its sibling databases directory.
        String databasesPath = context.getFilesDir().getPath().replace("files","databases") + File.separator + licenseId;
        String databasesFilePath = databasesPath + File.separator + "locations_" + locate + ".db";
        MapUtils.copyFile(null, downloadedFileFullPath, databasesFilePath);
        // Writes one zip per licensed map, each holding the same downloaded file; for map 7 and
        // language en this writes DbBundle_7_en.zip in the cache directory. With no licensed maps,
        // only the database copy is made.
        for (MapInfo info : licenseMapList) {
            String targetFileName = "DbBundle_" + info.getMapId() + "_" + locate + ".zip";
            String targetFullPath = context.getCacheDir().getPath() + File.separator + targetFileName;
            Log.d(TAG, "Creating file: " + targetFullPath);
            zipFiles(new String[] { downloadedFileFullPath }, targetFullPath);
        }
        Log.d(TAG, "Location DB file " + downloadedFile.getFileName() + " processed");
    }
    /**
     * Gzips a single file instead of building a zip archive; read or write errors are only logged.
     */
    private void zipFile(String path, String outputFileName) {
        try (FileInputStream is = new FileInputStream(path);
             FileOutputStream fos = new FileOutputStream(outputFileName);
             GZIPOutputStream gos = new GZIPOutputStream(fos)) {
            int length;
            byte[] buffer = new byte[4000 * 8];
            while ((length = is.read(buffer)) != -1) {
                gos.write(buffer, 0, length);
            }
        } catch (IOException ie) {
            Log.e(TAG, "zipFile: input:" + path + " output:" + outputFileName, ie);
        }
    }

    /**
     * Builds one zip archive with an entry for each input path. An input that cannot be opened is
     * logged and skipped, and the remaining inputs are still added.
     */
    private void zipFiles(String[] filePaths, String outputPath) {
        try (ZipOutputStream fos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputPath)))) {
            byte[] data = new byte[4000 * 8];
            for (String filePath : filePaths) {
                try (FileInputStream fis = new FileInputStream(filePath);
                     BufferedInputStream in = new BufferedInputStream(fis, 4000 * 8)) {
                    // The entry name is the text after the last forward slash, so /a/b/c.db is
                    // stored as c.db.
                    ZipEntry entry = new ZipEntry(filePath.substring(filePath.lastIndexOf("/") + 1));
                    fos.putNextEntry(entry);
                    int count;
                    // 4000 * 8 gives a 32000-byte buffer, the same size as the BufferedInputStream
                    // buffer.
                    while ((count = in.read(data, 0, 4000 * 8)) != -1) {
                        fos.write(data, 0, count);
                    }
                } catch (FileNotFoundException fnf) {
                    Log.e(TAG, "zipFiles: Could not find file: " + filePath, fnf);
                } catch (IOException ie) {
                    Log.e(TAG, "zipFiles: Reading from: " + filePath + " Writing to: " + outputPath, ie);
                }
            }
        } catch (FileNotFoundException fnf) {
            Log.e(TAG, "zipFiles: Could not find file: " + outputPath, fnf);
        } catch (IOException ie) {
            Log.e(TAG, "zipFiles: " + outputPath, ie);
        }
    }

    /**
     * Copies the file under its own name into databases/<licenseId>, found by the same
     * files-to-databases replacement as the location handler.
     */
    private void processDatabaseFile(SyncObject downloadedFile) {

        String downloadedFilePath = getSyncPath();
        Log.d(TAG, "Processing DB file " + downloadedFile.getFileName());
        String downloadedFileFullPath = downloadedFilePath + File.separator + downloadedFile.getFileName();
        String databasesFileFullPath = context.getFilesDir().getPath().replace("files","databases") + File.separator + licenseId + File.separator + downloadedFile.getFileName();
        MapUtils.copyFile(null, downloadedFileFullPath, databasesFileFullPath);
        Log.d(TAG, "DB file " + downloadedFile.getFileName() + " processed");
    }

    private void processPdbFile(SyncObject downloadedFile) {
        String downloadedFilePath = getSyncPath();
        int pos = downloadedFile.getFileName().indexOf('.');
        // The map id is the text from index 4 up to the first dot, so a name like pdb_12.zip gives
        // 12. A name without that shape, or with a non-numeric id, makes substring or
        // Integer.valueOf throw.
        String mapId = downloadedFile.getFileName().substring(4, pos);
        int mapIdInt = Integer.valueOf(mapId);
        Log.d(TAG, "Processing PDB files for map " + mapId);
        File zipFile = new File(downloadedFilePath + File.separator + downloadedFile.getFileName());
        File dir = new File(downloadedFilePath + File.separator + "temp-pdb-" + mapId);
        // The archive is unpacked into a temporary folder named after the map id inside the sync
        // directory, and that folder is removed at the end.
        MapUtils.unzipFile(zipFile, dir);
        String telmenoApiKey = null;
        for (MapInfo info : licenseMapList) {
            if (info.getMapId() == mapIdInt) {
                telmenoApiKey = info.getTelmenoApiKey();
                break;
            }
        }
        // Falls back to the first licensed map's key when no map has this id or its key is empty;
        // this needs at least one licensed map.
        if (TextUtils.isEmpty(telmenoApiKey)) {
            telmenoApiKey = licenseMapList.get(0).getTelmenoApiKey();
        }
        String targetPath = FileHelper.getSyncPdbFilesPath(context, telmenoApiKey);
        new File(targetPath).mkdirs();
        // app.json goes into the key's sync folder and each .jscx file into its pdbs subfolder;
        // all other unpacked files are deleted along with the temporary folder.
        String sourceFileName = dir + "/app.json";
        String targetFileName = targetPath + "/" + "app.json";
        MapUtils.copyFile(null, sourceFileName, targetFileName);

        targetPath += "/pdbs";
        new File(targetPath).mkdirs();
        for (String file : dir.list()) {
            if (file.endsWith(".jscx")) {
                sourceFileName = dir + "/" + file;
                targetFileName = targetPath + "/" + file;
                MapUtils.copyFile(null, sourceFileName, targetFileName);
            }
        }
        FileHelper.deleteRecursive(dir);
    }

    private void processMapFile(SyncObject downloadedFile) {

        String downloadedFilePath = getSyncPath();
        int pos = downloadedFile.getFileName().indexOf('.');
        // Uses the same id rule as the PDB handler: characters from index 4 up to the first dot,
        // and they must parse as an integer.
        String mapId = downloadedFile.getFileName().substring(4, pos);
        int mapIdInt = Integer.valueOf(mapId);
        Log.d(TAG, "Processing map bundle for map " + mapId);
        String downloadedFileFullPath = downloadedFilePath + File.separator + downloadedFile.getFileName();
        String targetFileName = "MapBundle_" + mapId + ".zip";
        String cacheFileFullPath = context.getCacheDir().getPath() + File.separator + targetFileName;
        Log.d(TAG, "Creating file: " + cacheFileFullPath);
        // The bundle ends up in two places: as MapBundle_<id>.zip in the cache, and unpacked into
        // filesDir/<licenseId>/<id>; for id 12 that is MapBundle_12.zip and <licenseId>/12.
        MapUtils.copyFile(null, downloadedFileFullPath, cacheFileFullPath);
        String targetPath = context.getFilesDir().getPath() + File.separator + licenseId + File.separator + mapId;
        File folder = new File(targetPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        MapUtils.unzipFile(new File(downloadedFileFullPath), folder);
        Log.d(TAG, "Map file " + downloadedFile.getFileName() + " processed");
    }

    private void processFirebaseFile(SyncObject syncObject){
        String downloadFilePath = getSyncPath();
        Log.d(TAG, "Processing Firebase file " + syncObject.getFileName());
        String downloadedFileFullPath = downloadFilePath + File.separator + syncObject.getFileName();
        // The file is copied under its own name into the per-license folder, next to the saved
        // config baseline.
        String targetFullPath = context.getFilesDir().getPath() + File.separator + licenseId;
        MapUtils.copyFile(null, downloadedFileFullPath, targetFullPath + File.separator + syncObject.getFileName());
        Log.d(TAG, "Firebase file " + syncObject.getFileName() + " processed");
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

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
     * Takes effect on the next getRootUrl call; an empty or null value brings back the environment
     * default.
     */
    public void setRootUrl(String url){
        rootUrl = url;
    }

    public UpdateMethod getUpdateMethod() {
        return updateMethod;
    }

    /**
     * Setting the action that should be performed on update event.
     *
     * @param updateMethod Default value is: UpdateMethod.Ask.
     * <p>
     *                     UpdateMethod.None → nothing will happen, you need to call download method manually
     *                     <p>
     *                     UpdateMethod.Auto → sdk downloads and process all the required files
     *                     <p>
     *                     UpdateMethod.Ask → the SDK asks the user about what should it do:
     *                     <p>
     *                     download & process the required files or ignore them
     */
    public void setUpdateMethod(UpdateMethod updateMethod) {
        this.updateMethod = updateMethod;
    }

    /**
     * Sums the sizes as a long so that large totals do not overflow int; sizes of 100, 250 and 50
     * give 400.
     */
    public long getTotalFileSize(List<SyncObject> objectList) {
        long result = 0L;
        for (SyncObject syncObject : objectList) {
            result += syncObject.getFilesize();
        }
        return result;
    }
    /**
     * Returns the first entry that matches <licenseId>.txt, the same file getLicenseMapList
     * decrypts, or null if the list has none.
     */
    public SyncObject getLicenseFile(List<SyncObject> filesToUpdate){
        for(SyncObject syncObject: filesToUpdate){
            if(syncObject.isLicenseFile(licenseId + ".txt")){
                return syncObject;
            }
        }
        return null;
    }
    /**
     * The match ignores case and the first match wins, so MAP.DB in the list matches map.db;
     * entries with an empty name never match.
     */
    private SyncObject getFileByName(String fileName, List<SyncObject> items) {
        SyncObject result = null;
        for (SyncObject item : items) {
            if (!TextUtils.isEmpty(item.getFileName())
                    && item.getFileName().equalsIgnoreCase(fileName)) {
                result = item;
                break;
            }
        }
        return result;
    }

    /**
     * start() reads this once the changed-file list is known; with Ask and no update listener, the
     * update is skipped and no callback is made.
     */
    public enum UpdateMethod {
        None,
        Ask,
        Auto
    }
}
