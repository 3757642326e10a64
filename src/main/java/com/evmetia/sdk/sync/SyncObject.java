/*
 * Serializable record of one downloadable file (name, local path, timestamp, size, hash and source
 * URL) with helpers that classify the file by its name. Every classifier first returns false for a
 * null or empty name, then tests a prefix, a suffix or a fixed name.
 */
package com.evmetia.sdk.sync;

import android.text.TextUtils;

import java.io.Serializable;

public class SyncObject implements Serializable {

    /**
     * Compared case-insensitively by isConfigFile, so an upper-case variant of this name also
     * counts as the config file.
     */
    public static final String CONFIG_FILENAME = "config.json";
    public static final String FIREBASE_FILENAME = "firebase.json";

    private String fileName;
    private String filePath;
    private long timestamp;
    /**
     * Declared size in bytes. DownloadService sums these into a long for overall progress, and
     * when all are 0 it falls back to each response's own length.
     */
    private long filesize;

    private String md5Hash;
    private String url;

    public String getFileName() { return fileName; }

    public void setFileName(String fileName) { this.fileName = fileName; }

    public long getTimestamp() { return timestamp; }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public String getMd5Hash() { return md5Hash; }

    public void setMd5Hash(String md5Hash) { this.md5Hash = md5Hash; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public String getFilePath() { return filePath; }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The suffix test is case-sensitive: "a.db" matches but "a.DB" does not. Names accepted by
     * isLocationDatabaseFile match here too.
     */
    public boolean isDatabaseFile() {
        return !TextUtils.isEmpty(fileName) && fileName.endsWith(".db");
    }

    /**
     * Any name ending in locations.db counts, so "oldlocations.db" matches as well.
     */
    public boolean isLocationDatabaseFile() {
        return !TextUtils.isEmpty(fileName) && fileName.endsWith("locations.db");
    }

    public boolean isMapFile() {
        return !TextUtils.isEmpty(fileName) && fileName.startsWith("map-");
    }

    public boolean isPdbFile() {
        return !TextUtils.isEmpty(fileName) && fileName.startsWith("pdb-");
    }

    public boolean isConfigFile() {
        return !TextUtils.isEmpty(fileName) && fileName.equalsIgnoreCase(CONFIG_FILENAME);
    }

    public boolean isFirebaseFile() { return !TextUtils.isEmpty(fileName) && fileName.equalsIgnoreCase(FIREBASE_FILENAME); }

    /**
     * Exact match against a caller-supplied name, ignoring case; a null licenseFileName gives
     * false because equalsIgnoreCase returns false for null.
     */
    public boolean isLicenseFile(String licenseFileName) {
        return !TextUtils.isEmpty(fileName) && fileName.equalsIgnoreCase(licenseFileName);
    }

    /**
     * Strictly greater, so equal timestamps are not newer; sync must be non-null because its
     * getter is called directly.
     */
    public boolean isNewerThan(SyncObject sync) {
        return timestamp > sync.getTimestamp();
    }
}
