package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOERRORCODE;

import java.util.ArrayList;

/** Listener of the measurement logger. */
public interface LoggerNaoLocationListener {
    void onNewNativeBleListArray(ArrayList<LoggerBeaconData> beacons);

    void onError(NAOERRORCODE code, String message);

    void deviceHasLimitedAccuracy();

    void NotifyWifiAPsNumberUpdate(int count);

    void NotifyBleBeaconsNumberUpdate(int count);
}
