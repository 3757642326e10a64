package com.evmetia.sdk.map.model;

/**
 * A part of a route on one floor (or a floor change), spanning a range of route instructions.
 */
public class RouteSegment {
    private int index;
    private int startInstructionIndex;
    private int endInstructionIndex;
    private String floorName;
    private int layerIndex;
    private boolean floorChange;
    private float totalTime;
    private float distance;
    private float duration;
    private String startPlace;
    private String endPlace;

    public RouteSegment() {
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getStartInstructionIndex() {
        return startInstructionIndex;
    }

    public void setStartInstructionIndex(int startInstructionIndex) {
        this.startInstructionIndex = startInstructionIndex;
    }

    public int getEndInstructionIndex() {
        return endInstructionIndex;
    }

    public void setEndInstructionIndex(int endInstructionIndex) {
        this.endInstructionIndex = endInstructionIndex;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    public boolean isFloorChange() {
        return floorChange;
    }

    public void setFloorChange(boolean floorChange) {
        this.floorChange = floorChange;
    }

    public float getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(float totalTime) {
        this.totalTime = totalTime;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public String getStartPlace() {
        return startPlace;
    }

    public void setStartPlace(String startPlace) {
        this.startPlace = startPlace;
    }

    public String getEndPlace() {
        return endPlace;
    }

    public void setEndPlace(String endPlace) {
        this.endPlace = endPlace;
    }
}
