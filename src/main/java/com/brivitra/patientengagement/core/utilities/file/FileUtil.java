package com.brivitra.patientengagement.core.utilities.file;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.UserContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Picking a file for a web page's upload field: which ways of picking fit the page's accepted
 * MIME types, asking the user for one, and the intents that take or choose the file.
 */
public final class FileUtil {

    /**
     * The folder under the app's cache where taken photos wait until they are uploaded.
     */
    public static final String ATTACHMENT_FOLDER = "attachments";

    /**
     * Hears which way of picking a file the user chose.
     */
    public interface FileChooserTypeSelectionListener {
        void onUserChoseType(FileChooserType fileChooserType);

        void onUserCanceledTypeSelection();
    }

    private FileUtil() {
    }

    /**
     * @return The ways of picking that give a file of one of the MIME types: images can be taken
     * or chosen, videos taken or chosen, and any other type chosen as a file.
     */
    public static Set<FileChooserType> fileChooserTypesForAllowedMIMETypes(String[] allowedTypes) {
        Set<FileChooserType> types = EnumSet.noneOf(FileChooserType.class);
        if (allowedTypes == null) {
            return types;
        }
        for (String type : allowedTypes) {
            String mimeType = type == null ? "" : type.trim().toLowerCase();
            if (mimeType.isEmpty() || mimeType.equals("*/*")) {
                types.addAll(EnumSet.allOf(FileChooserType.class));
            } else if (mimeType.startsWith("image/")) {
                types.add(FileChooserType.ImageTaker);
                types.add(FileChooserType.ImageChooser);
            } else if (mimeType.startsWith("video/")) {
                types.add(FileChooserType.VideoTaker);
                types.add(FileChooserType.VideoChooser);
            } else {
                types.add(FileChooserType.FileChooser);
            }
        }
        return types;
    }

    /**
     * Asks the user which way to pick a file; the activity hears the answer as a
     * FileChooserTypeSelectionListener. A single way is chosen without asking. Taking a photo or
     * a video first asks for the camera permission.
     */
    public static void getFileChooserTypeSelectionForActivity(final Activity activity, Set<FileChooserType> types) {
        if (!(activity instanceof FileChooserTypeSelectionListener)) {
            return;
        }
        final FileChooserTypeSelectionListener listener = (FileChooserTypeSelectionListener) activity;
        final List<FileChooserType> choices = new ArrayList<>(types);
        if (choices.size() == 1) {
            choose(activity, listener, choices.get(0));
            return;
        }
        String[] labels = new String[choices.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = activity.getString(label(choices.get(i)));
        }
        new AlertDialog.Builder(activity)
                .setItems(labels, (dialog, which) -> choose(activity, listener, choices.get(which)))
                .setOnCancelListener(dialog -> listener.onUserCanceledTypeSelection())
                .show();
    }

    private static void choose(Activity activity, FileChooserTypeSelectionListener listener, FileChooserType type) {
        boolean usesCamera = type == FileChooserType.ImageTaker || type == FileChooserType.VideoTaker;
        if (usesCamera && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer comes back through onRequestPermissionsResultForActivity.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, type.getValue());
            return;
        }
        listener.onUserChoseType(type);
    }

    private static int label(FileChooserType type) {
        switch (type) {
            case ImageTaker:
                return R.string.wp_file_chooser_take_photo;
            case ImageChooser:
                return R.string.wp_file_chooser_choose_photo;
            case VideoTaker:
                return R.string.wp_file_chooser_take_video;
            case VideoChooser:
                return R.string.wp_file_chooser_choose_video;
            default:
                return R.string.wp_file_chooser_choose_file;
        }
    }

    /**
     * Finishes a pick that waited for the camera permission: granted, the activity goes on with
     * the way the user chose; refused, the pick is cancelled.
     */
    public static void onRequestPermissionsResultForActivity(int requestCode, String[] permissions, int[] grantResults,
                                                             Activity activity, UserContext context) {
        FileChooserType type = FileChooserType.fromValue(requestCode);
        if (type == null || !(activity instanceof FileChooserTypeSelectionListener)) {
            return;
        }
        FileChooserTypeSelectionListener listener = (FileChooserTypeSelectionListener) activity;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener.onUserChoseType(type);
        } else {
            listener.onUserCanceledTypeSelection();
        }
    }

    /**
     * The same as getFileChooserTypeSelectionForActivity for a fragment that is the listener; the
     * camera permission's answer comes back through onRequestPermissionsResultForFragment.
     */
    public static void getFileChooserTypeSelectionForFragment(final Fragment fragment, Set<FileChooserType> types) {
        if (!(fragment instanceof FileChooserTypeSelectionListener) || fragment.getContext() == null) {
            return;
        }
        final FileChooserTypeSelectionListener listener = (FileChooserTypeSelectionListener) fragment;
        final List<FileChooserType> choices = new ArrayList<>(types);
        if (choices.size() == 1) {
            choose(fragment, listener, choices.get(0));
            return;
        }
        String[] labels = new String[choices.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = fragment.getString(label(choices.get(i)));
        }
        new AlertDialog.Builder(fragment.requireContext())
                .setItems(labels, (dialog, which) -> choose(fragment, listener, choices.get(which)))
                .setOnCancelListener(dialog -> listener.onUserCanceledTypeSelection())
                .show();
    }

    private static void choose(Fragment fragment, FileChooserTypeSelectionListener listener, FileChooserType type) {
        boolean usesCamera = type == FileChooserType.ImageTaker || type == FileChooserType.VideoTaker;
        if (usesCamera && ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, type.getValue());
            return;
        }
        listener.onUserChoseType(type);
    }

    /**
     * The same as onRequestPermissionsResultForActivity for a fragment that is the listener.
     */
    public static void onRequestPermissionsResultForFragment(int requestCode, String[] permissions, int[] grantResults,
                                                             Fragment fragment, UserContext context) {
        FileChooserType type = FileChooserType.fromValue(requestCode);
        if (type == null || !(fragment instanceof FileChooserTypeSelectionListener)) {
            return;
        }
        FileChooserTypeSelectionListener listener = (FileChooserTypeSelectionListener) fragment;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener.onUserChoseType(type);
        } else {
            listener.onUserCanceledTypeSelection();
        }
    }

    /**
     * The library's folders for files of its own.
     */
    public enum FileType {
        /** Copies of files made to be shared with other apps, in the shared attachment folder. */
        MYCHART_INTERNAL_CACHE_SHARED
    }

    /**
     * @return The folder for files of the type; it may not exist yet.
     */
    public static File getDirectory(Context context, FileType type) {
        return new File(new File(context.getCacheDir(), ATTACHMENT_FOLDER), "shared");
    }

    /**
     * @return The authority of the library's file provider.
     */
    public static String getMyChartAuthority(Context context) {
        return context.getPackageName() + ".attachments";
    }

    /**
     * @return A content URI of a new empty file in the attachment folder for the camera to write
     * a photo to, or null when the file cannot be made.
     */
    public static Uri makeTempImageFile(Context context) {
        try {
            File folder = new File(context.getCacheDir(), ATTACHMENT_FOLDER);
            if (!folder.isDirectory() && !folder.mkdirs()) {
                return null;
            }
            File file = File.createTempFile("photo", ".jpg", folder);
            return FileProvider.getUriForFile(context, context.getPackageName() + ".attachments", file);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    public static Intent getImageTakerIntent(Context context, Uri outputUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static Intent getImageChooserIntent(String[] allowedMimeTypes) {
        return getContentIntent("image/*", allowedMimeTypes);
    }

    public static Intent getVideoTakerIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    public static Intent getVideoChooserIntent(String[] allowedMimeTypes) {
        return getContentIntent("video/*", allowedMimeTypes);
    }

    public static Intent getFileChooserIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        return intent;
    }

    private static Intent getContentIntent(String type, String[] allowedMimeTypes) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        if (allowedMimeTypes != null && allowedMimeTypes.length > 0) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, allowedMimeTypes);
        }
        return intent;
    }

    /**
     * Writes the data into the file the user chose, e.g. through a create-document request.
     */
    public static void writeDataToFile(ParcelFileDescriptor descriptor, byte[] data) throws FileNotFoundException {
        if (descriptor == null) {
            throw new FileNotFoundException("no file to write to");
        }
        try (ParcelFileDescriptor.AutoCloseOutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(descriptor)) {
            out.write(data);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }
}
