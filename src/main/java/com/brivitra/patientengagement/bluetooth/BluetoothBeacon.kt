/*
 * Parses raw BLE advertisement bytes into an iBeacon-style identity, then attaches readings from
 * each detection. fromScanData splits the payload into length-prefixed chunks and requires a
 * well-formed flags chunk and a manufacturer-specific chunk. It reads the UUID, major and minor
 * from the manufacturer-specific chunk, and any failed check yields null. applyScanData is called
 * separately on a built beacon to fill rssi, txPower and a wall-clock timestamp from an Android
 * ScanResult.
 */
package com.brivitra.patientengagement.bluetooth

import android.bluetooth.le.ScanResult
import android.os.SystemClock
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

/**
 * Represents a detected BLE beacon
 */
class BluetoothBeacon (

    /**
     * The broadcaster's UUID
     */
    val uuid: String,

    /**
     * The broadcaster's iBeacon major identifier
     */
    val major: Int? = null,

    /**
     * The broadcaster's iBeacon minor identifier
     */
    val minor: Int? = null,

    ) {

    /**
     * The received signal strength indicator (RSSI) for the broadcaster, expressed in dBm
     */
    var rssi: Int? = null
        private set

    /**
     * The time the beacon signal was detected
     */
    var timestampMillis: Long? = null
        private set

    /**
     * Transmit power level as reported by the scan result
     */
    var txPower: Int? = null
        private set

    /**
     * A null scanResult resets all three readings to null. timestampNanos counts from boot, so it
     * is moved onto the wall clock by subtracting the current uptime from the current time. For
     * example, now 1,000,000 ms, uptime 500,000 ms and a scan at 499,000 ms of uptime give 999,000
     * ms, one second ago. Each term is truncated to whole milliseconds separately.
     */
    fun applyScanData(scanResult: ScanResult?) {
        this.rssi = scanResult?.rssi
        this.txPower = scanResult?.txPower
        this.timestampMillis = scanResult?.let {
            val timestampNs = scanResult.timestampNanos
            val currentTimeMs = System.currentTimeMillis()
            val elapsedBootTimeNs = SystemClock.elapsedRealtimeNanos()
            val timeMs = currentTimeMs - elapsedBootTimeNs / 1000000 + timestampNs / 1000000
            timeMs
        }
    }

    companion object {
        
        fun fromScanData(scanData: ByteArray?) : BluetoothBeacon? {
            if (scanData == null || scanData.isEmpty()) return null
            val dataChunks = parseDataChunks(scanData)
            // Fewer than two chunks cannot hold both the flags and manufacturer chunks required
            // below.
            if (dataChunks == null || dataChunks.size < 2) return null
            val flagsChunk = getType(dataChunks, 0x01)
            if (flagsChunk == null || !verifyFlagsChunk(flagsChunk)) {
                return null
            }
            val manufacturerSpecificDataChunk = getType(dataChunks, 0xFF)
            if (manufacturerSpecificDataChunk == null) return null
            return parseIBeaconData(manufacturerSpecificDataChunk)
        }

        /**
         * Only the length byte (2) and the type byte (0x01) are checked; any flags value in the
         * third byte is accepted.
         */
        private fun verifyFlagsChunk(flagChunk: ByteArray) : Boolean {
            if (flagChunk.size != 3) return false

            // Check length: this should always match
            if (flagChunk[0] != 0x02.toByte()) {
                return false
            }

            // Check value: this should always match
            if (flagChunk[1] != 0x01.toByte()) {
                return false
            }

            // If we made it here, then we've validated the chunk.

            return true
        }

        /**
         * Returns the first chunk whose type byte matches, read unsigned so that 0xFF matches 255;
         * later duplicates are ignored and null means none matched.
         */
        private fun getType(list: List<ByteArray>, type: Int) : ByteArray? {
            var selectedChunk: ByteArray? = null
            list.forEach { chunk ->
                if (selectedChunk == null && chunk.size > 1 && ((chunk[1]).toUByte().toInt() == type)) {
                    selectedChunk = chunk
                }
            }
            return selectedChunk
        }

        /**
         * Expected layout: byte 0 is the chunk length, byte 1 the type, bytes 2 to 4 are
         * unchecked, and byte 5 counts the bytes that follow. Then come 16 UUID bytes and,
         * optionally, 2 major and 2 minor bytes.
         */
        private fun parseIBeaconData(beaconData: ByteArray) : BluetoothBeacon? {
            // Need at least the bytes up to and including the length byte at index 5
            if (beaconData.size < 6) return null

            // Must be the manufacturer specific data type of 0xFF
            if (beaconData[1] != 0xFF.toByte()) {
                return null
            }

            // -- Check length byte --
            val length = beaconData[5]
            // The byte is signed, so a value of 0x80 or more is negative and never equals the
            // remaining size; a 27-byte chunk, for example, needs 21 here.
            if (length.toInt() != beaconData.size - 6) {
                // Length byte must equal remaining size of the array
                return null
            }
            if (length < 16) {
                return null
            }

            // -- Parse the UUID --
            val uuid = parseUUID(beaconData.copyOfRange(6, 22)) ?: return null

            // Without the extra bytes there's no major or minor
            if (length < 20) {
                // Lengths 16 to 19 carry the UUID but not both identifiers, so major and minor
                // stay null.
                return BluetoothBeacon(uuid)
            }

            // -- Parse the major --
            val majorData = beaconData.copyOfRange(22, 24)
            val major = parseUnsignedShort(majorData)

            // -- Parse the minor --
            val minorData = beaconData.copyOfRange(24, 26)
            val minor = parseUnsignedShort(minorData)

            return BluetoothBeacon(uuid, major, minor)
        }

        /**
         * Parses an unsigned big-endian short from binary data.
         */
        private fun parseUnsignedShort(data: ByteArray) : Int {
            require(data.size == 2) { "Expected 2 bytes, got ${data.size}" }
            // Bytes 0x01, 0x02 give 258; the result always lies in 0 to 65535.
            return ((data[0].toUByte().toInt() shl 8) or data[1].toUByte().toInt())
        }

        private fun parseUUID(uuidData: ByteArray) : String? {
            if (uuidData.size != 16) return null
            val buffer = ByteBuffer.wrap(uuidData).order(ByteOrder.BIG_ENDIAN)

            val mostSignificantBits = buffer.getLong()
            val leastSignificantBits = buffer.getLong()

            // Both longs are read big-endian, so the 16 bytes appear in order in the hyphenated
            // string.
            return UUID(mostSignificantBits, leastSignificantBits).toString()
        }

        /**
         * The first byte of the scanData array is the length of the first data chunk (N). So, data
         * in the first n+1 positions is part of the first data chunk in the array, and must be parsed
         * out. If there is spare data after the first chunk is parsed out, the next byte is the
         * length of the second chunk.
         */
        private fun parseDataChunks(data: ByteArray?) : List<ByteArray>? {
            if (data == null) return null

            val dataChunks = mutableListOf<ByteArray>()
            var currentChunk: ByteArray? = null
            var currentChunkIndex: Int = 0

            // Each stored chunk keeps its length byte at index 0 and its type at index 1, so it
            // holds length + 1 bytes.
            for (i in data.indices) {
                val b = data[i]
                if (currentChunk == null) {
                    /**
                     * Create a new chunk with size specified in the first byte
                     * and store the first byte in the chunk.
                     */
                    val length = b.toUByte().toInt()

                    // A zero length means no more data chunks in this advertisement
                    if (length == 0) return dataChunks

                    /**
                     * If the length value indicates the chunk extends beyond the end
                     * of the data array, then kill the advertisement packet.
                     */
                    if (i+length >= data.size) {
                        // The chunk spans indices i to i + length and must end by the last index.
                        // With 5 bytes, length 4 at index 0 fits but 5 does not, and the whole
                        // payload is rejected rather than truncated.
                        return null
                    }

                    currentChunk = ByteArray(length + 1)
                    currentChunk[currentChunkIndex] = b
                    currentChunkIndex = 1
                } else {
                    // Add the byte to the current chunk
                    currentChunk[currentChunkIndex] = b
                    currentChunkIndex++

                    // Check if the current chunk is complete
                    if (currentChunkIndex >= currentChunk.size) {
                        dataChunks.add(currentChunk)
                        currentChunk = null
                        currentChunkIndex = 0
                    }
                }
            }

            // Overruns return early, so the loop only ends between chunks and no partial chunk is
            // left over.
            return dataChunks
        }
    }
}
