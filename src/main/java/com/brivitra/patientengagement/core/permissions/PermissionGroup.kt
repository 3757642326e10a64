/*
 * Maps each feature area to the Android runtime permission strings it needs, so callers can check
 * or request a whole set with one value. Every constant overrides the abstract permissions
 * property with a getter rather than a stored field, so a fresh array is built on each read and a
 * caller that changes the returned array alters nothing shared. Groups overlap freely: the
 * location-based groups bundle fine and coarse location together, and larger groups combine the
 * lists of smaller ones.
 */
package com.brivitra.patientengagement.core.permissions

import android.Manifest
import android.os.Build

/**
 * Represents groups of related application permissions.
 *
 * @property permissions An array of permissions related to the group.
 */
enum class PermissionGroup {
    /**
     * STORAGE yields an empty array, so any check or request over this group has no permissions to
     * act on.
     */
    STORAGE {
        override val permissions: Array<String>
            get() = arrayOf()
    },
    PHONE {
        override val permissions: Array<String>
            get() = arrayOf(Manifest.permission.CALL_PHONE)
    },
    CAMERA {
        override val permissions: Array<String>
            get() = arrayOf(Manifest.permission.CAMERA)
    },
    AUDIO {
        override val permissions: Array<String>
            get() = arrayOf(Manifest.permission.RECORD_AUDIO)
    },
    /**
     * VIDEO_VISIT is the union of the CAMERA and AUDIO lists, so one request covers both.
     */
    VIDEO_VISIT {
        override val permissions: Array<String>
            get() = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    },
    APPROXIMATE_LOCATION {
        override val permissions: Array<String>
            get() = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)
    },
    LOCATION {
        override val permissions: Array<String>
            get() = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
    },
    BACKGROUND_LOCATION {
        override val permissions: Array<String>
            get() {
                return arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
    },
    /**
     * Combines BACKGROUND_LOCATION's single permission with the two from LOCATION, background
     * first.
     */
    APPOINTMENT_ARRIVAL_LOCATION {
        override val permissions: Array<String>
            get() {
                return arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            }
    },
    /**
     * BLUETOOTH_ALL and BLUETOOTH_BEACONS return the same scan and connect pair.
     */
    BLUETOOTH_ALL {
        override val permissions: Array<String>
            get() {
                return arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
            }
    },
    BLUETOOTH_BEACONS {
        override val permissions: Array<String>
            get() {
                return arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
            }
    },
    /**
     * Adds both location permissions to the Bluetooth scan and connect pair.
     */
    BLUETOOTH_SCANNING {
        override val permissions: Array<String>
            get() {
                return arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            }
    },
    /**
     * The result depends on the running SDK: on API 33 (TIRAMISU) and later it holds
     * POST_NOTIFICATIONS, and below that it is empty, because that runtime permission exists only
     * from API 33.
     */
    NOTIFICATION {
        override val permissions: Array<String>
            get() = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                }
                else -> {
                    arrayOf()
                }
            }
    };

    /**
     * Array of one or more [Manifest.permission]s.
     * There may be more than one which is why an array is needed.
     *
     * @property permissions An array of [Manifest.permission]s.
     */
    abstract val permissions: Array<String>
}
