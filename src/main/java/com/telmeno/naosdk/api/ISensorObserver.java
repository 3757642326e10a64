package com.telmeno.naosdk.api;

/** Receives the measurements a sensor publishes. */
public interface ISensorObserver {
    void notifyOfNewData(TSENSORTYPE type, String data);
}
