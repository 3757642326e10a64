/*
 * Identity of one beacon in a coalesced snapshot: uuid, major and minor.
 */
package com.brivitra.patientengagement.bluetooth

internal data class BeaconKey(
    val uuid: String,
    val major: Int?,
    val minor: Int?
)
