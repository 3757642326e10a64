/*
 * Serializable holder for one parking choice: the place, its floor, a building name and a display
 * label. The building name and label are the two texts that ParkingSelectionListAdapter shows.
 * Java serialization of an instance succeeds only if the Place and Floor it holds are themselves
 * serializable.
 */
package com.evmetia.medinav3.parking;

import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.Place;

import java.io.Serializable;

public class ParkingSelectionItem implements Serializable {

    private Place parkingPlace;

    private Floor floor;

    public Floor getFloor() {
        return floor;
    }

    public void setFloor(Floor floor) {
        this.floor = floor;
    }

    private String displayLabel;
    private String buildingName;

    ParkingSelectionItem() {
    }

    Place getParkingPlace() {
        return parkingPlace;
    }

    void setParkingPlace(Place parkingPlace) {
        this.parkingPlace = parkingPlace;
    }

    String getDisplayLabel() {
        return displayLabel;
    }

    void setDisplayLabel(String displayLabel) {
        this.displayLabel = displayLabel;
    }

    String getBuildingName() {
        return buildingName;
    }

    void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }
}
