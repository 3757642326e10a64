package com.evmetia.medinav3.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;

import com.evmetia.medinav3.App;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.data.utils.DbHelper;
import com.evmetia.sdk.data.utils.DbQueryHandler;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class used to handle all utils methods for images.
 */
public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    public static final String IMAGE_DB_FILENAME = "images.db";

    private static final String SCHEME_FILE = "file";
    private static final String SCHEME_CONTENT = "content";

    private ImageUtils() {
        // Utility classes do not need to be instantiated
    }

    /**
     * Get the real file path from a Content URI.
     *
     * @param context the application context for all inner operations.
     * @param uri     the selected Content URI pointing to the file path.
     * @return the file path.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String filePath = null;
        // file: URIs give their path directly. Schemes other than file and content return null.
        if (SCHEME_FILE.equals(uri.getScheme())) {
            filePath = uri.getPath();
        } else if (SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex;
                    // For this gallery provider the display name column is read instead, so the
                    // result is a file name rather than a full path.
                    if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                        columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                    } else {
                        columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    }
                    if (columnIndex != -1) {
                        String columnIndexString = cursor.getString(columnIndex);
                        if (!TextUtils.isEmpty(columnIndexString)) {
                            filePath = columnIndexString;
                        }
                    }
                }
            } catch (IllegalArgumentException ignored) {
                // Nothing to do, the path stays unresolved
            } catch (SecurityException ignored) {
                // Happens when the read permission isn't granted
            } finally {
                // The cursor is closed on every path, including after the ignored exceptions.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return filePath;
    }


    /**
     * Creates a file in the external picture dir in which to write a image to and return the file
     *
     * @param context - context
     * @return - the file created, or null if there was a problem
     */
    public static File createImageFile(Context context) {
        // Create an image file name
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = null;
        try {
            // createTempFile inserts generated characters between the prefix and ".jpg". If
            // storageDir is null, it falls back to the default temp directory.
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            Log.e(TAG, "Error creating file for picture intent.", e);
        }

        if (image != null) {
            Log.d(TAG, "createImageFile - created file in path:" + image.getAbsolutePath());
        }
        return image;
    }

    /**
     * Method used to get a Bitmap type from a Byte array.
     *
     * @param imageBytes the byte array representation.
     * @return the bitmap object.
     */
    @Nullable
    public static Bitmap getBitmapFromBytes(final byte[] imageBytes) {
        // imageBytes must not be null. The result is null when the bytes cannot be decoded.
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }

    @Nullable
    public static byte[] getImage(DbHelper db, String imageUrl) {
        if (db == null) {
            return null;
        }

        // Quotes in the key are doubled so it stays a single SQL string literal
        StringBuilder query
                = new StringBuilder(
                "SELECT asset_key, file " +
                        "FROM w_images " +
                        "WHERE w_images.asset_key = '" + String.valueOf(imageUrl).replace("'", "''") + "' " +
                        "AND w_images.is_active = 1 ");

        // A one-element array lets the anonymous handler hand back its result.
        final byte[][] imageBytes = {null};

        db.query(query.toString(), null, new DbQueryHandler() {
            @Override
            public void onNewCursor(Cursor cursor) {
                // Only the first matching row is read.
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {

                    byte[] encodedImageBytes = cursor.getBlob(cursor.getColumnIndex("file"));
                    // The stored blob is Base64 text and is decoded with the default flags.
                    byte[] localImageBytes = Base64.decode(encodedImageBytes, 0);

                    imageBytes[0] = localImageBytes;
                }
            }
        });

        return imageBytes[0];
    }

    /**
     * Opens the image cache database on each call. Returns null when there is no URL, no stored
     * row, or the bytes cannot be decoded.
     */
    public Drawable getDrawableFromPlaceLocationType(PlaceLocationType placeLocationType) {
        DbHelper imageCacheDb = new DbHelper(App.get(), IMAGE_DB_FILENAME);

        if (!TextUtils.isEmpty(placeLocationType.getImgUrl())) {
            byte[] existingImage = getImage(imageCacheDb, placeLocationType.getImgUrl());
            if (existingImage != null) {
                Bitmap bitmapFromBytes = getBitmapFromBytes(existingImage);
                if (bitmapFromBytes != null) {
                    return new BitmapDrawable(App.get().getResources(), bitmapFromBytes);
                }
            }
        }

        return null;
    }
}
