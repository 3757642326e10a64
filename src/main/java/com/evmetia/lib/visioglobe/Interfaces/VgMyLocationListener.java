package com.evmetia.lib.visioglobe.Interfaces;

import com.visioglobe.libVisioMove.VgPosition;

/**
 * Receives the events of a location provider.
 */
public interface VgMyLocationListener {
    void notifyLocationProviderEnabled(String provider);

    void notifyLocationProviderDisabled(String provider);

    void notifyStatusDidChange(String provider, int status);

    void notifyHeadingDidChange(String source, double heading);

    void notifyContextDidChange(String source, int context);

    void notifyPositionDidChange(String source, VgPosition position);

    void notifyAccuracyDidChange(String source, double accuracy);

    void notifyFloorDidChange(String source, String floor);
}
