package com.telmeno.naosdk.api;

/** Receives one location fix from the OS, with the logs application key it was asked for. */
public interface IOSLocationRequestListener {
    void onLocationResponse(LocationFix fix, String appKey);
}
