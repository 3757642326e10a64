package com.evmetia.sdk.map.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.evmetia.sdk.core.interfaces.IEvmetiaSdk;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.core.utils.FileHelper;
import com.evmetia.sdk.data.DataKit;
import com.evmetia.sdk.map.MapKit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 *  Map utilities
 */
public class MapUtils {
    public static final String ASSET_ALTERNATE_MAPS_DIRECTORY = "cxtsdk/";
    public static final String BUNDLED_MAPS_NAME = "bundle.zip";
    private static final String TAG = MapUtils.class.getSimpleName();
    private static final String DB_INSTALLED_PREFIX = "DbInstalled_";
    private static final String MAP_INSTALLED_PREFIX = "MapInstalled_";

    /**
     * Ctor, not to be used
     */
    private MapUtils() {
    }

    /**
     * Is this map installed
     *
     * @param context          Android Context
     * @param mapId Map Id
     * @return true if this map is installed
     */
    public static boolean isMapInstalled(Context context, int mapId) {
        return isMapInstalledIgnoreVersion(context, mapId);
    }

    /**
     * Is the map installed with any version
     *
     * @param context          Android Context
     * @param mapId Map Id
     * @return true if the map was installed
     */
    public static boolean isMapInstalledIgnoreVersion(Context context, int mapId) {
        String mapPathStorage = getBundleMapCompletePath(context, mapId);

        File mapPathDirectoryOrFile = new File(mapPathStorage);

        return mapPathDirectoryOrFile.exists() && mapPathDirectoryOrFile.isDirectory();
    }

    /**
     * Get a maps complete full path to its bundle
     *
     * @param context Context
     * @param mapId  map id
     * @return the map id folder
     */
    public static String getBundleMapCompletePath(Context context, int mapId) {
        String rootPathForStorage = FileHelper.getPathStorage(context);

        // With no SDK the root location is empty, giving storage + "/" + mapId; with an SDK it is
        // storage + "/" + apiKey + "/" + mapId.
        String completeBundleMapPath = getBundleRootLocation(mapId) + File.separator + mapId;

        return rootPathForStorage + completeBundleMapPath;
    }

    /**
     * Get the root location of the bundle
     *
     * @param mapId  The map ID
     * @return the root location of the map bundle that might contain extra elements
     */
    public static String getBundleRootLocation(int mapId) {
        StringBuilder locationBuilder = new StringBuilder();

        IEvmetiaSdk evmetiaSdk = MapKit.getEvmetiaSdk();

        // When the SDK is not set the bundle root is the empty string, so map paths fall back
        // directly under the storage root.
        if (evmetiaSdk != null) {
            locationBuilder.append(File.separator);

            //  All bundles are under the sdk API key
            locationBuilder.append(evmetiaSdk.getSdkApiKey());
        }

        return locationBuilder.toString();
    }

    /**
     * See if the sqlite provided with this map is installed
     *
     * @param context          Android Context
     * @param mapId Map Id
     * @return true if this sqlite is installed
     */
    public static boolean isDbInstalled(Context context, int mapId) {
        MapInfo mapInfo = MapKit.getMapInfoForId(mapId);
        boolean installed = false;
        String mapPathStorage = getBundleMapCompletePath(context, mapId);
        // mapInfo is used without a null check, so this throws if no MapInfo is known for the id.
        String sqliteBundleIdentifier = DB_INSTALLED_PREFIX + mapInfo.getSqliteDbTimestamp();

        File mapPathDirectory = new File(mapPathStorage);
        File[] content = mapPathDirectory.listFiles();
        // Check for existence
        if (content != null && content.length > 0) {
            for (int i = 0; i < content.length; i++) {
                // A prefix match, so a marker named with any suffix after the timestamp still
                // counts as installed.
                if (content[i].getName().startsWith(sqliteBundleIdentifier)) {
                    installed = true;
                    break;
                }
            }
        }

        return installed;
    }

    /**
     * Is the db installed irrespective of the version?
     *
     * @param context          Android Context
     * @param mapId Map Id
     * @return true if the map bundle directory exists
     */
    public static boolean isDbInstalledIgnoreVersion(Context context, int mapId) {
        boolean installed = false;
        String mapPathStorage = getBundleMapCompletePath(context, mapId);

        File mapPathDirectoryOrFile = new File(mapPathStorage);

        // Check for existence
        if (mapPathDirectoryOrFile.exists() && mapPathDirectoryOrFile.isDirectory()) {
            installed = true;
        }

        return installed;
    }

    /**
     * Figure out which version of the map we believe is installed
     *
     * @param context          Android Context
     * @param mapId Map Id
     * @return the map version thats installed
     */
    public static String getMapVersionInstalled(Context context, int mapId) {
        String version = null;
        String rootPathForMapStorage = FileHelper.getPathStorage(context);
        String completeBundleMapPath = getBundleRootLocation(mapId) + File.separator + mapId;
        String mapPathStorage = rootPathForMapStorage + completeBundleMapPath;
        File mapPathDirectory = new File(mapPathStorage);
        File[] content = mapPathDirectory.listFiles();
        // Check for existence
        if (content != null && content.length > 0) {
            // listFiles order is not defined, so if several MapInstalled_ markers exist the
            // version returned may be any of them.
            for (int i = 0; i < content.length; i++) {
                String versionIdentifier = MAP_INSTALLED_PREFIX;
                String name = content[i].getName();

                if (name.startsWith(versionIdentifier)) {
                    String[] segments = name.split("_");

                    // For a file named "MapInstalled_42_x" this reads "42"; a name of just
                    // "MapInstalled_" splits to one segment and is skipped.
                    if (segments.length >= 2) {
                        version = segments[1];
                        break;
                    }
                }
            }
        }

        return version;
    }


    /**
     * Get the file path to an file inside the assets that point to an alternate
     * map bundle
     *
     * @param bundleId Bundle id
     * @return the full path to the assets file
     */
    public static String getAlternateMapAssetPath(int bundleId) {
        // Unlike getBundleRootLocation, this does not check for a missing SDK and throws
        // NullPointerException if none is set.
        return ASSET_ALTERNATE_MAPS_DIRECTORY + MapKit.getEvmetiaSdk().getSdkApiKey() + File.separator + bundleId + File.separator + BUNDLED_MAPS_NAME;
    }

    /**
     * Checks the assets folder for an alternate bundle
     *
     * @param context    Context
     * @param bundleId Bundle id
     * @return true if the bundle exists
     */
    public static boolean doesBundleExist(Context context, int bundleId) {
        boolean exists = false;

        try {
            String location = getAlternateMapAssetPath(bundleId);
            // AssetManager.open throws rather than returning null for a missing asset, so absence
            // is reported through the catch below.
            InputStream inputStream = context.getAssets().open(location);

            if (inputStream != null) {
                Log.d(TAG, "Alternate Bundle " + location + " is available in assets");
                inputStream.close();

                exists = true;
            }
        } catch (IOException ignored) {
        }

        return exists;
    }

    /**
     * Copy over a bundle using a ZipInputStream
     *
     * @param context Context
     * @return false if there were problems
     */
    public static boolean unzipBundledAssets(Context context, String zipAssetName, String destinationPath) {
        boolean success = true;

        // Read from Assets
        ZipInputStream zipInputStream;

        try {
            // Streaming access lets large bundles be read without loading them fully.
            zipInputStream = new ZipInputStream(context.getAssets().open(zipAssetName, AssetManager.ACCESS_STREAMING));
        } catch (Exception e) {
            success = false;
            Log.e(TAG, "Could not open: (maybe missing from assets directory?) " + e.getMessage());
            return success;
        }

        // Write to File
        try {
            // The zip stream is closed here, not in extractArchive.
            MapUtils.extractArchive(zipInputStream, destinationPath);
        } catch (Exception e) {
            success = false;
            Log.e(TAG, "Problems with zip file: " + e.getMessage());
            return success;
        } finally {
            try {
                zipInputStream.close();
            } catch (IOException ignored) {
            }
        }

        return success;
    }

    /**
     * Extract a single archive
     *
     * @param zipInputStream The current ZipInputStream
     * @param destinationPath The path to write the archive to
     * @throws Exception If there was a raw exception
     */
    public static void extractArchive(ZipInputStream zipInputStream, String destinationPath) throws Exception {
        ZipEntry nextEntry = zipInputStream.getNextEntry();

        while (nextEntry != null) {
            // Compose file path and create directories for them
            File file = resolveEntryFile(destinationPath, nextEntry.getName());
            if (nextEntry.isDirectory()) {
                file.mkdirs();
            } else {
                String folder = file.getParent();

                new File(folder).mkdirs();

                try (FileOutputStream fos = new FileOutputStream(file)) {
                    final byte[] readStream = new byte[32000];
                    int readCount;
                    // ZipInputStream.read returns -1 at the end of the current entry, not the
                    // whole archive, so each file gets only its own bytes.
                    while ((readCount = zipInputStream.read(readStream)) != -1) {
                        fos.write(readStream, 0, readCount);
                    }

                    fos.flush();
                }
            }
            // Closing the entry skips any unread data so the next getNextEntry starts at the
            // following header.
            zipInputStream.closeEntry();

            nextEntry = zipInputStream.getNextEntry();
        }
    }

    /**
     * Copy one file to another location
     *
     * @param context         app context
     * @param sourceLocation  location to get the source file
     * @param destinationLoc  location to copy the source file to
     */
    public static void copyFile(Context context, String sourceLocation, String destinationLoc) {
        // Copy
        try (InputStream in = new FileInputStream(sourceLocation)) {
            // Create the directory structure if it doesn't exist
            String destFolder = destinationLoc.substring(0, destinationLoc.lastIndexOf(File.separator));
            new File(destFolder).mkdirs();

            // Write file
            try (OutputStream out = new FileOutputStream(destinationLoc)) {
                byte[] buf = new byte[1024];
                int len;
                // FileInputStream.read returns 0 only for a zero-length buffer, so stopping at 0
                // here behaves like stopping at -1.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }

            }

        } catch (IOException e) {
            // Copy failures are only logged; a partial destination file may remain and the caller
            // is not told.
            e.printStackTrace();
        }
    }

    /**
     * Unzip a file stored at the zipPath, and copy it to destinationPath
     *
     * @param zipFilePath source file
     * @param destinationPath destination path
     * @return true if the zip file was found and extraction was attempted
     */
    public static boolean unzipFile(File zipFilePath, File destinationPath) {
        boolean success = true;

        int totalFileCount = 0;

        if (zipFilePath == null || destinationPath == null) {
            success = false;
            return success;
        }

        // Check the total size of the zip file, if it's less than or equal to 0, encoding of this file is probably not format we can handle
        totalFileCount = getTotalFileCount(zipFilePath);

        // An empty archive, a missing file, a name not ending in "zip", or an unreadable stream
        // all give a count of 0 and are rejected here.
        if (totalFileCount <= 0) {
            success = false;
            return success;
        }

        if (zipFilePath.exists()) {
            // The check is a plain suffix match, so "foo.zip" and "foozip" both pass, while
            // "FOO.ZIP" does not.
            if (zipFilePath.toString().endsWith("zip")) {
                try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFilePath))) {
                    String fileName;

                    String rawDestinationPath = destinationPath.getPath();
                    ZipEntry ze = zis.getNextEntry();

                    //Create entire directory path if it doesn't exist
                    File entirePath = new File(rawDestinationPath);
                    entirePath.mkdirs();

                    while (ze != null) {
                        fileName = ze.getName();

                        File outputFile = resolveEntryFile(rawDestinationPath, fileName);

                        if (ze.isDirectory()) {
                            outputFile.mkdirs();
                        } else {
                            // Parent directories are created from the entry name, since archives
                            // need not carry separate directory entries.
                            checkSubdirectory(rawDestinationPath, ze.getName());

                            try (FileOutputStream fout = new FileOutputStream(outputFile)) {
                                final byte[] readStream = new byte[1024];
                                int readCount;
                                while((readCount = zis.read(readStream)) != -1) {
                                    fout.write(readStream, 0, readCount);
                                }

                                fout.flush();
                            }
                        }

                        zis.closeEntry();
                        ze = zis.getNextEntry();
                    }
                } catch (IOException e) {
                    // An IOException during extraction, including an entry rejected as outside the
                    // destination, is only logged; files already written stay on disk and the
                    // method still returns true.
                    e.printStackTrace();
                }

                // True means extraction was attempted, not that every entry was written.
                return success;
            }
        }

        success = false;
        return success;
    }

    /**
     * Build the output file for a zip entry, making sure it lies within the destination directory
     *
     * @param destinationPath The destination directory
     * @param entryName The name of the zip entry
     * @return The output file for the entry
     * @throws IOException If the entry would be written outside of the destination directory
     */
    private static File resolveEntryFile(String destinationPath, String entryName) throws IOException {
        // The entry name is appended raw, so names like "../x" or absolute-looking names are
        // caught only by the canonical check below; canonical paths also resolve symlinks and "."
        // segments before comparing.
        File file = new File(destinationPath + "/" + entryName);
        String basePath = new File(destinationPath + "/").getCanonicalPath();
        // The separator is appended so a sibling such as "/data/maps2" does not pass as inside
        // "/data/maps" by a plain prefix match.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        String filePath = file.getCanonicalPath();

        // An entry that resolves to the destination itself is allowed; anything else must lie
        // strictly beneath it, otherwise extraction stops with an IOException before any file is
        // written for that entry.
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the destination directory: " + entryName);
        }

        return file;
    }

    /**
     * Check the paths in zip files, if some directory path should be created, then create one
     *
     * @param parentPath The current path
     * @param zipEntryName The name of the zip entry
     */
    private static void checkSubdirectory(String parentPath, String zipEntryName) {
        // Counts "/" characters; entry names with no slash sit directly in the parent and need no
        // folder.
        if ((zipEntryName.length() - zipEntryName.replace("/", "").length()) > 0) {
            StringBuilder fullPathDirectory = new StringBuilder();

            fullPathDirectory.append(parentPath).append("/");
            // For "a/b/c.txt" this yields parentPath + "/a/b".
            fullPathDirectory.append(zipEntryName.substring(0, zipEntryName.lastIndexOf("/")));

            File newFolder = new File(fullPathDirectory.toString());
            if (!newFolder.exists()) {
                newFolder.mkdirs();
            }
        }
    }

    /**
     * Get the number of files inside of the zip file
     *
     * @param zipFilePath The path to the zip file
     * @return The number of files within the zip file
     */
    private static int getTotalFileCount(File zipFilePath) {
        ZipInputStream zis = null;
        int total = 0;

        try {
            if (zipFilePath.exists()) {
                String fileNameChecker = zipFilePath.toString();
                if (fileNameChecker.endsWith("zip")) {
                    zis = new ZipInputStream(new FileInputStream(zipFilePath));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (zis == null) {
            return 0;
        }

        // Read each entry of the zip input stream and add to total count
        try {
            ZipEntry ze = zis.getNextEntry();

            while (ze != null) {
                total++;
                zis.closeEntry();
                ze = zis.getNextEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Safe close of resource
            try {
                // zis is known non-null here because the null case returned earlier.
                zis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return total;
    }

    /**
     * Gathers a pathname string to the stored map config directory based on the map id.
     *
     * @param context Context
     * @param mapId Map Id, or -1 for none
     * @return String A path to the config directory
     */
    public static String getAlternateConfigPathForMap(Context context, int mapId) {
        StringBuilder path = new StringBuilder();
        path.append(FileHelper.getPathStorage(context));

        IEvmetiaSdk evmetiaSdk = DataKit.getEvmetiaSdk();

        if (evmetiaSdk != null) {
            path.append(File.separator);
            path.append(evmetiaSdk.getSdkApiKey());
            path.append(File.separator);

            // -1 means no map, giving the API key directory only; any other value adds its own
            // folder. A trailing separator is always present when the SDK is set.
            if (mapId != -1) {
                path.append(mapId);
                path.append(File.separator);
            }
        }

        return path.toString();
    }

    /**
     * Get a local path to a config for a map
     *
     * @param directoryPath     Directory path
     * @return Path for config, or an empty string if none was found
     */
    public static String getLocalConfigPathForMap(String directoryPath) {
        // The link to the config
        String configPath = "";

        // Grab the directory of the extracted config file
        File mapsDirectory = new File(directoryPath);

        // Look for extracted xml
        File extractedXml = findFile(mapsDirectory, "vg_config.xml");
        // The extracted xml takes precedence over the packaged vge when both are present anywhere
        // below the directory.
        if (extractedXml != null && extractedXml.exists()) {
            configPath = extractedXml.getAbsolutePath();
        } else {
            // Look for packaged vge
            File unpackagedVge = findFile(mapsDirectory, "vg_config.vge");
            if (unpackagedVge != null && unpackagedVge.exists()) {
                configPath = unpackagedVge.getAbsolutePath();
            }
        }

        return configPath;
    }

    /**
     * Find the first file whose name contains the string.
     *
     * @param rootLocation       Search from
     * @param toFind String to match
     * @return First match found, or null
     */
    public static File findFile(File rootLocation, String toFind) {
        // Current
        if (rootLocation.isFile()) {
            // Matching uses contains, so "old_vg_config.xml.bak" also matches "vg_config.xml".
            if (rootLocation.getName().contains(toFind)) {
                return rootLocation;
            }
        }

        // Recurse
        else if (rootLocation.isDirectory()) {
            // listFiles can return null on an I/O error or when access is denied, which would
            // throw here.
            for (File f : rootLocation.listFiles()) {
                File found = findFile(f, toFind);
                if (found != null) return found;
            }
        }

        return null;
    }

    /**
     * Find the first directory whose name contains the string.
     *
     * @param rootLocation       Search from
     * @param toFind String to match
     * @return First match found, or null
     */
    public static File findDirectory(File rootLocation, String toFind) {
        // Recurse
        if (rootLocation.isDirectory()) {
            // Current
            if (rootLocation.getName().contains(toFind)) {
                return rootLocation;
            } else {
                for (File f : rootLocation.listFiles()) {
                    // Recurse
                    File found = findDirectory(f, toFind);
                    // A directory whose own name matches is returned before its children are
                    // searched, so the shallowest match on the walk order wins.
                    if (found != null && found.isDirectory()) {
                        return found;
                    }
                }
            }
        }

        return null;
    }
}
