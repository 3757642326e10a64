package com.evmetia.sdk.core.model;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model definition of a map floor and all its various parameters
 *
 */
public class Floor {

    // ID of the floor
    private Integer id;

    // Identifier of the floor's parent building
    private Integer buildingId;

    // User-readable name of the floor (eg 'First Floor', 'Ground Floor', 'Floor 2', 'Basement')
    private String name;

    // Identifier for the facility map asset
    private String mapId;

    // float altitude
    private Double altitude;

    // integer altitude order relative to other floors of the facility
    private Integer layerIndex;

    // true if the floor/map is an outside floor/map
    private Boolean outside;

    // User-readable abbreviation for this floor, used for display
    private String abbreviation;

    // JSon string with additional configuration data
    private String config;

    // Floor weight to sort them in order
    private String weight;

    public Floor() {

    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(Integer buildingId) {
        this.buildingId = buildingId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public Integer getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(Integer layerIndex) {
        this.layerIndex = layerIndex;
    }

    public Boolean isOutside() {
        return outside;
    }

    public void setOutside(Boolean outside) {
        this.outside = outside;
    }

    public StringBuilder toJsonString() {
        StringBuilder sb = new StringBuilder();
        sb.append('{');

        // The result is not strict JSON: strings are written without quotes, and nulls appear as
        // the word null.
        sb.append("\"id\": ").append(this.id).append(',');
        sb.append("\"buildingId\": ").append(this.buildingId).append(',');
        sb.append("\"name\": ").append(this.name).append(',');
        sb.append("\"mapId\": ").append(this.mapId).append(',');
        sb.append("\"abbreviation\": ").append(this.abbreviation).append(',');
        sb.append("\"weight\": ").append(this.weight).append(',');
        sb.append("\"altitude\": ").append(this.altitude).append(',');
        // A comma separates this field from isOutside in the output.
        sb.append("\"layerIndex\": ").append(this.layerIndex).append(',');
        sb.append("\"isOutside\": ").append(this.outside);

        sb.append('}');
        return sb;
    }

    @Override
    public String toString() {
        return toJsonString().toString();
    }

    /**
     * Simple function to access JSON inside the config for the floor. It is the duty of
     * the caller to know what keys to access
     *
     * @param fieldName Key for the field inside the config JSON data
     * @return String value of the field or null if nothing can be read
     */
    private String getConfigString(String fieldName) {
        // Empty or null config yields null; invalid JSON is logged and also yields null.
        if (!TextUtils.isEmpty(getConfig())) {
            try {
                JSONObject config = new JSONObject(getConfig());
                // optString returns an empty string rather than null for a missing key, so callers
                // check with TextUtils.isEmpty.
                return config.optString(fieldName);
            } catch (JSONException e) {
                Log.e("Floor", "getConfigString:  floor: " + name + " has invalid JSON value for field: " + fieldName, e);
            }
        }
        return null;
    }

    public String getDisplayLabel() {
        String retval = getName();
        String abbr = getConfigString("building_abbreviation");
        if (!TextUtils.isEmpty(abbr)) {
            // Example: name "Floor 2" with building_abbreviation "B" gives "B - Floor 2"; without
            // it the plain name is returned, which may be null.
            retval = abbr + " - " + retval;
        }
        return retval;
    }

    /**
     * Calculates the proper floor description that should be displayed in the floors dropdown.
     * Specifically we are looking at the config's "building_abbreviation" field in it's JSON to determine
     * the identifier.
     *
     * @param floor Floor object to describe
     * @return Human readable floor description
     */
    public String getFloorDisplayLabel(Floor floor) {

        // The argument is described instead of this, so the instance calling this method plays no
        // part.
        if (floor == null) {
            // Cannot retrieve description
            return "";
        }

        // Grab human name for the floor
        String floorLabel = floor.getName();

        // Grab floor's config, and ensure it's not empty
        String config = floor.getConfig();
        if (!TextUtils.isEmpty(config)) {
            try {
                // Grab possible abbreviation
                JSONObject sub = new JSONObject(config);
                String abbrev = sub.optString("building_abbreviation");

                // If there is a display name available, use it
                if (TextUtils.isEmpty(abbrev) == false) {
                    floorLabel = abbrev + " - " + floorLabel;
                }
            } catch (JSONException e) {
                // Invalid config JSON is only logged; the plain floor name is still returned.
                Log.e("Floor", "getConfigString:  floor: " + floor.name + " has invalid JSON value for field: building_abbreviation", e);
            }
        }

        // Return what we have calculated so far
        return floorLabel;
    }
}
