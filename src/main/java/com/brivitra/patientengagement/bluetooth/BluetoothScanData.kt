/*
 * Raw advertisement of one nearby device: its address, the scan record bytes, the signal strength
 * and the wall-clock time of the detection.
 */
package com.brivitra.patientengagement.bluetooth

import android.bluetooth.le.ScanResult
import android.os.SystemClock

class BluetoothScanData(
    val address: String,
    val data: ByteArray,
    val rssi: Int?,
    val timestampMillis: Long?
) {

    companion object {

        /**
         * Returns null for a result without a device address or scan record.
         */
        fun from(result: ScanResult): BluetoothScanData? {
            val address = result.device?.address ?: return null
            val bytes = result.scanRecord?.bytes ?: return null
            val timeMs = System.currentTimeMillis() - SystemClock.elapsedRealtimeNanos() / 1000000 + result.timestampNanos / 1000000
            return BluetoothScanData(address, bytes, result.rssi, timeMs)
        }
    }
}
