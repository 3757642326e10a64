package com.evmetia.sdk.location.manager.impl;

import android.content.Context;
import android.text.TextUtils;

import com.evmetia.sdk.location.manager.LocationService;

/**
 * Indoor location service of the indoor positioning SDK, identified by the map's public API key.
 * It reports itself out of service until the indoor engine delivers a fix.
 */
public class LocationServiceTelmeno extends LocationService {

    private Context context;
    private String apiKey;
    private boolean highPowerMode = true;

    public LocationServiceTelmeno() {
    }

    @Override
    public void init(Context context, String aPublicAppKey) {
        this.context = context;
        this.apiKey = aPublicAppKey;
        updateStatus(TextUtils.isEmpty(aPublicAppKey) ? STATUS_OUT_OF_SERVICE : STATUS_TEMPORARILY_UNAVAILABLE);
    }

    @Override
    public void synchronizeData() {
    }

    @Override
    public String getVersion() {
        return "telmeno";
    }

    @Override
    public void setPowerMode(boolean aLoadMode) {
        highPowerMode = aLoadMode;
    }

    @Override
    public void startTracking() {
        setStarted(true);
        sessionStartTime = System.currentTimeMillis();
    }

    @Override
    public void stopTracking() {
        setStarted(false);
    }

    @Override
    public void sendLog() {
    }

    @Override
    public boolean isTestProvider() {
        return false;
    }

    private void updateStatus(int status) {
        lastStatus = status;
        if (statusListener != null) {
            statusListener.onUpdateStatus(status);
        }
    }
}
