package com.telmeno.models;

import android.bluetooth.le.ScanResult;

/** Told of beacon-region and coverage events of the background wake-up scan, and given its results. */
public interface WakeUpListener {
    void onEnterMonitoringRegion();

    void onExitMonitoringRegion();

    void onEnterCoverage();

    void onExitCoverage();

    void processScanResult(ScanResult result);
}
