/*
 * One detected beacon as sent to the page by foundMyChartBLEBeacons.
 */
package com.brivitra.patientengagement.bluetooth.web

internal data class BLEBeacon(
    val uuid: String,
    val major: Int?,
    val minor: Int?,
    val rssi: Int?,
    val timestamp: Long?
)
