package com.evmetia.sdk.location.manager.impl;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.evmetia.sdk.location.manager.LocationProvider;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOLocationListener;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.telmeno.naosdk.managers.LocationServiceProvider;
import com.telmeno.naosdk.managers.NaoServiceManager;

/**
 * Indoor location service of the indoor positioning SDK, identified by the map's public API key.
 * It reports itself out of service until the indoor engine delivers a fix.
 */
public class LocationServiceTelmeno extends BaseLocationService implements NAOLocationListener {
    private static final String TAG = LocationServiceTelmeno.class.getSimpleName();

    private Context context;
    private String apiKey;
    private boolean highPowerMode = true;
    private LocationServiceProvider provider;

    public LocationServiceTelmeno() {
    }

    @Override
    public void init(Context context, String aPublicAppKey) {
        this.context = context;
        this.apiKey = aPublicAppKey;
        updateStatus(TextUtils.isEmpty(aPublicAppKey) ? STATUS_OUT_OF_SERVICE : STATUS_TEMPORARILY_UNAVAILABLE);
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
        if (provider == null) {
            // Starts the NAO service; the provider then waits for it on its own thread.
            provider = new LocationServiceProvider(context, NaoServiceManager.class, apiKey, this, null);
        }
        final LocationServiceProvider started = provider;
        new Thread(new Runnable() {
            @Override
            public void run() {
                started.start();
            }
        }, "NaoStart").start();
    }

    @Override
    public void stopTracking() {
        setStarted(false);
        if (provider != null) {
            final LocationServiceProvider stopped = provider;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    stopped.stop();
                }
            }, "NaoStop").start();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        publishLocation(location, LocationProvider.PROVIDER_NAOSDK, true);
    }

    @Override
    public void onLocationStatusChanged(TNAOFIXSTATUS status) {
        if (status == TNAOFIXSTATUS.NAO_FIX_AVAILABLE) {
            updateStatus(STATUS_AVAILABLE);
        } else if (status == TNAOFIXSTATUS.NAO_OUT_OF_SERVICE) {
            updateStatus(STATUS_OUT_OF_SERVICE);
        } else {
            updateStatus(STATUS_TEMPORARILY_UNAVAILABLE);
        }
    }

    @Override
    public void onEnterSite(String siteId) {
        if (positionListener != null) {
            positionListener.onLocationTypeChange(true);
        }
    }

    @Override
    public void onExitSite(String siteId) {
        if (positionListener != null) {
            positionListener.onLocationTypeChange(false);
        }
    }

    @Override
    public void onError(NAOERRORCODE errorCode, String message) {
        Log.w(TAG, "indoor location error " + errorCode + ": " + message);
    }
}
