/*
 * Runtime permission requests by permission group.
 */
package com.brivitra.patientengagement.core.permissions

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat

object PermissionUtil {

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
}
