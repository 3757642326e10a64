/*
 * Describes one leg of a route: start and destination coordinates with their map IDs, a campus ID,
 * routing, positioning and modality types, the waypoints passed on the way, and a flag plus object
 * for a destination that is itself a waypoint. A new leg starts as inside-positioned, internally
 * routed and driving, outside any campus. Package-private fields let code in this package, such as
 * RouteEx.compact, read and write them directly.
 */
package com.evmetia.medinav3.routebuilder;

import com.evmetia.medinav3.App;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.map.model.Waypoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RouteLeg implements Serializable {
    //region Constants
    static final int TYPE_POSITIONING_INSIDE = 1;
    static final int TYPE_POSITIONING_GPS = 2;
    static final int TYPE_POSITIONING_NETWORK = 4;
    public static final int TYPE_POSITIONING_ANY = 255;

    public static final int TYPE_ROUTING_INTERNAL = 1;
    public static final int TYPE_ROUTING_EXTERNAL = 2;

    static final int OUTSIDE_BUILDING_ID = -1;
    /**
     * Sentinel for no campus; getVenue skips the lookup while campusId holds it.
     */
    public static final int OUTSIDE_CAMPUS_ID = -1;

    public static final String TYPE_MODALITY_DRIVE = "driving";
    public static final String TYPE_MODALITY_WALK = "walking";
    public static final String TYPE_MODALITY_TRANSIT = "transit";
    //endregion

    //region Properties
    LocationCoordinate startLocation;
    private String startMapId;
    LocationCoordinate destinationLocation;
    private String destinationMapId;
    private int campusId = OUTSIDE_CAMPUS_ID;
    private int routingType = TYPE_ROUTING_INTERNAL;
    private int positioningType = TYPE_POSITIONING_INSIDE;
    /**
     * Set by both setDestinationWaypoint overloads; RouteEx.compact reads it to decide whether to
     * merge this leg with the next.
     */
    boolean isDestinationWaypoint = false;
    Waypoint destinationWaypoint = null;
    private String modalityType = TYPE_MODALITY_DRIVE;
    List<Waypoint> waypointList = new ArrayList<>();
    //endregion

    //region Properties setters
    public RouteLeg setStart(LocationCoordinate location) {
        // Writes the same field as setStartLocation; this form returns the leg for chaining.
        startLocation = location;
        return this;
    }

    public LocationCoordinate getStart() {
        return startLocation;
    }

    void setStartMapId(String mapId) {
        this.startMapId = mapId;
    }

    public String getStartMapId() {
        return startMapId;
    }

    public RouteLeg setDestination(LocationCoordinate location) {
        destinationLocation = location;
        return this;
    }

    public LocationCoordinate getDestination() {
        return destinationLocation;
    }

    void setDestinationMapId(String mapId) {
        this.destinationMapId = mapId;
    }

    public String getDestinationMapId() {
        return destinationMapId;
    }

    RouteLeg setRoutingType(int routingType) {
        this.routingType = routingType;
        return this;
    }

    public int getRoutingType() {
        return routingType;
    }

    int getPositioningType() {
        return positioningType;
    }

    RouteLeg setPositioningType(int positioningType) {
        this.positioningType = positioningType;
        return this;
    }

    public String getModalityType() {
        return modalityType;
    }

    void setModalityType(String modalityType) {
        this.modalityType = modalityType;
    }

    public int getCampusId() {
        return campusId;
    }

    void setCampusId(int id) {
        campusId = id;
    }
    //endregion

    //region Methods
    public boolean isValid() {
        // A leg is valid only with both ends set and unequal, as judged by
        // LocationCoordinate.equalTo.
        if (startLocation == null) { return false; }
        if (destinationLocation == null) { return false; }
        if (startLocation.equalTo(destinationLocation)) { return false; }

        return true;
    }

    public Venue getVenue() {
        Venue venue = null;
        if (campusId != OUTSIDE_CAMPUS_ID) {
            // Builds a DAO for the currently selected map on every call and scans its venues by
            // ID. It returns null when the campus is the outside sentinel or no venue ID matches.
            MapDao dao = new MapDao(App.helper().getSelectedMapId());
            List<Venue> venues = dao.getVenues();
            for (Venue v : venues) {
                if (v.getID().intValue() == campusId) {
                    venue = v;
                    break;
                }
            }
        }

        return venue;
    }

    public LocationCoordinate getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(LocationCoordinate startLocation) {
        this.startLocation = startLocation;
    }

    public LocationCoordinate getDestinationLocation() {
        return destinationLocation;
    }

    public void setDestinationLocation(LocationCoordinate destinationLocation) {
        this.destinationLocation = destinationLocation;
    }

    public boolean isDestinationWaypoint() {
        return isDestinationWaypoint;
    }

    void setDestinationWaypoint(boolean destinationWaypoint) {
        isDestinationWaypoint = destinationWaypoint;
    }

    public Waypoint getDestinationWaypoint() {
        return destinationWaypoint;
    }

    public void setDestinationWaypoint(Waypoint destinationWaypoint) {
        // Unlike the boolean overload, this one also raises the flag, so storing a waypoint, even
        // null, marks the destination as one.
        isDestinationWaypoint = true;
        this.destinationWaypoint = destinationWaypoint;
    }

    public List<Waypoint> getWaypointList() {
        // Live list; RouteEx.compact appends merged destination waypoints to it.
        return waypointList;
    }

    void setWaypointList(List<Waypoint> waypointList) {
        // Swaps in the given list reference instead of copying its entries.
        this.waypointList = waypointList;
    }
    //endregion
}
