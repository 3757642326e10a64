/*
 * A beacon region to monitor: a uuid and, optionally, a major and a minor. A null major or minor
 * matches any value; the uuid is compared without regard to case.
 */
package com.brivitra.patientengagement.bluetooth

data class BluetoothBeaconSearch(
    val identifier: String,
    val uuid: String,
    val major: Int? = null,
    val minor: Int? = null
) {

    fun matches(other: BluetoothBeaconSearch): Boolean =
        uuid.equals(other.uuid, ignoreCase = true) && major == other.major && minor == other.minor

    fun matches(beacon: BluetoothBeacon): Boolean =
        uuid.equals(beacon.uuid, ignoreCase = true) &&
            (major == null || major == beacon.major) &&
            (minor == null || minor == beacon.minor)
}
