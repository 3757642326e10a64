package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;

/**
 * Asks for runtime permissions on behalf of a screen and reports the user's answer through a
 * PermissionState. The screen passes its permission results to onRequestPermissionsResult.
 */
public final class PermissionUtil {

    /**
     * When a denial is explained to the user with the request's error title and message.
     */
    public enum PermissionRequestMode {
        /**
         * Only when the user has chosen not to be asked again, so the system shows no prompt.
         */
        SHOW_IF_NEVER_ASK_AGAIN,
        /**
         * After every denial.
         */
        ALWAYS_SHOW_ERROR
    }

    /**
     * The outcome of a permission request.
     */
    public interface PermissionState {
        void onGranted();

        void onDenied();

        void onDeniedPermanently();

        void onRationaleShown();
    }

    private static final int REQUEST_CODE_BASE = 0x4200;
    private static final SparseArray<PendingRequest> sPendingRequests = new SparseArray<>();
    private static int sNextRequest = 0;

    private PermissionUtil() {
    }

    /**
     * @return True when the app holds the permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reports onGranted at once when every permission is already held; otherwise asks the user.
     *
     * @param errorTitleId   Title of the denial explanation, or 0 for none.
     * @param errorMessageId Message of the denial explanation, or 0 to show none.
     */
    public static void requestPermissions(Activity activity, String[] permissions, PermissionRequestMode mode,
                                          int errorTitleId, int errorMessageId, PermissionState state) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            state.onGranted();
            return;
        }

        int requestCode = REQUEST_CODE_BASE + (sNextRequest++ % 0xFF);
        sPendingRequests.put(requestCode, new PendingRequest(mode, errorTitleId, errorMessageId, state));
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Like requestPermissions, but when the system advises explaining the request first, the
     * rationale is shown instead: its OK reports onRationaleShown (the caller then asks), its
     * cancel reports onDenied.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int rationaleTitleId, int rationaleMessageId,
                                          PermissionRequestMode mode, int errorTitleId, int errorMessageId, final PermissionState state) {
        boolean showRationale = false;
        for (String permission : permissions) {
            showRationale |= !hasPermission(activity, permission)
                    && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        if (!showRationale) {
            requestPermissions(activity, permissions, mode, errorTitleId, errorMessageId, state);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(rationaleTitleId)
                .setMessage(rationaleMessageId)
                .setPositiveButton(R.string.wp_generic_ok, (dialog, which) -> state.onRationaleShown())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> state.onDenied())
                .show();
    }

    /**
     * Passes the answer to a request made through requestPermissions to its PermissionState.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PendingRequest request = sPendingRequests.get(requestCode);
        if (request == null) {
            return;
        }
        sPendingRequests.remove(requestCode);

        boolean permanently = false;
        boolean granted = grantResults.length == permissions.length && grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                permanently |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
        }
        if (granted) {
            request.mState.onGranted();
            return;
        }

        boolean showError = request.mMode == PermissionRequestMode.ALWAYS_SHOW_ERROR || permanently;
        if (showError && request.mErrorMessageId != 0 && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setMessage(request.mErrorMessageId)
                    .setPositiveButton(R.string.wp_generic_ok, null);
            if (request.mErrorTitleId != 0) {
                builder.setTitle(request.mErrorTitleId);
            }
            builder.show();
        }
        if (permanently) {
            request.mState.onDeniedPermanently();
        } else {
            request.mState.onDenied();
        }
    }

    private static final class PendingRequest {
        final PermissionRequestMode mMode;
        final int mErrorTitleId;
        final int mErrorMessageId;
        final PermissionState mState;

        PendingRequest(PermissionRequestMode mode, int errorTitleId, int errorMessageId, PermissionState state) {
            mMode = mode;
            mErrorTitleId = errorTitleId;
            mErrorMessageId = errorMessageId;
            mState = state;
        }
    }
}
