/*
 * Holds map defaults read with org.json: a default floor map id and one camera viewpoint per floor
 * id. parse fills both fields from a JSONObject and turns each floorViews entry into a
 * CameraViewpoint, whose latitude, longitude and altitude become a LocationCoordinate. Parse
 * errors are logged rather than thrown, so callers get whatever was filled before the failure.
 */
package com.evmetia.medinav3.ui.config;

import android.util.Log;

import com.evmetia.sdk.core.model.LocationCoordinate;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiConfigMap {
    private String defaultFloorMapId;
    private HashMap<String, CameraViewpoint> defaultFloorViews;

    public String getDefaultFloorMapId() {
        return defaultFloorMapId;
    }

    public void setDefaultFloorMapId(String defaultFloorMapId) {
        this.defaultFloorMapId = defaultFloorMapId;
    }

    public HashMap<String, CameraViewpoint> getDefaultFloorViews() {
        return defaultFloorViews;
    }

    public void setDefaultFloorViews(HashMap<String, CameraViewpoint> defaultFloorViews) {
        this.defaultFloorViews = defaultFloorViews;
    }

    /**
     * Order matters on failure: defaultFloorMapId is set and the map replaced before floorViews is
     * read. A missing or bad floorViews therefore leaves the new id with an empty or partly filled
     * map. If defaultFloorMapId itself is missing, both fields keep their earlier values.
     */
    public void parse(JSONObject json) {
        try {
            this.defaultFloorMapId = json.getString("defaultFloorMapId");
            this.defaultFloorViews = new HashMap<>();

            JSONArray floorViews = json.getJSONArray("floorViews");

            for (int i = 0; i < floorViews.length(); i++) {
                JSONObject floorView = floorViews.getJSONObject(i);

                CameraViewpoint viewpoint = new CameraViewpoint(
                        floorView.getDouble("latitude"),
                        floorView.getDouble("longitude"),
                        floorView.getDouble("altitude"),
                        floorView.getDouble("pitch"),
                        floorView.getDouble("heading")
                );

                // A repeated floorId overwrites the earlier viewpoint, so the last entry in the
                // array wins.
                this.defaultFloorViews.put(floorView.getString("floorId"), viewpoint);
            }
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), "Failed to parse JSON data", e);
        }
    }

    /**
     * Camera pose for one floor: a position plus pitch and heading, with the doubles copied
     * unchanged from the JSON.
     */
    public static class CameraViewpoint {
        private LocationCoordinate position;
        private double pitch;
        private double heading;

        public CameraViewpoint() {
        }

        public CameraViewpoint(double latitude, double longitude, double altitude, double pitch, double heading) {
            this.position = new LocationCoordinate(latitude, longitude, altitude, false);
            this.pitch = pitch;
            this.heading = heading;
        }

        public LocationCoordinate getPosition() {
            return position;
        }

        public void setPosition(LocationCoordinate position) {
            this.position = position;
        }

        public double getPitch() {
            return pitch;
        }

        public void setPitch(double pitch) {
            this.pitch = pitch;
        }

        public double getHeading() {
            return heading;
        }

        public void setHeading(double heading) {
            this.heading = heading;
        }
    }
}
