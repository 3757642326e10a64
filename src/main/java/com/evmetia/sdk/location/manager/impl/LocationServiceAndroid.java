package com.evmetia.sdk.location.manager.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * Outdoor location service on the Android location manager (GPS and network providers).
 */
public class LocationServiceAndroid extends BaseLocationService implements LocationListener {
    private static final String TAG = LocationServiceAndroid.class.getSimpleName();
    private static final long MIN_TIME_MS = 1000;
    private static final float MIN_DISTANCE_M = 1.0f;

    private final Context context;
    private LocationManager locationManager;

    public LocationServiceAndroid(Context context) {
        this.context = context;
    }

    @Override
    public void init(Context context, String aPublicAppKey) {
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        lastStatus = locationManager != null ? STATUS_AVAILABLE : STATUS_OUT_OF_SERVICE;
    }

    @Override
    public String getVersion() {
        return "android";
    }

    @Override
    public void setPowerMode(boolean aLoadMode) {
    }

    @SuppressLint("MissingPermission")
    @Override
    public void startTracking() {
        if (locationManager == null) {
            return;
        }
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                }
            }
            setStarted(true);
            sessionStartTime = System.currentTimeMillis();
        } catch (SecurityException e) {
            Log.e(TAG, "startTracking: location permission missing", e);
            updateStatus(STATUS_OUT_OF_SERVICE);
        }
    }

    @Override
    public void stopTracking() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        setStarted(false);
    }

    @Override
    public void onLocationChanged(Location location) {
        publishLocation(location, location.getProvider(), false);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        updateStatus(STATUS_AVAILABLE);
    }

    @Override
    public void onProviderDisabled(String provider) {
        updateStatus(STATUS_TEMPORARILY_UNAVAILABLE);
    }
}
