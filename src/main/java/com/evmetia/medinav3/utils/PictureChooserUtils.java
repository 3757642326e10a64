package com.evmetia.medinav3.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.settings.ReportIssueDescriptionFragment;

import java.io.File;

public class PictureChooserUtils {

    /**
     * The log tag uses the report-issue fragment's name, so these log lines appear under that tag.
     */
    private static final String TAG = ReportIssueDescriptionFragment.class.getSimpleName();

    private PictureChooserUtils() {
        //Private constructor
    }

    /**
     * Shows a dialog with photo source options (from camera or gallery)
     *
     * @param activityContext The activity that is calling this method
     * @param requestId       The activity request code to distinguish from gallery and camera callback
     * @return Photo file path if the image file could be created, else return null
     */
    public static String showPictureSourceDialog(final Activity activityContext, final int requestId) {

        //Dialog options
        final CharSequence[] options = {activityContext.getString(R.string.take_photo), activityContext.getString(R.string.photo_library)};

        //Create image file for camera
        final String photoFilePath;
        // The camera file is created before the user picks a source so its path can be returned
        // right away.
        final File photoFile = ImageUtils.createImageFile(activityContext);

        if (photoFile != null) {
            photoFilePath = photoFile.getAbsolutePath();
        } else {
            photoFilePath = null;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setTitle(activityContext.getString(R.string.choose_image_source));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // The choice is matched by label text, so the option strings and this comparison
                // must use the same resource.
                if (options[item].equals(activityContext.getString(R.string.take_photo))) {
                    getPhotoFromCamera(activityContext, requestId, photoFile);
                } else {
                    // The gallery path does not need the prepared file, so it is deleted; the
                    // returned path then points at nothing.
                    if (photoFile != null) {
                        photoFile.delete();
                    }
                    getPhotoFromGallery(activityContext, requestId);
                }

                dialog.dismiss();
            }
        });

        builder.show();

        // The path is returned before the user chooses; it may be null if the file could not be
        // created.
        return photoFilePath;
    }

    /**
     * Initiates the phone camera for the user to take a picture
     *
     * @param activity        The activity to receive the activity result
     * @param requestId       Request code to distinguish from gallery and camera callback
     * @param imageOutputFile Image file where the picture is going to be saved
     */
    private static void getPhotoFromCamera(Activity activity, int requestId, File imageOutputFile) {
        if (imageOutputFile != null) {
            final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The FileProvider authority is assumed to equal the package name and must match the
            // manifest provider.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName(), imageOutputFile));
            activity.startActivityForResult(takePictureIntent, requestId);
        } else {
            Log.e(TAG, "Image file not created.");
            // The toast uses the application context so it does not depend on the activity staying
            // alive.
            Toast.makeText(App.get(), activity.getString(R.string.there_was_an_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Initiates the phone gallery for the user to choose a picture
     *
     * @param activity  The activity to receive the activity result
     * @param requestId Request code to distinguish from gallery and camera callback
     */
    private static void getPhotoFromGallery(Activity activity, int requestId) {
        final Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(pickPhoto, requestId);
    }
}
