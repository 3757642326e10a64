/*
 * Per-floor settings filled from JSON by Gson through the snake_case names in the annotations: a
 * building abbreviation, a camera position and orientation, and a parking exclusion flag. The
 * camera getters turn a missing value into Double.NaN instead of null, so callers must test with
 * isNaN rather than a null check. toString prints the raw fields, so the same missing values
 * appear there as null.
 */
package com.evmetia.medinav3.data.config;

import com.google.gson.annotations.SerializedName;

public class FloorConfig {
    @SerializedName("building_abbreviation")
    private String abbreviation;

    @SerializedName("camera_altitude")
    private Double cameraAltitude;

    @SerializedName("camera_latitude")
    private Double cameraLatitude;

    @SerializedName("camera_longitude")
    private Double cameraLongitude;

    @SerializedName("camera_pitch")
    private Double cameraPitch;

    @SerializedName("camera_heading")
    private Double cameraHeading;

    /**
     * An int, so a missing key leaves it at 0.
     */
    @SerializedName("exclude_from_parking")
    private int excludeFromParking;

    public String getAbbreviation() {
        return abbreviation;
    }

    /**
     * Example: JSON without camera_altitude leaves the field null, and this returns NaN.
     */
    public Double getCameraAltitude() {
        return cameraAltitude != null ? cameraAltitude : Double.NaN;
    }

    public Double getCameraLatitude() {
        return cameraLatitude != null ? cameraLatitude : Double.NaN;
    }

    public Double getCameraLongitude() {
        return cameraLongitude != null ? cameraLongitude : Double.NaN;
    }

    public Double getCameraPitch() {
        return cameraPitch != null ? cameraPitch : Double.NaN;
    }

    public Double getCameraHeading() {
        return cameraHeading != null ? cameraHeading : Double.NaN;
    }

    public int getExcludeFromParking() {
        return excludeFromParking;
    }

    @Override
    public String toString() {
        return "FloorConfig{" +
                "abbreviation='" + abbreviation + '\'' +
                ", cameraAltitude=" + cameraAltitude +
                ", cameraLatitude=" + cameraLatitude +
                ", cameraLongitude=" + cameraLongitude +
                ", cameraPitch=" + cameraPitch +
                ", cameraHeading=" + cameraHeading +
                ", excludeFromParking=" + excludeFromParking +
                '}';
    }
}
