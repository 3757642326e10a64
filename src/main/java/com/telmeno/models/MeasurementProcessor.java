package com.telmeno.models;

/** Works on each batch of beacon measurements before it is published. */
public interface MeasurementProcessor {
    void process(BleBeaconsCount measurements);
}
