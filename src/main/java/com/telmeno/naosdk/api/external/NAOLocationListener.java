package com.telmeno.naosdk.api.external;

import android.location.Location;

/** The application's listener of indoor locations, fix status, sites and errors. */
public interface NAOLocationListener {
    void onLocationChanged(Location location);

    void onLocationStatusChanged(TNAOFIXSTATUS status);

    void onEnterSite(String siteId);

    void onExitSite(String siteId);

    void onError(NAOERRORCODE errorCode, String message);
}
