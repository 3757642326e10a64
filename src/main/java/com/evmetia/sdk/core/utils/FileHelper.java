/*
 * Handles common storage chores for an Android Context: choosing the files and cache directories,
 * reading assets and files as bytes or UTF-8 text, writing text, and deleting or copying directory
 * trees. The read and write helpers log IOExceptions and return null or nothing, while
 * copyDirectory lets them propagate. Asset reads first check the asset listing through
 * fileExistsInAssets, so a missing asset gives null rather than an exception. The static
 * USE_ONLY_INTERNAL_FILE_SPACE flag decides whether the directory getters may use external
 * storage.
 */
package com.evmetia.sdk.core.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class FileHelper {
    private static final String TAG = FileHelper.class.getSimpleName();

    /**
     * While true, getFilesDirectory and getCacheDirectory return internal directories; nothing
     * here changes it.
     */
    private static boolean USE_ONLY_INTERNAL_FILE_SPACE = true;

    private FileHelper() {
    }

    /**
     * Returns "" instead of null when no directory is available.
     */
    public static String getPathStorage(Context context) {
        File file = getFilesDirectory(context);
        return (file != null) ? file.toString() : "";
    }

    public static String getPathTemp(Context context) {
        File file = getCacheDirectory(context);
        return (file != null) ? file.toString() : "";
    }

    /**
     * Splits filename at its last slash for the existence check. "maps/venue.json" checks
     * "venue.json" in "maps", and "a.txt" (slash -1) checks "a.txt" in the root folder "". Returns
     * null if the asset is absent or cannot be read.
     */
    public static byte[] readFileFromAssets(Context context, String filename) {
        byte[] result = null;

        int slash = filename.lastIndexOf('/');
        if (fileExistsInAssets(context, filename.substring(slash + 1), slash < 0 ? "" : filename.substring(0, slash))) {
            try (InputStream is = context.getAssets().open(filename);
                 ByteArrayOutputStream bos = new ByteArrayOutputStream();) {
                // Reads in 32000-byte chunks until read returns -1, so assets of any size end up
                // whole in the buffer.
                byte[] buf = new byte[32000];
                int len;
                while ((len = is.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
                result = bos.toByteArray();
            } catch (IOException e) {
                Log.e(TAG, "readFileFromAssets: Trying to read file " + filename, e);
            }
        }

        return result;
    }

    public static String readTextFileFromAssets(Context context, String filename) {
        String result = null;

        try {
            byte[] rawData = readFileFromAssets(context, filename);
            // Missing and zero-length assets both give null.
            if (rawData != null && rawData.length > 0) {
                result = new String(rawData, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "readTextFileFromAssets: Unsupported encoding data from file " + filename, e);
        }

        return result;
    }

    /**
     * With a null parentFolder, filename is used as a path on its own. Returns null for a missing
     * file or when no bytes were read.
     */
    public static String readTextFile(File parentFolder, String filename) {
        String result = null;

        File file;
        if (parentFolder != null)
            file = new File(parentFolder, filename);
        else
            file = new File(filename);

        if (file.exists()) {
            try (InputStream is = new FileInputStream(file);) {
                byte[] rawData = new byte[is.available()];

                if (is.read(rawData) > 0) {
                    result = new String(rawData, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "readTextFile: Unsupported encoding data from file " + filename, e);
            } catch (IOException e) {
                Log.e(TAG, "readTextFile: Trying to read file " + filename, e);
            }
        }

        return result;
    }

    /**
     * Creates or truncates the file and writes content as UTF-8; failures are logged, not reported
     * to the caller.
     */
    public static void writeTextFile(File parentFolder, String filename, String content) {
        File file;
        if (parentFolder != null)
            file = new File(parentFolder, filename);
        else
            file = new File(filename);

        try (FileOutputStream fos = new FileOutputStream(file);) {
            fos.write(content.getBytes("UTF-8"));
        } catch (FileNotFoundException e) {
            Log.e(TAG, "writeTextFile: Error while trying to open file " + filename, e);
        } catch (IOException e) {
            Log.e(TAG, "writeTextFile: Error while trying to write on file " + filename, e);
        }
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getFilesDirectory(Context context) {
        // Uses external storage only when the flag is false and media is mounted; otherwise uses
        // internal storage.
        return USE_ONLY_INTERNAL_FILE_SPACE ? context.getFilesDir() : (isExternalStorageWritable() ? context.getExternalFilesDir(null) : context.getFilesDir());
    }

    public static File getCacheDirectory(Context context) {
        return USE_ONLY_INTERNAL_FILE_SPACE ? context.getCacheDir() : (isExternalStorageWritable() ? context.getExternalCacheDir() : context.getCacheDir());
    }

    /**
     * Deletes children before the directory itself, since File.delete cannot remove a non-empty
     * directory.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Matches filename exactly and case-sensitively against the listing of folder, where "" lists
     * the asset root. Listing errors are logged and count as not found.
     */
    public static boolean fileExistsInAssets(
            Context context,
            String filename,
            String folder
    ) {
        AssetManager assetManager = context.getAssets();

        try {
            String[] files = assetManager.list(folder);
            if (files.length > 0) {
                for (String file : files) {
                    if (file.equals(filename)) return true;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "fileExistsInAssets: Error while getting file list for folder: " + folder, e);
        }

        return false;
    }

    /**
     * Mirrors a tree by recursion. Directories are created with mkdir, which needs the target's
     * parent to exist, and files are overwritten byte for byte.
     */
    public static void copyDirectory(File sourceLocation, File targetLocation)
            throws IOException {

        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }

            String[] children = sourceLocation.list();
            for (int i = 0; i < sourceLocation.listFiles().length; i++) {

                copyDirectory(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {

            try (InputStream in = new FileInputStream(sourceLocation);
                 OutputStream out = new FileOutputStream(targetLocation);) {

                // Copy the bits from input stream to output stream
                byte[] buf = new byte[32000];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Always under the internal filesDir, whatever USE_ONLY_INTERNAL_FILE_SPACE says.
     */
    public static String getSyncPath(Context context){
        return context.getFilesDir().getPath() + File.separator + "synced";
    }

    /**
     * Keeps only the first half of folderName, rounding down: "abcdef" gives "abc" and "abcde"
     * gives "ab". The base is always the external files directory, whatever the flag says.
     */
    public static String getSyncPdbFilesPath(Context context, String folderName){
        String path = folderName.substring(0, folderName.length() / 2);
        return context.getExternalFilesDir(null).getPath() + "/.nao/" + path;
    }
}
