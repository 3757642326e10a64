/*
 * Carries a route request and its result. The request side holds endpoints given as places and/or
 * raw coordinates, an optional waypoint, and options for accessibility, short-turn handling,
 * algorithm and request type. The step and segment lists start empty and have no setters. Whoever
 * computes the route fills them through the getters, which return the route's own list objects.
 */
package com.evmetia.sdk.map.model;

import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.map.enums.RouteAlgorithmType;
import com.evmetia.sdk.map.enums.RouteRequestType;

import java.util.ArrayList;
import java.util.List;

public class Route {

    /**
     * Start and destination can be set as a Place, a LocationCoordinate, or both. The class does
     * not link the two forms, so each pair is set and read on its own.
     */
    private Place start;
    private Place destination;
    private LocationCoordinate startLocation;
    private LocationCoordinate destinationLocation;
    /**
     * Option defaults are: no accessibility restriction, short turns ignored, the ORIGINAL
     * algorithm and a FASTEST request.
     */
    private boolean handicappedAccessibleMode = false;
    private List<RouteStep> stepList = new ArrayList<>();
    private List<RouteSegment> segmentList = new ArrayList<>();
    private Waypoint waypoint;
    private boolean ignoreShortTurns = true;
    private RouteAlgorithmType routeAlgorithmType = RouteAlgorithmType.ORIGINAL;
    private RouteRequestType routeRequestType = RouteRequestType.FASTEST;

    public Place getStart() {
        return start;
    }

    public void setStart(Place start) {
        this.start = start;
    }

    public Place getDestination() {
        return destination;
    }

    public void setDestination(Place destination) {
        this.destination = destination;
    }

    public boolean isHandicappedAccessibleMode() {
        return handicappedAccessibleMode;
    }

    public void setHandicappedAccessibleMode(boolean handicappedAccessibleMode) {
        this.handicappedAccessibleMode = handicappedAccessibleMode;
    }

    /**
     * Returns the route's own list, so adding to it or clearing it changes this route.
     */
    public List<RouteStep> getStepList() {
        return stepList;
    }

    public List<RouteSegment> getSegmentList() {
        return segmentList;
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

    public Waypoint getWaypoint() {
        return waypoint;
    }

    public void setWaypoint(Waypoint waypoint) {
        this.waypoint = waypoint;
    }

    public void setRouteRequestType(RouteRequestType routeRequestType) {
        this.routeRequestType = routeRequestType;
    }

    public RouteRequestType getRouteRequestType() {
        return routeRequestType;
    }

    public boolean doesIgnoreShortTurns() {
        return ignoreShortTurns;
    }

    public void setIgnoreShortTurns(boolean ignoreShortTurns) {
        this.ignoreShortTurns = ignoreShortTurns;
    }

    public RouteAlgorithmType getRouteAlgorithmType() {
        return routeAlgorithmType;
    }

    public void setRouteAlgorithmType(RouteAlgorithmType routeAlgorithmType) {
        this.routeAlgorithmType = routeAlgorithmType;
    }
}
