package com.evmetia.sdk.core.model;

import android.text.TextUtils;
import android.util.Log;

import com.evmetia.sdk.core.utils.GeoHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Model definition of a venue (campus): a group of buildings sharing one map
 */
public class Venue {
    // ID of the venue
    private Integer id;
    // User-readable name of the venue
    private String name;
    // Identifier of the venue map
    private Integer mapId;
    // JSon string with additional configuration data (geofence, thresholds...)
    private String config;

    public Venue() {
    }

    public Integer getID() {
        return id;
    }

    public void setID(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getMapID() {
        return mapId;
    }

    public void setMapID(Integer mapId) {
        this.mapId = mapId;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    /**
     * Geofence of the venue, read from the "locations" array of its config (or of its "config" or
     * "geofence" object).
     *
     * @return list of coordinates, empty when the venue has none
     */
    public List<LocationCoordinate> getGeofence() {
        return parseGeofence(getConfig());
    }

    /**
     * Whether a location lies inside the venue's geofence; false when the venue has none.
     */
    public boolean isLocationInside(LocationCoordinate location) {
        List<LocationCoordinate> geofence = getGeofence();
        return location != null && !geofence.isEmpty()
                && GeoHelper.isLocationInsideArea(location.getLatitude(), location.getLongitude(), geofence);
    }

    static List<LocationCoordinate> parseGeofence(String configText) {
        List<LocationCoordinate> coordinates = new ArrayList<>();
        if (!TextUtils.isEmpty(configText)) {
            try {
                JSONObject config = new JSONObject(configText);
                if (config.optJSONObject("config") != null) {
                    config = config.optJSONObject("config");
                }
                JSONArray locationArray = config.optJSONArray("locations");
                if (locationArray == null && config.optJSONObject("geofence") != null) {
                    locationArray = config.optJSONObject("geofence").optJSONArray("locations");
                }
                coordinates.addAll(GeoHelper.parseJSONGeofence(locationArray));
            } catch (JSONException e) {
                Log.e("Venue", "getGeofence: invalid geofence JSON data", e);
            }
        }
        return coordinates;
    }

    @Override
    public String toString() {
        return name;
    }
}
