/*
 * Holds, for each permission area, the text shown to the user before a permission request, plus a
 * persisted flag recording that the user accepted it. Each constant supplies its permission list
 * and builds its text from a string resource, formatted with the app display name taken from the
 * Application component API. getProminentDisclosure reads the flag and returns the text only while
 * it is unaccepted, and markProminentDisclosureAccepted sets the flag. Both use the same
 * preferences file and a key made from "Group_" plus the constant's name, so renaming a constant
 * drops its stored acceptance. getDisclosureForPermission maps a single permission string back to
 * a constant.
 */
package com.brivitra.patientengagement.core.permissions

import android.Manifest
import android.content.Context
import android.os.Build
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider

/**
 * Enum class for storing prominent disclosure text and for marking when the
 * disclosure has been accepted by the user.
 *
 * Each permission associated with the enum class has preference key used
 * to store when the prominent disclosure has been accepted.
 *
 */
enum class PermissionProminentDisclosure {
    LOCATION {
        override val permissions: Array<String>
            get() = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        // The component lookup can yield null; the ?. call then passes null as the format argument
        // instead of throwing, and a string is still returned.
        override fun getProminentDisclosureString(context: Context): String {
            val application = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java)
            return context.resources.getString(R.string.wp_permissions_prominent_disclosures_location,
                application?.getAppDisplayName(context))
        }
    },
    CAMERA {
        override val permissions: Array<String>
            get() = arrayOf(Manifest.permission.CAMERA)

        override fun getProminentDisclosureString(context: Context): String {
            val application = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java)
            return context.resources.getString(R.string.wp_permissions_prominent_disclosures_camera,
                application?.getAppDisplayName(context))
        }
    },
    MICROPHONE {
        override val permissions: Array<String>
            get() = arrayOf(Manifest.permission.RECORD_AUDIO)

        override fun getProminentDisclosureString(context: Context): String {
            val application = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java)
            return context.resources.getString(R.string.wp_permissions_prominent_disclosures_microphone,
                application?.getAppDisplayName(context))
        }
    },
    /**
     * Listing WRITE_EXTERNAL_STORAGE here is what lets getDisclosureForPermission map that
     * permission to this constant.
     */
    STORAGE {
        override val permissions: Array<String>
            get() = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        override fun getProminentDisclosureString(context: Context): String {
            val application = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java)
            return context.resources.getString(R.string.wp_permissions_prominent_disclosures_storage,
                application?.getAppDisplayName(context))
        }
    },
    PHONE {
        override val permissions: Array<String>
            get() = arrayOf(Manifest.permission.CALL_PHONE)

        override fun getProminentDisclosureString(context: Context): String {
            val application = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java)
            return context.resources.getString(R.string.wp_permissions_prominent_disclosures_call_phone,
                application?.getAppDisplayName(context))
        }
    },
    BLUETOOTH_BEACONS {
        override val permissions: Array<String>
            get() = arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)

        override fun getProminentDisclosureString(context: Context): String {
            val application = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java)
            return context.resources.getString(R.string.wp_permissions_prominent_disclosures_bluetooth,
                application?.getAppDisplayName(context))
        }
    },
    /**
     * LOCATION and BLUETOOTH_BEACONS are declared earlier and share four of these five
     * permissions, so a lookup by permission string reaches this constant only for
     * ACCESS_BACKGROUND_LOCATION.
     */
    BLUETOOTH_DEVICE_CONNECTION {
        override val permissions: Array<String>
            get() = arrayOf(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION)

        override fun getProminentDisclosureString(context: Context): String {
            val application = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java)

            // Takes two format arguments in order: the app display name, then myChartBrandName
            // from the organization of the current ContextProvider context; the second is null
            // when there is no context or organization.
            return context.resources.getString(R.string.wp_permissions_prominent_disclosures_bluetooth_device_connection,
                application?.getAppDisplayName(context),
                ContextProvider.get().context?.organization?.myChartBrandName)
        }
    },
    /**
     * Below API 33 the list is empty, so on those devices getDisclosureForPermission never returns
     * NOTIFICATION.
     */
    NOTIFICATION {
        override val permissions: Array<String>
            get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arrayOf(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                arrayOf()
            }

        override fun getProminentDisclosureString(context: Context): String {
            val application = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java)
            return context.resources.getString(R.string.wp_permissions_prominent_disclosures_notifications,
                application?.getAppDisplayName(context))
        }
    },
    /**
     * The permission is written as a literal string rather than a Manifest constant; lookups match
     * it only by exact string equality.
     */
    READ_HEALTH_DATA_IN_BACKGROUND {
        override val permissions: Array<String>
            get() = arrayOf("android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND")

        override fun getProminentDisclosureString(context: Context): String {
            val application = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java)
            return context.resources.getString(R.string.wp_permissions_prominent_disclosures_health_connect_background_access,
                application?.getAppDisplayName(context),
                ContextProvider.get().context?.organization?.myChartBrandName)
        }
    };

    /**
     * Returns an array of one or more [Manifest.permission]s.
     * There may be more than one which is why an array is needed.
     *
     * @return An array of [Manifest.permission]s.
     */
    abstract val permissions: Array<String>

    /**
     * Returns the prominent disclosure string for this [PermissionProminentDisclosure].
     *
     * @param context The context
     * @return Returns the associated [PermissionProminentDisclosure] string.
     */
    abstract fun getProminentDisclosureString(context: Context): String

    /**
     * Get the prominent disclosure for a [PermissionProminentDisclosure] if the user has
     * not accepted it.
     *
     * @param context The context
     * @return The prominent disclosure string or null if the user has accepted the disclosure
     */
    fun getProminentDisclosure(context: Context): String? {
        // Must open the same file in the same mode as markProminentDisclosureAccepted, or an
        // accepted flag would never be seen here.
        val sp = context.getSharedPreferences("", Context.MODE_PRIVATE)
        // The key is "Group_" plus the constant name, for example "Group_CAMERA"; a missing key
        // defaults to false, so each disclosure is shown until it is first marked accepted.
        return if (sp.getBoolean("Group_$this", false)) {
            null
        } else {
            getProminentDisclosureString(context)
        }
    }

    /**
     * Mark that the user has accepted the disclosure for this [PermissionProminentDisclosure].
     *
     * @param context The context
     */
    fun markProminentDisclosureAccepted(context: Context) {
        // Opens the same preferences file that getProminentDisclosure reads.
        val sp = context.getSharedPreferences("", Context.MODE_PRIVATE)
        val key = "Group_$this"
        val editor = sp.edit()
        // Only true is ever written, and nothing in this class clears it, so once accepted the
        // disclosure stays suppressed for as long as the stored preference survives.
        editor.putBoolean(key, true)
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a getProminentDisclosure call right after this already returns null.
        editor.apply()
    }

    companion object {
        /**
         * Returns a [PermissionProminentDisclosure] that is associated with the [permissionString].
         *
         * @param permissionString The permission string.
         *
         * @return The associated [PermissionProminentDisclosure].
         */
        fun getDisclosureForPermission(permissionString: String): PermissionProminentDisclosure? {
            // values() follows declaration order and the first constant that lists the string
            // wins: ACCESS_FINE_LOCATION returns LOCATION and BLUETOOTH_SCAN returns
            // BLUETOOTH_BEACONS, never BLUETOOTH_DEVICE_CONNECTION.
            for (permission in PermissionProminentDisclosure.values()) {
                val permissions = permission.permissions
                if (permissions.contains(permissionString)) {
                    return permission
                }
            }
            // Reached when no constant lists the string, for example an unknown permission, or
            // POST_NOTIFICATIONS below API 33 because NOTIFICATION's list is empty there.
            return null
        }
    }
}
