/*
 * The page's start/stop beacon monitoring request, parsed with Gson.
 */
package com.brivitra.patientengagement.bluetooth.web

internal class MonitorBLERequest(
    val beaconFilters: List<BeaconFilter> = emptyList()
) {

    class BeaconFilter(
        val uuid: String,
        val major: Int? = null,
        val minor: Int? = null
    )
}
