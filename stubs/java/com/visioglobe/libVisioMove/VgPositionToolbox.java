// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgPositionToolbox {
    /** Scene and geo-referenced coordinates are both longitude/latitude degrees here. */
    static final VgSRSConstRefPtr SCENE_SRS = new VgSRSConstRefPtr(false);
    static final VgSRSConstRefPtr GEO_SRS = new VgSRSConstRefPtr(true);
    private static final double METERS_PER_DEGREE = 111320.0;

    public VgSRSConstRefPtr getSceneSRS() {
        return SCENE_SRS;
    }

    public VgSRSConstRefPtr getGeoReferencedSRS() {
        return GEO_SRS;
    }

    public void convert(VgPosition position, VgSRSConstRefPtr srs) {
        position.setMSRS(srs);
    }

    /** Distance in meters between two positions. */
    public double computeDistance(VgPosition a, VgPosition b) {
        return distance(a, b);
    }

    static double distance(VgPosition a, VgPosition b) {
        double dx = (b.getMXOrLongitude() - a.getMXOrLongitude()) * METERS_PER_DEGREE
                * Math.cos(Math.toRadians(0.5 * (a.getMYOrLatitude() + b.getMYOrLatitude())));
        double dy = (b.getMYOrLatitude() - a.getMYOrLatitude()) * METERS_PER_DEGREE;
        return Math.sqrt(dx * dx + dy * dy);
    }

    static double heading(VgPosition from, VgPosition to) {
        double dx = (to.getMXOrLongitude() - from.getMXOrLongitude())
                * Math.cos(Math.toRadians(0.5 * (from.getMYOrLatitude() + to.getMYOrLatitude())));
        double dy = to.getMYOrLatitude() - from.getMYOrLatitude();
        return Math.toDegrees(Math.atan2(dx, dy));
    }

    /** Angle in degrees from the reference-to-north direction to the reference-to-target one. */
    public double computeHeadingAngle(VgPosition reference, VgPosition north, VgPosition target) {
        return heading(reference, target) - heading(reference, north);
    }

    /** The position reached by moving the given distance (meters) along a heading and pitch. */
    public VgPosition offsetPosition(VgPosition position, double heading, double pitch, double distance) {
        double horizontal = distance * Math.cos(Math.toRadians(pitch));
        double lat = position.getMYOrLatitude() + horizontal * Math.cos(Math.toRadians(heading)) / METERS_PER_DEGREE;
        double lon = position.getMXOrLongitude() + horizontal * Math.sin(Math.toRadians(heading))
                / (METERS_PER_DEGREE * Math.cos(Math.toRadians(position.getMYOrLatitude())));
        return new VgPosition(lon, lat, position.getMZOrAltitude() + distance * Math.sin(Math.toRadians(pitch)),
                position.getMSRS());
    }
}
