package com.telmeno.helpers;

import android.content.Context;
import android.content.pm.PackageManager;

/** Runtime permission checks of the indoor-location SDK. */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
