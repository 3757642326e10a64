/*
 * Gson-mapped node of a landmark's origin tree, holding its id, landmark, floor, geolocation,
 * directions, child nodes and parent link. Two fields are not exposed to Gson: a coordinate and a
 * user distance, both set after parsing. compareTo orders nodes by that distance, so callers must
 * set it before sorting.
 */
package com.evmetia.medinav3.ui.config.landmark;

import com.evmetia.sdk.core.model.LocationCoordinate;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UiNode implements Comparable<UiNode> {

    @Expose
    private String id;
    @Expose
    private String landmark;
    @Expose
    private String floor;
    @Expose
    private UiGeoLocation geoLocation;
    /**
     * Read from the JSON key childrenNodes. UiConfigLandmark.getNodeById searches these children
     * one level deep.
     */
    @Expose
    @SerializedName("childrenNodes")
    private List<UiNode> subOrigins;

    @Expose
    private List<UiDirection> directions;

    @Expose
    private boolean isSubNode;

    /**
     * Stored as the parent's id string, not as a reference to the parent node.
     */
    @Expose
    private String parentNode;

    @Expose
    private boolean isIntersection;

    private double distanceUserToNode;

    private LocationCoordinate geoCoordinate;

    public String getId() {
        return id;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getFloor() {
        return floor;
    }

    public List<UiDirection> getDirections() {
        return directions;
    }

    public List<UiNode> getSubOrigins() {
        return subOrigins;
    }

    public UiGeoLocation getGeoLocation() {
        return geoLocation;
    }

    public boolean isIntersection() {
        return isIntersection;
    }

    public boolean isSubNode() {
        return isSubNode;
    }

    public String getParentNode() {
        return parentNode;
    }

    public double getDistanceUserToNode() {
        return distanceUserToNode;
    }

    public void setDistanceUserToNode(double distanceUserToNode) {
        this.distanceUserToNode = distanceUserToNode;
    }

    public LocationCoordinate getGeoCoordinate() {
        return geoCoordinate;
    }

    public void setGeoCoordinate(LocationCoordinate geoCoordinate) {
        this.geoCoordinate = geoCoordinate;
    }

    @Override
    public int compareTo(UiNode geoNodeDistance) {
        return Double.compare(distanceUserToNode, geoNodeDistance.distanceUserToNode);
    }


}
