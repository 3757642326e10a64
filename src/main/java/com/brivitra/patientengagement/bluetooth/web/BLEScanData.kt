/*
 * One device advertisement as sent to the page by foundMyChartBLEScanData; data is lowercase hex.
 */
package com.brivitra.patientengagement.bluetooth.web

internal data class BLEScanData(
    val data: String,
    val rssi: Int?,
    val timestamp: Long?
)
