/*
 * Gson-mapped landmark with its id, floor, geolocation, intersection flag and origin nodes. It
 * also has two fields that are not exposed to Gson, a coordinate and a distance from start, which
 * callers fill in through setters after parsing.
 */
package com.evmetia.medinav3.ui.config.landmark;

import com.evmetia.sdk.core.model.LocationCoordinate;
import com.google.gson.annotations.Expose;

import java.util.List;

public class UiLandmark {

    /**
     * Gson uses the field name isIntersection as the JSON key.
     */
    @Expose
    private boolean isIntersection;

    @Expose
    private String floor;

    @Expose
    private UiGeoLocation geoLocation;

    @Expose
    private List<UiNode> origins;

    @Expose
    private String id;

    private LocationCoordinate geoCoordinate;

    private double distanceFromStart;


    public String getId() {
        return id;
    }

    public String getFloor() {
        return floor;
    }

    public boolean isIntersection() {
        return isIntersection;
    }

    /**
     * Returns the same field as getGeoLocation.
     */
    public UiGeoLocation getUiGeoLocation() {
        return geoLocation;
    }

    public List<UiNode> getOrigins() {
        return origins;
    }

    public UiGeoLocation getGeoLocation() {
        return geoLocation;
    }

    public void setGeoLocation(UiGeoLocation geoLocation) {
        this.geoLocation = geoLocation;
    }

    public LocationCoordinate getGeoCoordinate() {
        return geoCoordinate;
    }

    public void setGeoCoordinate(LocationCoordinate geoCoordinate) {
        this.geoCoordinate = geoCoordinate;
    }

    public void setDistanceFromStart(double distanceFromStart) {
        this.distanceFromStart = distanceFromStart;
    }

    public double getDistanceFromStart() {
        return distanceFromStart;
    }
}
