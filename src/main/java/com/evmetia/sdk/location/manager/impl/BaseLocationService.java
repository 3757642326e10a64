package com.evmetia.sdk.location.manager.impl;

import android.location.Location;

import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.location.manager.LocationService;

/**
 * What the outdoor and indoor location services share: no data to synchronize or log to send, the
 * status told to the status listener, and a fix handed to the position listener as a coordinate.
 */
abstract class BaseLocationService extends LocationService {

    @Override
    public void synchronizeData() {
    }

    @Override
    public void sendLog() {
    }

    @Override
    public boolean isTestProvider() {
        return false;
    }

    void updateStatus(int status) {
        lastStatus = status;
        if (statusListener != null) {
            statusListener.onUpdateStatus(status);
        }
    }

    void publishLocation(Location location, String providerName, boolean inside) {
        LocationCoordinate coordinate = new LocationCoordinate(location.getLatitude(), location.getLongitude(),
                location.getAltitude(), true);
        coordinate.setProviderName(providerName);
        coordinate.setAccuracy(location.getAccuracy());
        coordinate.setBearing(location.getBearing());
        coordinate.setTime(location.getTime());
        coordinate.setInside(inside);
        lastLocation = coordinate;
        if (positionListener != null) {
            positionListener.onUpdateLocation(coordinate);
        }
    }
}
