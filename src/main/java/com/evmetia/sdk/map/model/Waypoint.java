/*
 * Marks a stop along a route, identified by a raw coordinate or by a place. It has optional start
 * and arrival messages and a flag for registration waypoints. The place constructor copies the
 * place's geo location into location at construction. Later setPlace or setLocation calls change
 * only one of the two fields and never update the other.
 */
package com.evmetia.sdk.map.model;

import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;

import java.io.Serializable;

public class Waypoint implements Serializable {

    private Place place;
    private LocationCoordinate location;
    private String startMessage;
    private String arrivalMessage;
    private boolean isRegistrationWaypoint = false;

    public Waypoint(LocationCoordinate location) {
        this.location = location;
    }

    /**
     * place must not be null, because its geo location is read immediately.
     */
    public Waypoint(Place place) {
        this.place = place;
        this.location = place.getGeoLocation();
    }

    public Place getPlace() {
        return place;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public LocationCoordinate getLocation() {
        return location;
    }

    public void setLocation(LocationCoordinate location) {
        this.location = location;
    }

    public String getStartMessage() {
        return startMessage;
    }

    public void setStartMessage(String startMessage) {
        this.startMessage = startMessage;
    }

    public String getArrivalMessage() {
        return arrivalMessage;
    }

    public void setArrivalMessage(String arrivalMessage) {
        this.arrivalMessage = arrivalMessage;
    }

    public boolean isRegistrationWaypoint() {
        return isRegistrationWaypoint;
    }

    public void setRegistrationWaypoint(boolean registrationWaypoint) {
        isRegistrationWaypoint = registrationWaypoint;
    }

    /**
     * For a coordinate waypoint this shows only the location, and with a place it adds the place's
     * map id. location must be non-null in both cases.
     */
    @Override
    public String toString() {
        if (place == null)
            return location.toString();
        else
            return "place: " + place.getMapID() + ", location: " + location.toString();
    }

}
