package com.brivitra.patientengagement.core.permissions

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.webkit.PermissionRequest
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat

/**
 * Checks and requests the application's runtime permissions a group at a time.
 */
object PermissionUtil {
    /**
     * @return True when the app holds every permission of the group.
     */
    @JvmStatic
    fun checkPermission(context: Context, group: PermissionGroup): Boolean =
        group.permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /**
     * @return True when the app's manifest asks for at least one permission of the group.
     */
    @JvmStatic
    fun hasAnyPermissionsDeclaredInManifest(context: Context, group: PermissionGroup): Boolean {
        val requested = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions ?: return false
        return group.permissions.any { it in requested }
    }

    /**
     * Asks for the permissions of the group that are not granted yet through the launcher; when
     * all are granted it reports them as granted without asking.
     */
    @JvmStatic
    fun requestPermission(activity: Activity, group: PermissionGroup, launcher: ActivityResultLauncher<Array<String>>) {
        val missing = group.permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        launcher.launch(if (missing.isEmpty()) group.permissions else missing.toTypedArray())
    }

    /**
     * Asks for the Android permissions behind a web page's request through the launcher; the
     * returned handler answers the page when the launcher's result arrives.
     */
    @JvmStatic
    fun handleWebkitPermissionRequest(activity: Activity, request: PermissionRequest,
                                      launcher: ActivityResultLauncher<Array<String>>): WebkitPermissionRequestHandler {
        val handler = WebkitPermissionRequestHandler(activity, request)
        launcher.launch(handler.groups.values.flatMap { it.permissions.toList() }.distinct().toTypedArray())
        return handler
    }
}
