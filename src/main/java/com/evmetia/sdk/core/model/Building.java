package com.evmetia.sdk.core.model;

import java.util.List;

/**
 * Model definition of a building of a venue
 */
public class Building {
    // ID of the building
    private Integer id;
    // Identifier of the building's parent venue
    private Integer venueId;
    // User-readable name of the building
    private String name;
    // Identifier for the building in the map ("outside" for the outdoor area)
    private String mapId;
    // JSon string with additional configuration data
    private String config;

    public Building() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getVenueId() {
        return venueId;
    }

    public void setVenueId(Integer venueId) {
        this.venueId = venueId;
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

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    /**
     * Geofence of the building, read from its config like the venue's.
     */
    public List<LocationCoordinate> getGeofence() {
        return Venue.parseGeofence(getConfig());
    }

    @Override
    public String toString() {
        return name;
    }
}
