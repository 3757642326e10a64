package com.brivitra.patientengagement.core.permissions

import android.app.Activity
import android.webkit.PermissionRequest

/**
 * A web page's request for the camera or microphone, waiting for the app's own permissions: the
 * page gets the resources whose permissions the app holds once the user has answered.
 */
class WebkitPermissionRequestHandler(private val activity: Activity, private val request: PermissionRequest) {

    /** The Android permission group each web resource needs. */
    internal val groups: Map<String, PermissionGroup> = request.resources.mapNotNull { resource ->
        when (resource) {
            PermissionRequest.RESOURCE_VIDEO_CAPTURE -> resource to PermissionGroup.CAMERA
            PermissionRequest.RESOURCE_AUDIO_CAPTURE -> resource to PermissionGroup.AUDIO
            else -> null
        }
    }.toMap()

    /**
     * Grants the page the resources whose permissions are now held, or denies the request when
     * there are none.
     */
    fun handleResult() {
        val granted = groups.filter { PermissionUtil.checkPermission(activity, it.value) }.keys
        if (granted.isEmpty()) request.deny() else request.grant(granted.toTypedArray())
    }
}
