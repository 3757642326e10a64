/*
 * Runs raw SQL queries against a prebuilt SQLite file that lives in app storage, extracting it
 * from the APK assets when no copy is found. query first tries the helper's readable database and
 * otherwise falls back to openDatabase, which looks for the file in three candidate locations. It
 * hands the resulting Cursor to a DbQueryHandler, then closes the cursor and the database. Because
 * query resets loaded after every run, each call reopens the file through openDatabase. query is
 * synchronized, so concurrent callers run one at a time.
 */
package com.evmetia.sdk.data.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.core.interfaces.IEvmetiaSdk;
import com.evmetia.sdk.core.utils.FileHelper;
import com.evmetia.sdk.data.DataKit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class DbHelper {

    /**
     * Version given to DbOpenHelper; its onCreate and onUpgrade are empty, so this number triggers
     * no schema work.
     */
    private final int DATABASE_VERSION = 1;
    private DbOpenHelper openHelper;
    /**
     * Set by openDatabase once it has tried to open a file, and cleared at the end of every query;
     * while false, getDatabase returns null and query falls back to openDatabase.
     */
    private boolean loaded = false;

    private String databasePath;
    private String databaseName;
    private String assetDatabaseName;
    private Context appContext;

    public DbHelper(Context context,
                    String databasePath,
                    String databaseName,
                    String assetDatabaseName) {
        // The helper is keyed only by databaseName, independent of the storage paths resolved
        // below.
        openHelper = new DbOpenHelper(context, databaseName, null, DATABASE_VERSION);
        this.appContext = context;

        this.databasePath = databasePath;
        this.databaseName = databaseName;
        this.assetDatabaseName = assetDatabaseName;
    }

    /**
     * Uses an empty subdirectory, which gives a path with a doubled separator such as
     * "S/database//name".
     */
    public DbHelper(Context context, String databaseName) {
        this(context, "", databaseName);
    }

    /**
     * The asset file name defaults to the database file name.
     */
    public DbHelper(Context context, String databasePath, String databaseName) {
        this(context, databasePath, databaseName, databaseName);
    }

    /**
     * SQL performance warning threshold in milliseconds.
     */
    private final static long SQL_WARNING_THRESHOLD = 3000;

    /**
     * Runs a query on the database.
     *
     * @param sqlQuery query string
     * @param selectionArgs query arguments
     * @param callback handler for getting the result of the query
     */
    synchronized
    public void query(String sqlQuery, String[] selectionArgs, DbQueryHandler callback) {

        long startTs = System.currentTimeMillis();

        SQLiteDatabase database;
        database = null;

        // An open failure is only logged, and database stays null, so the check below turns it
        // into a silent return.
        try {
            database = getDatabase(SQLiteDatabase.OPEN_READONLY);
            if (database == null) {
                database = openDatabase();
            }
        } catch (SQLException e) {
            Log.e("DbHelper", "query: Error while opening the database", e);
        } catch (IllegalStateException e) {
            Log.e("DbHelper", e.getMessage(), e);
        }

        // When no database could be opened, the callback is never invoked.
        if (database == null || !database.isOpen()) {
            return;
        }

        Cursor cursor = null;
        try {

            cursor = database.rawQuery(sqlQuery, selectionArgs);

            // The cursor is closed whether or not the callback throws; an exception from the
            // callback is then logged by the outer catch rather than reaching the caller.
            if (cursor != null) {
                if (callback != null) {
                    try {
                        callback.onNewCursor(cursor);
                    } catch (Throwable e) {
                        cursor.close();
                        throw e;
                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
            Log.e(Config.TAG, e.getMessage(), e);
        } finally {
            // Runs on success and failure alike, so each query opens and closes its own
            // connection.
            database.close();

            loaded = false;

            long execTime = System.currentTimeMillis() - startTs;
            // Example: a query taking 4200 ms exceeds the 3000 ms threshold and logs the elapsed
            // time plus at most the first 60 characters of the SQL.
            if (execTime > SQL_WARNING_THRESHOLD) {
                String sqlPart = sqlQuery.substring(0, Math.min(sqlQuery.length(), 60));
                String msg = String.format(Locale.getDefault(), "SQL performance warning, elapsed: %d ms\n%s", execTime, sqlPart);
                Log.w(Config.TAG, msg);
            }
        }
    }

    /**
     * Resolves a file through getLocalDatabasePath, extracting the asset first when none exists,
     * and opens it read-write; returns null when no file can be found or opening fails.
     */
    private SQLiteDatabase openDatabase() {
        Log.d(Config.TAG, "DbHelper.openDatabase");
        if (!isDatabaseAvailable()) {
            // extract db from assets and try again
            File dbFile = new File(databaseName);
            if (!dbFile.exists()) {
                Log.d(Config.TAG, "DbHelper.openDatabase: file not found: " + databaseName);
                if (!extractDatabaseFromAssets(assetDatabaseName)) {
                    Log.d(Config.TAG, "DbHelper.openDatabase: extractDatabaseFromAssets failed for " + assetDatabaseName);
                }
            }
        }

        // Rechecked after extraction; extraction writes to getLocalAssetDatabasePath, the last
        // location searched.
        if (!isDatabaseAvailable()) {
            return null;
        }

        SQLiteDatabase database = null;

        try {

            String path = getLocalDatabasePath();
            if (path != null) {
                database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
            }

            // Set even when the open threw or no path was found, so getDatabase may consult the
            // helper on a later call.
            loaded = true;

        } catch (Exception e) {
            Log.e(Config.TAG, "DbHelper.openDatabase: open database failed for local database path", e);
        }

        return database;
    }

    /**
     * Returns null until openDatabase has run since the last query.
     */
    private SQLiteDatabase getDatabase(int writableOrReadOnly) {

        if (!loaded) {
            return null;
        }

        return openHelper.getDatabase(writableOrReadOnly);
    }

    /**
     * Resolve the path for the local asset database.
     *
     * @return database path
     */
    private String getLocalAssetDatabasePath() {

        // String.replace swaps every occurrence of "files", e.g. "/data/user/0/pkg/files" becomes
        // "/data/user/0/pkg/databases".
        String pathDatabase = FileHelper.getPathStorage(appContext).replace("files", "databases");

        StringBuilder pathHelper = new StringBuilder();

        IEvmetiaSdk evmetiaSdk = DataKit.getEvmetiaSdk();
        if (evmetiaSdk != null) {
            // With an SDK instance, the file sits in a per-API-key subdirectory:
            // "<databases>/<key>/<name>".
            pathHelper.append(File.separator).append(evmetiaSdk.getSdkApiKey());
        }

        return pathDatabase + pathHelper.toString() + File.separator + databaseName;
    }

    /**
     * Resolve the path for the local storage directory database.
     *
     * @return database path
     */
    private String getLocalStorageDatabasePath() {

        String pathStorage = FileHelper.getPathStorage(appContext) + File.separator;
        String pathDatabase = "database" + File.separator;

        // Example: storage "S", databasePath "maps", databaseName "poi.db" gives
        // "S/database/maps/poi.db".
        pathStorage += pathDatabase + databasePath + File.separator;

        return pathStorage + databaseName;
    }

    /**
     * Resolve the alternate path for the local storage directory database.
     *
     * @return database path
     */
    private String getLocalStorageAlternateDatabasePath() {

        StringBuilder pathDatabase = new StringBuilder();
        pathDatabase.append(FileHelper.getPathStorage(appContext).replace("files", "databases"));

        IEvmetiaSdk evmetiaSdk = DataKit.getEvmetiaSdk();
        if (evmetiaSdk != null) {
            // Without an SDK instance no separator is appended, so databaseName is joined directly
            // to the directory string.
            pathDatabase.append(File.separator).append(evmetiaSdk.getSdkApiKey()).append(File.separator);
        }

        pathDatabase.append(databaseName);

        return pathDatabase.toString();
    }

    /**
     * Resolve the path for the local database.
     *
     * @return database path, or null if no database file exists
     */
    private String getLocalDatabasePath() {

        // Candidates are checked in a fixed order and the first existing file wins, so a copy in
        // the storage directory shadows the one extracted from assets.
        String path = getLocalStorageDatabasePath();

        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            // first, check the storage directory
            return path;
        }

        path = getLocalStorageAlternateDatabasePath();

        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            // then the alternate databases directory
            return path;
        }

        path = getLocalAssetDatabasePath();

        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            // finally the database extracted from the assets
            return path;
        }

        return null;
    }

    /**
     * Any exception while resolving paths counts as unavailable instead of propagating.
     */
    public boolean isDatabaseAvailable() {

        try {
            String localDatabasePath = getLocalDatabasePath();
            if (TextUtils.isEmpty(localDatabasePath)) {
                return false;
            }

            return new File(localDatabasePath).exists();
        } catch (Exception e) {
            Log.e(Config.TAG, "DbHelper.isDatabaseAvailable", e);
            return false;
        }
    }

    /**
     * Extract the database from the APK assets directory.
     *
     * @param assetFileName filename in the assets path, needs extension
     * @return false if the asset could not be opened or reading/writing failed, true otherwise
     */
    private boolean extractDatabaseFromAssets(String assetFileName) {

        Log.d(Config.TAG, "DbHelper.extractDatabaseFromAssets");

        // Failing to open the asset returns false without logging; both streams are closed by
        // try-with-resources.
        try (InputStream assetInputStream = appContext.getAssets().open(assetFileName)) {

            String outFileName = getLocalAssetDatabasePath();

            // Creates the per-key directory tree before writing, because FileOutputStream does not
            // create parent directories.
            new File(outFileName).getParentFile().mkdirs();

            Log.d(Config.TAG, "Extracting " + assetFileName + " from assets to " + outFileName);

            try (OutputStream assetOutputStream = new FileOutputStream(outFileName)) {
                byte[] buffer = new byte[32000];
                int extractedBytes = 0;
                int data;
                // Copies in 32000-byte chunks until read returns -1 at end of stream (or 0); an
                // empty asset produces an empty file and still returns true.
                do {
                    data = assetInputStream.read(buffer);
                    if (data > 0) {
                        extractedBytes += data;
                        assetOutputStream.write(buffer, 0, data);
                    }
                } while (data > 0);

                Log.d(Config.TAG, String.format(Locale.getDefault(), "%d bytes extracted", extractedBytes));
                assetOutputStream.flush();
                return true;

            } catch (FileNotFoundException e) {
                Log.e(DbHelper.class.getSimpleName(), "extractDatabaseFromAssets: Could not find file: " + outFileName, e);
                return true;
            } catch (IOException e) {
                Log.e(DbHelper.class.getSimpleName(), "extractDatabaseFromAssets: Reading data from file: " + assetFileName + " writing data to: " + outFileName, e);
                return false;
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * SQLiteOpenHelper wrapper.
     */
    private class DbOpenHelper extends SQLiteOpenHelper {

        public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        }

        /**
         * Only OPEN_READWRITE selects the writable database; query passes OPEN_READONLY, so it
         * gets the readable one.
         */
        public SQLiteDatabase getDatabase(int writableOrReadOnly) {

            if (writableOrReadOnly == SQLiteDatabase.OPEN_READWRITE) {
                return getWritableDatabase();
            }

            return getReadableDatabase();
        }
    }
}
