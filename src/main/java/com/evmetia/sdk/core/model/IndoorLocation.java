package com.evmetia.sdk.core.model;

import java.io.Serializable;

/**
 * A place of the indoor map: its map id, floor (layer) name and coordinate
 */
public class IndoorLocation implements Serializable {
    private String mapID;
    private String floorName;
    private LocationCoordinate coordinate;

    public IndoorLocation() {
    }

    public IndoorLocation(IndoorLocation copyFrom) {
        this.mapID = copyFrom.mapID;
        this.floorName = copyFrom.floorName;
        this.coordinate = copyFrom.coordinate != null ? new LocationCoordinate(copyFrom.coordinate) : null;
    }

    public String getMapID() {
        return mapID;
    }

    public void setMapID(String mapID) {
        this.mapID = mapID;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public LocationCoordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(LocationCoordinate coordinate) {
        this.coordinate = coordinate;
    }
}
