package com.evmetia.sdk.core.utils;

import android.graphics.PointF;

import com.evmetia.sdk.core.model.LocationCoordinate;

public class MathHelper {

    static public final double LN2 = 0.6931471805599453;

    private MathHelper() {
    }

    public static double mod(double a, double N) {
        // Adding N before the second modulo makes the result non-negative: mod(-1, 360) is 359.
        return (a % N + N) % N;
    }

    /**
     * wrap(360, -360, 360) = -360
     * wrap(-361, -360, 360) = 359
     * wrap(361, -360, 360) = -359
     *
     * @return The number a plus or minus some integer multiple of N such that it lies within the range [bottom, top).
     */
    public static double wrap(double a, double bottom, double top) {
        if (a >= bottom && a < top)
            return a;
        else
            return mod(a - bottom, top - bottom) + bottom;
    }

    /**
     * Compute the heading that points from "from_coord" to "to_coord".
     *
     * @return A number in the range [-180, 180).
     */
    public static double computeHeading(LocationCoordinate from_coord, LocationCoordinate to_coord) {
        double from_lat = Math.toRadians(from_coord.getLatitude()); // latitude L1
        double from_lng = Math.toRadians(from_coord.getLongitude());
        double to_lat = Math.toRadians(to_coord.getLatitude()); // latitude L2
        double to_lng = Math.toRadians(to_coord.getLongitude());

        double d_lng = to_lng - from_lng;
        double x = Math.cos(to_lat) * Math.sin(d_lng);
        // Standard initial bearing formula; atan2 gives the angle clockwise from north.
        double y = Math.cos(from_lat) * Math.sin(to_lat) - Math.sin(from_lat) * Math.cos(to_lat) * Math.cos(d_lng);

        double h = Math.toDegrees(Math.atan2(x, y));
        return wrap(h, -180.0d, 180.0d);
    }

    /**
     * Round value at nth decimal point
     */
    public static double roundDec(double val, int n) {
        double a = Math.pow(10, n);
        // The cast to long truncates toward zero, so roundDec(1.239, 2) is 1.23, not 1.24.
        double b = (long) (val * a);
        return b / a;
    }

    public static double latRad(double y) {
        // The log term is clamped to ±π before halving, so latitudes near the poles give at most
        // ±π/2.
        return Math.max(Math.min(Math.log((1 + Math.sin(y * Math.PI / 180)) / (1 - Math.sin(y * Math.PI / 180))) / 2, Math.PI), -Math.PI) / 2;
    }

    /**
     * convert meter to feet
     */
    public static double metersToFeet(double meter) {
        return metersToFeet(meter, 0D);
    }

    /**
     * convert meter to feet
     *
     * @param floor step the feet value is rounded to (0 for no rounding)
     */
    public static double metersToFeet(double meter, double floor) {
        double result = meter * 3.28084;
        // Rounds half up to the nearest multiple of floor, e.g. 10 m is 32.8084 ft, and with floor
        // 5 that gives 35.
        return (floor != 0D) ? Math.floor((result / floor) + 0.5d) * floor : result;
    }

    /**
     * convert feet to meter
     *
     * @param ceil step the meter value is rounded to (0 for no rounding)
     */
    public static double feetToMeters(double feet, double ceil) {
        double result = feet / 3.28084;
        return (ceil != 0D) ? Math.floor((result / ceil) + 0.5d) * ceil : result;
    }

    public static PointF getClosestPoint(final PointF start, final PointF end, final PointF point, boolean segment) {

        float k;
        final float startDistanceX = point.x - start.x;
        final float startDistanceY = point.y - start.y;
        final float endToStartX = end.x - start.x;
        final float endToStartY = end.y - start.y;

        // k is the projection of point onto the line as a fraction of start to end; equal start
        // and end divide by zero.
        k = (startDistanceX * endToStartX + startDistanceY * endToStartY) / (endToStartX * endToStartX + endToStartY * endToStartY);

        if (segment) {
            // For a segment, k is clamped so the result stays between start and end.
            if (k < 0) k = 0;
            else if (k > 1) k = 1;
        }

        PointF result = new PointF();
        result.x = start.x + k * endToStartX;
        result.y = start.y + k * endToStartY;

        return result;
    }
}
