/*
 * Models one instruction step of a route, with its distances in meters and feet and the polyline
 * it covers. Setting the meter distance derives both the exact and the rounded feet values.
 * Setting the instruction keeps the text as given for the feet form and derives a meters form from
 * the current meter distance, so setDistanceInstruction must be called before setInstruction.
 * getCoordinates resamples the step's polyline at a fixed spacing, and the string helpers reshape
 * the instruction text for display.
 */
package com.evmetia.sdk.map.model;

import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.utils.MathHelper;
import com.evmetia.sdk.map.enums.FloorChangeType;
import com.evmetia.sdk.map.enums.ManeuverTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RouteStep implements Serializable {

    private int stepNumber;
    private String brief;
    private String instruction;
    private double duration;
    private String instructionFeet;
    private String instructionMeters;
    private double durationInstruction;
    private int distance;
    /**
     * A rounded-up feet value derived only in setDistanceInstruction. The separate distance field
     * is set on its own and is never converted.
     */
    private int distanceFeet;
    private double distanceInstruction;
    private double distanceInstructionFeet;
    private ManeuverTypeEnum maneuver;
    private List<LocationCoordinate> positionList;
    private List<LocationCoordinate> geoPositionList;
    private int layerIndex;
    private String floorName;
    private FloorChangeType floorChangeType;

    public int getStepNumber() {
        return stepNumber;
    }

    public void setStepNumber(int stepNumber) {
        this.stepNumber = stepNumber;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getInstruction() {
        return instruction;
    }

    /**
     * The text is stored unchanged as the feet form. The meters form uses distanceInstruction as
     * it stands now, and before setDistanceInstruction is called that is 0.0, not -1, so the first
     * number in the text becomes 0.
     */
    public void setInstruction(String instruction) {
        this.instruction = instruction;
        setInstructionFeet(instruction);
        this.instructionMeters = instructionToMeters(instruction, distanceInstruction);
    }

    public String getInstructionFeet() {
        return instructionFeet;
    }

    private void setInstructionFeet(String distanceInFeet) {
        this.instructionFeet = distanceInFeet;
    }

    public String getInstructionMeters() {
        return instructionMeters;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDistanceFeet() {
        return distanceFeet;
    }

    /**
     * Converts to feet, truncates, then moves to the next multiple of 5 strictly above. A
     * converted 32.8 becomes 32 and then 35, an exact 30 also becomes 35, and zero meters gives 5.
     */
    private void setDistanceFeet(double distanceInMeters) {
        double distanceFeet = MathHelper.metersToFeet(distanceInMeters);
        distanceFeet = (int) distanceFeet;
        double divider = distanceFeet/5;
        distanceFeet = (Math.floor(divider) + 1) * 5;
        this.distanceFeet = (int) distanceFeet;
    }

    public ManeuverTypeEnum getManeuver() {
        return maneuver;
    }

    public void setManeuver(ManeuverTypeEnum maneuver) {
        this.maneuver = maneuver;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public double getDistanceInstruction() {
        return distanceInstruction;
    }

    /**
     * The single entry point for the meter distance. It refreshes both feet fields but not
     * instructionMeters, which only setInstruction rebuilds.
     */
    public void setDistanceInstruction(double distanceInstruction) {
        this.distanceInstruction = distanceInstruction;
        setDistanceInstructionFeet(distanceInstruction);
        setDistanceFeet(distanceInstruction);
    }

    public double getDistanceInstructionFeet() {
        return distanceInstructionFeet;
    }

    private void setDistanceInstructionFeet(double distanceInMeters) {
        this.distanceInstructionFeet = MathHelper.metersToFeet(distanceInMeters, 0.0);
    }

    public double getDurationInstruction() {
        return durationInstruction;
    }

    public void setDurationInstruction(double durationInstruction) {
        this.durationInstruction = durationInstruction;
    }

    public List<LocationCoordinate> getPositionList() {
        return positionList;
    }

    public void setGeoPositionList(List<LocationCoordinate> geoPositionList) {
        this.geoPositionList = geoPositionList;
    }

    public List<LocationCoordinate> getGeoPositionList() {
        return geoPositionList;
    }

    public void setPositionList(List<LocationCoordinate> positionList) {
        this.positionList = positionList;
    }

    public FloorChangeType getFloorChangeType() {
        return floorChangeType;
    }

    public void setFloorChangeType(FloorChangeType floorChangeType) {
        this.floorChangeType = floorChangeType;
    }

    /**
     * Resamples positionList, stepping along each segment by distance / 1000 *
     * scaleBetweenRouteAndMap in coordinate units. That step must be positive, because a zero step
     * never advances. Example: a segment of length 1.0 with distance 250 and scale 1 (step 0.25)
     * emits A, the points at 0.25 and 0.5, and then B. Zero-length segments emit nothing, and
     * fewer than two positions give an empty list.
     */
    public List<LocationCoordinate> getCoordinates(double distance, double scaleBetweenRouteAndMap) {
        List<LocationCoordinate> route = new ArrayList<>();

        for (int i = 0; i < getPositionList().size()-1; i++) {
            LocationCoordinate pointA = getPositionList().get(i);
            LocationCoordinate pointB = getPositionList().get(i+1);

            double deltaX = pointA.getLongitude() - pointB.getLongitude();
            double deltaY = pointA.getLatitude() - pointB.getLatitude();
            double length = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

            double currentLength = 0;
            while (currentLength < length) {
                double nextLength = currentLength + distance / 1000.0 * scaleBetweenRouteAndMap;

                double distanceX;
                double distanceY;
                if (nextLength >= length) {
                    distanceX = pointB.getLongitude();
                    distanceY = pointB.getLatitude();
                    currentLength = length;
                } else {
                    // interpolate at the length reached before this step
                    double alpha = currentLength/length;
                    currentLength = nextLength;
                    distanceX = pointA.getLongitude() + (pointB.getLongitude() - pointA.getLongitude()) * alpha;
                    distanceY = pointA.getLatitude() + (pointB.getLatitude() - pointA.getLatitude()) * alpha;
                }

                // Copies pointA, so fields other than longitude and latitude, such as altitude,
                // come from the segment's start point even for the emitted end point.
                LocationCoordinate currentPosition = new LocationCoordinate(pointA);
                currentPosition.setLongitude(distanceX);
                currentPosition.setLatitude(distanceY);

                route.add(currentPosition);
            }
        }

        // Removes a point that lies within 0.001 of the previous kept point on both axes at the
        // same altitude. The index does not advance after a removal, so a run of close points
        // collapses to its first point. This also drops the repeated point where one segment ends
        // and the next begins, when their altitudes match.
        for (int i = 1; i < route.size();) {
            LocationCoordinate pointA = route.get(i-1);
            LocationCoordinate pointB = route.get(i);

            if (Math.abs(pointA.getLongitude() - pointB.getLongitude()) < 0.001
                    && Math.abs(pointA.getLatitude() - pointB.getLatitude()) < 0.001
                    && pointA.getAltitude() == pointB.getAltitude()) {
                route.remove(i);
            } else {
                i++;
            }
        }

        return route;
    }

    /**
     * Cuts from the last "for" before the first "feet" through "feet" and the character after it,
     * then joins the two remaining parts with one space. "Walk for 50 feet to the door" becomes
     * "Walk to the door". Text without "feet", or with no "for" before it, comes back unchanged.
     */
    public String getInstructionsWithoutFeet() {
        String instructions = getInstruction();
        int feetIndex = instructions.indexOf("feet");
        if (feetIndex == -1) return instructions;

        int forIndex = instructions.lastIndexOf("for", feetIndex);
        if (forIndex == -1) return instructions;

        String firstPart = instructions.substring(0, forIndex);
        String secondPart = instructions.substring(Math.min(feetIndex + 5, instructions.length()));

        return firstPart.trim() + " " + secondPart.trim();
    }

    /**
     * Keeps only what follows the first occurrence of toMarker, then capitalizes it and ends it
     * with a period. With marker "then", "Go left then turn right" gives "Turn right.". A null or
     * absent marker keeps the whole text, null instructions return null, and an empty result stays
     * empty.
     */
    public String getShortInstructions(String toMarker) {
        String instructions = getInstruction();
        if (instructions == null) return null;

        int index = toMarker == null ? -1 : instructions.indexOf(toMarker);
        if (index != -1) {
            instructions = instructions.substring(index + toMarker.length()).trim();
        }

        if (instructions.length() > 0) {
            instructions = Character.toUpperCase(instructions.charAt(0)) + instructions.substring(1);
            if (!instructions.endsWith(".")) {
                instructions = instructions + ".";
            }
        }

        return instructions;
    }

    /*
    * Parses the instruction string. If it contains a number and "feet", the first number is
    * replaced by the distance in whole meters: distanceInMeters when known, else the number
    * converted from feet when distanceInMeters is -1; every "feet" is replaced by "meters".
    * */
    public static String instructionToMeters(String instruction, double distanceInMeters) {
        // Only the first run of digits is replaced, and every "feet" becomes "meters". Without
        // digits, only the unit word changes. Example: "Walk 100 feet" with -1 becomes "Walk 30
        // meters", since 100 ft ≈ 30.48 m, kept as a whole number.
        String meterUnit = "meters";
        String feetUnit = "feet";

        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher matcher = pattern.matcher(instruction);
        // The digit run does not have to belong to the distance. In "Take exit 2 and walk 40 feet"
        // it is the 2 that gets replaced. In the -1 case, a digit run too long for an int makes
        // Integer.valueOf throw NumberFormatException.
        if (matcher.find() && instruction.contains(feetUnit)) {
            double distance;
            if (distanceInMeters == -1.0) {
                distance = MathHelper.feetToMeters(Integer.valueOf(matcher.group()), 0.0);
            } else {
                distance = distanceInMeters;
            }
            // Flooring keeps whole meters, so a given 12.9 becomes 12.
            distance = (int) Math.floor(distance);
            instruction = matcher.replaceFirst(String.valueOf((int)distance));
            instruction = instruction.replace(feetUnit, meterUnit);
        }else if (instruction.contains(feetUnit)) {
            instruction = instruction.replace(feetUnit, meterUnit);
        }

        return instruction;
    }
}
