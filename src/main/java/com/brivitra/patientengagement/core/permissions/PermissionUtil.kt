package com.brivitra.patientengagement.core.permissions

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Checks the application's runtime permissions a group at a time.
 */
object PermissionUtil {
    /**
     * @return True when the app holds every permission of the group.
     */
    @JvmStatic
    fun checkPermission(context: Context, group: PermissionGroup): Boolean =
        group.permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}
