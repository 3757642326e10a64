package com.evmetia.sdk.map.utils;

import com.evmetia.sdk.core.model.LocationCoordinate;

/**
 * One step of an outdoor directions leg: its instruction (HTML), distance and duration texts and
 * its start and end locations.
 */
public class Step {
    private String htmlInstruction;
    private String distance;
    private String duration;
    private LocationCoordinate startLocation;
    private LocationCoordinate endLocation;

    public Step(String htmlInstruction, String distance, String duration,
                LocationCoordinate startLocation, LocationCoordinate endLocation) {
        this.htmlInstruction = htmlInstruction;
        this.distance = distance;
        this.duration = duration;
        this.startLocation = startLocation;
        this.endLocation = endLocation;
    }

    public String getHtmlInstruction() {
        return htmlInstruction;
    }

    public String getDistance() {
        return distance;
    }

    public String getDuration() {
        return duration;
    }

    public LocationCoordinate getStartLocation() {
        return startLocation;
    }

    public LocationCoordinate getEndLocation() {
        return endLocation;
    }
}
