package com.evmetia.sdk.core.utils;

import android.util.Log;

import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.model.LocationCoordinate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoHelper {
    private GeoHelper() {
    }

    /**
     * Calculates distance in meters using latitude and longitude
     */
    public static double calcDistanceLatLng(final double lat1, final double lng1, final double lat2, final double lng2) {
        // Spherical law of cosines gives the central angle; in degrees, times 69.09 statute miles
        // per degree, times 1609.344 meters per mile. One degree of arc is about 111,188 m.
        return Math.toDegrees(Math.acos(Math.max(-1d, Math.min(1d, Math.sin(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2)) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lng1 - lng2)))))) * 69.09d * 1609.344d;
    }

    /**
     * Calculates flat distance using x and y (generic coordinates)
     */
    public static double calcDistanceM(final double y1, final double x1, final double y2, final double x2) {
        final double dy = (y1 - y2);
        final double dx = (x1 - x2);
        return Math.sqrt(dy * dy + dx * dx);
    }

    /**
     * Calculates distance between two LocationCoordinates (geographic or generic)
     *
     * @return distance in meter
     */
    public static double calcDistance(LocationCoordinate from, LocationCoordinate to) {
        // -1 is returned when the two coordinates use different reference systems, so callers can
        // tell a mismatch from a real distance.
        double distanceM = -1d;
        if (from.isUsingGeoCoordinates() && to.isUsingGeoCoordinates()) {
            distanceM = calcDistanceLatLng(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
        } else if (!from.isUsingGeoCoordinates() && !to.isUsingGeoCoordinates()) {
            distanceM = calcDistanceM(from.getY(), from.getX(), to.getY(), to.getX());
        } else {
            Log.e(CoreKit.TAG, "You have to pass LocationCoordinates that match reference system (both geo or both scene");
        }
        return distanceM;
    }

    /**
     * Determines if a point is inside of polygon/area with a ray casting algorithm
     *
     * @param area list of coordinates describing the area border
     * @return True if point is inside given bounds
     */
    public static boolean isLocationInsideArea(double latitude, double longitude, List<LocationCoordinate> area) {
        boolean inArea = false;
        if (area != null && area.size() >= 3) {
            LocationCoordinate location = new LocationCoordinate(latitude, longitude);
            int intersections = 0;
            for (int i = 0; i < area.size(); i++) {
                // The last vertex pairs with the first, so the ring is closed without repeating
                // the first point in the list.
                final int j = (i + 1 >= area.size()) ? 0 : i + 1;
                if (doesRayCrossesSegment(location, area.get(i), area.get(j))) {
                    intersections += 1;
                }
            }
            // An odd number of crossings means the point is inside; fewer than three vertices or a
            // null list always gives false.
            inArea = (intersections % 2 == 1);
        }
        return inArea;
    }

    /**
     * Determines if a point is inside of polygon/area with a ray casting algorithm
     *
     * @param areas list of areas (list of coordinates describing the area border)
     * @return True if point is inside given bounds
     */
    public static boolean isLocationInsideAreaList(final double latitude, final double longitude, final List<List<LocationCoordinate>> areas) {
        if (areas != null && !areas.isEmpty()) {

            // checks for at least one area with enough coordinates
            boolean areasValid = false;
            for (int i = 0; i < areas.size(); i++) {
                if (areas.get(i) != null && areas.get(i).size() >= 3) {
                    areasValid = true;
                    break;
                }
            }

            // If no area has three or more coordinates, the point is never inside any of them.
            if (!areasValid) return false;

            // perform test
            boolean inArea = false;
            // True as soon as any single area contains the point; the areas are not combined.
            for (List<LocationCoordinate> area : areas) {
                inArea = isLocationInsideArea(latitude, longitude, area);
                if (inArea) {
                    break;
                }
            }
            return inArea;
        }
        return false;
    }

    /**
     * Implementation of a ray casting algorithm
     *
     * @param s1 side of a polygon
     * @param s2 side of a polygon
     * @return true if ray crosses the side of a polygon
     */
    private static boolean doesRayCrossesSegment(final LocationCoordinate l, final LocationCoordinate s1, final LocationCoordinate s2) {

        double px = l.getLongitudeOrX();
        double py = l.getLatitudeOrY();
        double ax = s1.getLongitudeOrX();
        double ay = s1.getLatitudeOrY();
        double bx = s2.getLongitudeOrX();
        double by = s2.getLatitudeOrY();

        // The edge is ordered so that a is the lower end, which the range test below relies on.
        if (ay > by) {
            ax = s2.getLongitudeOrX();
            ay = s2.getLatitudeOrY();
            bx = s1.getLongitudeOrX();
            by = s1.getLatitudeOrY();
        }

        // Nudging the point off a vertex height stops a ray through a shared vertex from being
        // counted on both adjacent edges.
        if (py == ay || py == by) py += 0.000001;
        if (py < ay || py > by) return false;
        if (px > Math.max(ax, bx)) return false;
        // The point lies left of the whole edge, so a ray cast to the right must cross it.
        if (px < Math.min(ax, bx)) return true;

        // Compares the edge slope with the slope from a to the point; a vertical edge or point
        // gets infinity so the comparison still holds.
        double red = (ax != bx) ? ((by - ay) / (bx - ax)) : Double.POSITIVE_INFINITY;
        double blue = (ax != px) ? ((py - ay) / (px - ax)) : Double.POSITIVE_INFINITY;

        return (blue >= red);
    }


    public static List<LocationCoordinate> parseJSONGeofence(JSONArray jsonArray) {
        List<LocationCoordinate> geofence = new ArrayList<>();
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    if (obj != null) {
                        // Entries missing either latitude or longitude are skipped rather than
                        // added as NaN.
                        double lat = obj.optDouble("latitude", Double.NaN);
                        double lng = obj.optDouble("longitude", Double.NaN);
                        if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
                            geofence.add(new LocationCoordinate(lat, lng));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return geofence;
    }

}
