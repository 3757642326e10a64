package com.telmeno.sensors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import com.telmeno.helpers.Log;
import com.telmeno.models.BaseSensor;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.TSENSORTYPE;

import java.util.Locale;

/**
 * The OS location (GPS and network) as the engine consumes it: one line a location (time, longitude,
 * latitude, altitude, accuracy, bearing, provider).
 */
public class OsLocSensor extends BaseSensor implements LocationListener {
    private LocationManager locationManager;

    public OsLocSensor(ContextWrapper application, ISensorObserver observer) {
        setObserver(observer);
        sensorThread = new Thread(this);
        sensorThread.setName("OL_Thread");
        sensorThread.start();
        if (application == null) {
            state = -1;
        } else {
            context = application;
            locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
            state = locationManager == null ? -1 : 1;
        }
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return manager.isLocationEnabled();
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean activate() {
        if (state != 1) {
            Log.alwaysWarn(getClass().getName(), "Cannot start OS location sensor: previous state = " + state);
            return false;
        }
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, 1000, 0, this, looper);
                }
            }
        } catch (SecurityException e) {
            Log.alwaysWarn(getClass().getName(), "Cannot start OS location sensor: " + e.getMessage());
            return false;
        }
        state = 2;
        stoppedFlag = 0;
        return true;
    }

    @Override
    public void deactivate() {
        if (state != 2) {
            return;
        }
        locationManager.removeUpdates(this);
        state = 1;
        stoppedFlag = 1;
    }

    @Override
    public void onLocationChanged(Location l) {
        if (state == 2 && observer != null) {
            observer.notifyOfNewData(TSENSORTYPE.LOCOS, String.format(Locale.US, "%d %f %f %f %f %f %s\n",
                    l.getTime(), l.getLongitude(), l.getLatitude(), l.getAltitude(), l.getAccuracy(), l.getBearing(), l.getProvider()));
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public boolean isActive() {
        return context != null && isLocationEnabled(context);
    }

    @Override
    public void start() {
        Log.alwaysWarn(getClass().getName(), "Starting OS location sensors from native .....");
        sendAction(0, 0);
    }

    @Override
    public void stop() {
        Log.alwaysWarn(getClass().getName(), "Stoping OS location sensors from native .....");
        sendAction(1, 0);
    }
}
