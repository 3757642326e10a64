package com.evmetia.medinav3.ui.config.landmark;

import com.google.gson.annotations.Expose;

/**
 * Latitude and longitude of a landmark or node, as written in the landmark config.
 */
public class UiGeoLocation {

    @Expose
    private double latitude;
    @Expose
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
