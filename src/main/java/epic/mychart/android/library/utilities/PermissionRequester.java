package epic.mychart.android.library.utilities;

import android.Manifest;
import android.app.Activity;

import epic.mychart.android.library.R;

/**
 * Asks for the device location that an appointment's arrival and directions use.
 */
public final class PermissionRequester {

    private PermissionRequester() {
    }

    public static void request(Activity activity, PermissionUtil.PermissionState state) {
        PermissionUtil.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                PermissionUtil.PermissionRequestMode.SHOW_IF_NEVER_ASK_AGAIN,
                R.string.wp_permissions_location_error_title, R.string.wp_permissions_location_error_message, state);
    }
}
