package com.telmeno.models;

/** One advertisement of a beacon: time (ms), device address, advertisement bytes and signal strength. */
public class BleMeasurement {
    public final long timestamp;
    public final String address;
    public final byte[] data;
    public final int rssi;

    public BleMeasurement(long timestamp, String address, byte[] data, int rssi) {
        this.timestamp = timestamp;
        this.address = address;
        this.data = data;
        this.rssi = rssi;
    }
}
