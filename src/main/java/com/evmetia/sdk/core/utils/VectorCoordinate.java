/*
 * Holds a 2D displacement between two LocationCoordinates, with x from longitude or X and y from
 * latitude or Y. From such vectors it derives the unsigned angle between two of them and the
 * direction of one. The private magnitude and dot product helpers feed getAngleBetweenVectors.
 */
package com.evmetia.sdk.core.utils;

import com.evmetia.sdk.core.model.LocationCoordinate;

public class VectorCoordinate {

    private double x;
    private double y;


    /**
     * findVectorCoordinate(LocationCoordinate firstPoint, LocationCoordinate secondPoint) = {(x2-x1),(y2-y1))}
     */
    public VectorCoordinate(LocationCoordinate firstPoint, LocationCoordinate lastPoint) {
        // Each part is last minus first, so the vector points toward lastPoint.
        this.x = lastPoint.getLongitudeOrX() - firstPoint.getLongitudeOrX();
        this.y = lastPoint.getLatitudeOrY() - firstPoint.getLatitudeOrY();
    }

    /**
     * getVectorMagnitude(VectorCoordinate vectorCoordinate) = {SquareRoot(pow(x,2) + pow(y,2))}
     */
    private static double getMagnitude(VectorCoordinate vectorCoordinate) {
        return Math.sqrt(Math.pow(vectorCoordinate.x, 2) + Math.pow(vectorCoordinate.y, 2));
    }

    /**
     * getVectorProductCoordinate(VectorCoordinate firstVector, VectorCoordinate lastVector) = {Vector1*Vector2 = x1*x2 +y1*y2}
     */
    private static double getProduct(VectorCoordinate firstVector, VectorCoordinate lastVector) {
        return (firstVector.x * lastVector.x) + (firstVector.y * lastVector.y);
    }

    /**
     * findAngleBetweenVectorCoordinates(VectorCoordinate firstVector, VectorCoordinate lastVector) = {cos(angle) = Vector1 * Vector2 / Magnitude1 * Magnitude2}
     */
    public static double getAngleBetweenVectors(VectorCoordinate firstVector, VectorCoordinate lastVector) {
        // A zero-length vector makes the divisor zero and the result NaN.
        double cosA = getProduct(firstVector, lastVector) / (getMagnitude(firstVector) * getMagnitude(lastVector));
        // acos gives 0 to 180 degrees, so this is the unsigned angle; perpendicular vectors give
        // 90.
        double angle = Math.toDegrees(Math.acos(cosA));
        return angle < 0 ? angle + 360 : angle;
    }

    /**
     * Get the direction, in degrees, of the vector
     */
    public static double getDirection(VectorCoordinate vector) {
        // atan2 takes x first, so the angle is measured from +y toward +x: (0,1) gives 0, (1,0)
        // gives 90 and (-1,0) gives -90, which the next line turns into 270.
        double direction = Math.toDegrees(Math.atan2(vector.x, vector.y));
        return (direction < 0) ? direction + 360 : direction;
    }
}
