package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Device checks for features that need hardware (camera, microphone, fingerprint, storage), and
 * writing downloaded files.
 */
public final class ActivityCleaner {

    private static final String TAG = "ActivityCleaner";

    /**
     * What a video visit finds on the device.
     */
    public enum HardwareState {
        ALL_HARDWARE_PRESENT,
        NO_CAMERA,
        NO_MICROPHONE
    }

    /**
     * Hears how saving a file went; onFinished follows either outcome.
     */
    public interface SaveListener {
        void onSuccess();

        void onFailure();

        void onFinished();
    }

    private ActivityCleaner() {
    }

    /**
     * Whether the device has the camera and microphone a video visit needs.
     */
    public static HardwareState checkHardware(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            return HardwareState.NO_CAMERA;
        }
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            return HardwareState.NO_MICROPHONE;
        }
        return HardwareState.ALL_HARDWARE_PRESENT;
    }

    /**
     * True when the device has a fingerprint reader with a fingerprint enrolled.
     */
    public static boolean isFingerprintAvailable(Context context) {
        if (context == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            BiometricManager biometricManager = context.getSystemService(BiometricManager.class);
            return biometricManager != null
                    && biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                    == BiometricManager.BIOMETRIC_SUCCESS;
        }
        @SuppressWarnings("deprecation")
        android.hardware.fingerprint.FingerprintManager fingerprintManager =
                context.getSystemService(android.hardware.fingerprint.FingerprintManager.class);
        //noinspection deprecation
        return fingerprintManager != null && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    public static boolean canTakePhoto(Context context) {
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * True when shared storage, where photos are kept, is mounted.
     */
    public static boolean canAccessPhotos() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Writes the bytes to the descriptor and closes it; false when writing fails.
     */
    public static boolean writeToDescriptor(ParcelFileDescriptor descriptor, byte[] content) {
        if (descriptor == null || content == null) {
            return false;
        }
        try (FileOutputStream stream = new FileOutputStream(descriptor.getFileDescriptor())) {
            stream.write(content);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "could not write the file", e);
            return false;
        } finally {
            try {
                descriptor.close();
            } catch (IOException e) {
                Log.w(TAG, "could not close the file", e);
            }
        }
    }

    /**
     * Saves the file into the downloads folder of the app and tells the listener how that went.
     */
    public static void saveAttachment(Activity activity, String fileName, String extension, byte[] content, SaveListener listener) {
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String name = fileName == null ? "document" : fileName;
        if (extension != null && !extension.isEmpty() && !name.toLowerCase().endsWith("." + extension.toLowerCase())) {
            name += "." + extension;
        }
        boolean saved = false;
        if (folder != null && content != null && (folder.isDirectory() || folder.mkdirs())) {
            try (FileOutputStream stream = new FileOutputStream(new File(folder, name))) {
                stream.write(content);
                saved = true;
            } catch (IOException e) {
                Log.e(TAG, "could not save " + name, e);
            }
        }
        if (saved) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
        listener.onFinished();
    }

    /**
     * Lets go of what a finishing screen left behind: the photos taken for its uploads.
     */
    public static void cleanUp(Activity activity) {
        File[] files = new File(activity.getCacheDir(), FileUtil.ATTACHMENT_FOLDER).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.delete()) {
                Log.w(TAG, "Could not delete " + file.getName());
            }
        }
    }
}
