/*
 * Holds one place within a venue as a mutable, serializable bean: identifiers, floor, name,
 * address, two coordinates, free-form tags, an inside flag and a raw JSON config string. Most
 * accessors below the plain getters read that config string. They parse it afresh on each call and
 * look inside its top-level "config" object, so results always follow the latest setConfig value.
 * getConfigString and getConfigObject are the shared lookup paths, getGeoFence builds a coordinate
 * list from the same text, and equalTo compares places by venue and map ID only.
 */
package com.evmetia.sdk.core.model;

import android.text.TextUtils;
import android.util.Log;

import com.evmetia.sdk.core.utils.GeoHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Place implements Serializable {

    protected Integer id;
    protected String mapId;
    protected Integer locationType;
    protected String floorId;
    protected String name;
    protected String address;
    /**
     * location and geoLocation are kept separately; toString prints only geoLocation.
     */
    protected LocationCoordinate location;
    protected LocationCoordinate geoLocation;
    protected Integer venueId;
    protected String tags;
    /**
     * Raw JSON text expected to hold a top-level "config" object; it is parsed on demand by the
     * config accessors and never cached.
     */
    protected String config;
    /**
     * Plain flag set by callers; nothing in this class computes it.
     */
    protected boolean inside;


    public Place() {
    }

    /**
     * Leaves config null and inside false; set them afterwards with setConfig and setInside.
     */
    public Place(Integer id, String mapId, Integer locationType, String floorId, String name, String address, LocationCoordinate location, LocationCoordinate geoLocation, Integer venueId, String tags) {
        this.id = id;
        this.mapId = mapId;
        this.locationType = locationType;
        this.floorId = floorId;
        this.name = name;
        this.address = address;
        this.location = location;
        this.geoLocation = geoLocation;
        this.venueId = venueId;
        this.tags = tags;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMapID() {
        return mapId;
    }

    public void setMapID(String mapId) {
        this.mapId = mapId;
    }

    public Integer getLocationType() {
        return locationType;
    }

    public void setLocationType(Integer locationType) {
        this.locationType = locationType;
    }

    public String getFloorID() {
        return floorId;
    }

    public void setFloorID(String floorId) {
        this.floorId = floorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTags() {
        return tags;
    }

    public LocationCoordinate getLocation() {
        return location;
    }

    public LocationCoordinate getGeoLocation() {
        return geoLocation;
    }


    public void setLocation(LocationCoordinate location) {
        this.location = location;
    }

    public void setGeoLocation(LocationCoordinate geoLocation) {
        this.geoLocation = geoLocation;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        // Prints name, map ID, floor ID and geoLocation (not location); null fields appear as
        // "null" through %s.
        return String.format(Locale.getDefault(), "%s (%s), floor ID: %s, location: %s", getName(), getMapID(),getFloorID(), getGeoLocation());
    }

    public Integer getVenueID() {
        return venueId;
    }

    public void setVenueID(Integer venueId) {
        this.venueId = venueId;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    /**
     * Reads the same "image_url" key as getConfigImageURL, so both always return the same value.
     */
    public String getImageUrl() {
        return getConfigString("image_url");
    }

    public String getCustomYhaMessage() {
        return getConfigString("custom_yha_message");
    }

    /**
     * Two places count as equal when venue IDs match (two nulls are equal) and map IDs match
     * ignoring case (two nulls are equal too); every other field is ignored. Example: venue 5 with
     * map "A1" equals venue 5 with map "a1", but not venue 6 with map "A1".
     */
    public boolean equalTo(Place otherPlace) {
        if (otherPlace == null) return false;
        if (!Objects.equals(getVenueID(), otherPlace.getVenueID())) return false;
        if (this.getMapID() == null ? otherPlace.getMapID() != null : !this.getMapID().equalsIgnoreCase(otherPlace.getMapID())) return false;
        return true;
    }

    /**
     * Returns an empty list, never null, when config is empty, lacks a "config" object or fails to
     * parse.
     */
    public List<LocationCoordinate> getGeoFence() {
        List<LocationCoordinate> coordinates = new ArrayList<LocationCoordinate>();
        if (!TextUtils.isEmpty(getConfig())){
            try {
                // Strips every backslash before parsing, so config text holding escaped quotes
                // still parses as JSON; getConfigString and getConfigObject parse the text
                // unchanged.
                JSONObject config = new JSONObject(getConfig().replace("\\","")).optJSONObject("config");
                if (config != null) {
                    // Locations directly under config take precedence over the geofence fallback
                    // below.
                    JSONArray locationArray = config.optJSONArray("locations");
                    // Fall back to locations nested under "geofence"
                    if (locationArray == null) {
                        JSONObject geofenceObj = config.optJSONObject("geofence");
                        if (geofenceObj != null) locationArray = geofenceObj.optJSONArray("locations");
                    }

                    // locationArray can still be null here when neither key exists; it is handed
                    // to the parser as is.
                    List<LocationCoordinate> geoFence = GeoHelper.parseJSONGeofence(locationArray);
                    coordinates.addAll(geoFence);
                }
            } catch (JSONException e) {
                // Malformed JSON is logged and the empty list built above is returned.
                Log.e("Place", "getGeoFence: invalid geofence JSON data", e);
            }
        }
        return coordinates;
    }

    public boolean isInside() {
        return inside;
    }

    public void setInside(boolean inside) {
        this.inside = inside;
    }

    public String getPreferredParkingMapId() {
        return getConfigString("preferred_parking");
    }

    public String getWaypointRegistrationButtonText() { return getConfigString("waypoint_take_me_to_registration_button"); }

    public String getWaypointAlreadyRegisteredButtonText() { return getConfigString("waypoint_already_registered_button"); }

    public String getParkingMessage() { return getConfigString("parking_message"); }

    public String getPreferredEntrance() { return getConfigString("preferred_entrance"); }

    /**
     * Returns null when config is empty, unparsable or has no "config" object. When that object
     * exists but lacks configKey, org.json's optString yields an empty string instead, so callers
     * must handle both. Example: {"config":{"url":"x"}} gives "x" for "url" and "" for
     * "phone_number".
     */
    private String getConfigString(String configKey) {
        String result = null;
        if (!TextUtils.isEmpty(getConfig())){
            try {
                JSONObject configObj = new JSONObject(getConfig()).optJSONObject("config");
                if (configObj != null)
                    result = configObj.optString(configKey);
            } catch (JSONException e) {
                Log.e("Place", "getGeoFence: invalid " + configKey + " JSON data", e);
            }
        }
        return result;
    }

    /**
     * Same lookup as getConfigString, but returns the nested object under configKey, or null when
     * it is missing, is not an object, or the config cannot be parsed.
     */
    public JSONObject getConfigObject(String configKey) {
        JSONObject result = null;
        if (!TextUtils.isEmpty(getConfig())){
            try {
                JSONObject configObj = new JSONObject(getConfig()).optJSONObject("config");
                if (configObj != null)
                    result = configObj.optJSONObject(configKey);
            } catch (JSONException e) {
                Log.e("Place", "getGeoFence: invalid " + configKey + " JSON data", e);
            }
        }
        return result;
    }

    public String getConfigDescription() {
        return getConfigString("description");
    }

    public String getConfigURL() {
        return getConfigString("url");
    }

    public String getConfigPhoneNumber() {
        return getConfigString("phone_number");
    }

    public String getConfigImageURL() { return getConfigString("image_url"); }

    public String getConfigUrlTitle() {
        return getConfigString("url_title");
    }

    public String getConfigPavilion() {
        return getConfigString("pavilion");
    }
}
