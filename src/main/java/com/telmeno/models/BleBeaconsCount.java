package com.telmeno.models;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A batch of beacon measurements; its count is the number of distinct beacons in it. getData gives one
 * line a measurement: time, address, rssi and the advertisement in hex.
 */
public class BleBeaconsCount extends SensorModelEvent {
    private final List<BleMeasurement> mMeasurements = new ArrayList<>();

    public void add(BleMeasurement measurement) {
        mMeasurements.add(measurement);
    }

    public int size() {
        return mMeasurements.size();
    }

    public void clear() {
        mMeasurements.clear();
    }

    public long getLastTimestamp() {
        return mMeasurements.isEmpty() ? 0 : mMeasurements.get(mMeasurements.size() - 1).timestamp;
    }

    public int getCount() {
        Set<String> addresses = new HashSet<>();
        for (BleMeasurement m : mMeasurements) {
            addresses.add(m.address);
        }
        return addresses.size();
    }

    public String getData() {
        StringBuilder sb = new StringBuilder();
        for (BleMeasurement m : mMeasurements) {
            sb.append(m.timestamp).append(' ').append(m.address).append(' ').append(m.rssi).append(' ');
            for (byte b : m.data != null ? m.data : new byte[0]) {
                sb.append(String.format("%02x", b));
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
