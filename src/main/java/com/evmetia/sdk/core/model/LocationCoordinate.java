/*
 * Holds a position that is either geo-referenced (latitude and longitude) or in a scene's own X/Y
 * frame, chosen by usingGeoCoordinates. Both systems share the same two fields. The named
 * accessors only log an error through Log.e when used in the wrong mode, and they still read or
 * write the value. Missing values are marked by NaN for the doubles and by -1 for the layer index,
 * and the has* methods test for these markers. getDetails gives a readable summary, and
 * toJsonString gives JSON-like text. equalTo compares positions at a precision that depends on the
 * coordinate system, and it refuses to compare across the two systems.
 */
package com.evmetia.sdk.core.model;

import android.os.Build;
import android.util.Log;

import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.utils.MathHelper;

import java.io.Serializable;
import java.util.Locale;

/**
 * Location class that is separated from standard Android libraries so any
 * location data can be stored/processed.
 */
public class LocationCoordinate implements Serializable {
    // Value for layer index that is UNDEFINED and considered NON-existing
    public static int UNDEFINED_LAYER_INDEX = -1;

    // Values and defaults
    private double latitudeOrY = Double.NaN;
    /**
     * NaN means "not set" for these doubles. hasLocation, hasAltitude, hasAccuracy, hasBearing,
     * hasPitch and getMems all depend on this, so a default of 0 would make unset values look
     * real.
     */
    private double longitudeOrX = Double.NaN;
    private double altitudeOrZ = Double.NaN;
    private double accuracy = Double.NaN;
    private double bearing = Double.NaN;
    private double pitch = Double.NaN;
    /**
     * Decides how the shared latitude/longitude fields are read. It changes the log checks in the
     * accessors, the labels in getDetails and toJsonString, the rules in hasLocation, and the
     * precision used by equalTo. Changing it does not convert the stored values.
     */
    private boolean usingGeoCoordinates = true;
    private String providerName = null;
    private long time = 0;
    private boolean testProvider = false;
    private boolean inside = false; // Used to determine whether the device is inside
    private boolean indoor = false; // Used to determine whether the device is indoor vs outdoor, only valid when inside
    /**
     * Starts at UNDEFINED_LAYER_INDEX, so hasLayerIndex reports false until a layer is set.
     */
    private int layerIndex = UNDEFINED_LAYER_INDEX;
    private String buildingId;
    private String floorId;

    public LocationCoordinate() {
    }

    public LocationCoordinate(double latitude, double longitude) {
        this.latitudeOrY = latitude;
        this.longitudeOrX = longitude;
    }

    public LocationCoordinate(double latitude, double longitude, double altitude) {
        this.latitudeOrY = latitude;
        this.longitudeOrX = longitude;
        this.altitudeOrZ = altitude;
    }

    public LocationCoordinate(double latitude, double longitude, double altitude, boolean usingGeo) {
        this.latitudeOrY = latitude;
        this.longitudeOrX = longitude;
        this.altitudeOrZ = altitude;
        this.usingGeoCoordinates = usingGeo;
    }

    /**
     * The indoor flag is copied along with the other fields.
     */
    public LocationCoordinate(LocationCoordinate location) {
        this.latitudeOrY = location.latitudeOrY;
        this.longitudeOrX = location.longitudeOrX;
        this.altitudeOrZ = location.altitudeOrZ;
        this.accuracy = location.accuracy;
        this.bearing = location.bearing;
        this.usingGeoCoordinates = location.usingGeoCoordinates;
        this.providerName = location.providerName;
        this.time = location.time;
        this.testProvider = location.testProvider;
        this.inside = location.inside;
        this.indoor = location.indoor;
        this.layerIndex = location.layerIndex;
        this.pitch = location.pitch;
        this.buildingId = location.buildingId;
        this.floorId = location.floorId;
    }

    public double getLatitude() {
        if (!this.usingGeoCoordinates)
            Log.e(CoreKit.TAG, "Call to getLatitude() while using scene coordinate system");
        return latitudeOrY;
    }

    public void setLatitude(double latitude) {
        if (!this.usingGeoCoordinates)
            Log.e(CoreKit.TAG, "Call to setLatitude() while using scene coordinate system");
        this.latitudeOrY = latitude;
    }

    public double getY() {
        if (this.usingGeoCoordinates)
            Log.e(CoreKit.TAG, "Call to getY() while using geo-referenced coordinate system");
        return latitudeOrY;
    }

    public void setY(double latitude) {
        if (this.usingGeoCoordinates)
            Log.e(CoreKit.TAG, "Call to setY() while using geo-referenced coordinate system");
        this.latitudeOrY = latitude;
    }

    public double getLatitudeOrY() {
        return latitudeOrY;
    }

    public double getLongitude() {
        if (!this.usingGeoCoordinates)
            Log.e(CoreKit.TAG, "Call to getLongitude() while using scene coordinate system");
        return longitudeOrX;
    }

    public void setLongitude(double longitude) {
        if (!this.usingGeoCoordinates)
            Log.e(CoreKit.TAG, "Call to setLongitude() while using scene coordinate system");
        this.longitudeOrX = longitude;
    }

    public double getX() {
        if (this.usingGeoCoordinates)
            Log.e(CoreKit.TAG, "Call to getX() while using geo-referenced coordinate system");
        return longitudeOrX;
    }

    public void setX(double longitude) {
        if (this.usingGeoCoordinates)
            Log.e(CoreKit.TAG, "Call to setX() while using geo-referenced coordinate system");
        this.longitudeOrX = longitude;
    }

    public double getLongitudeOrX() {
        return longitudeOrX;
    }

    public double getAltitude() {
        return altitudeOrZ;
    }

    public void setAltitude(double altitude) {
        this.altitudeOrZ = altitude;
    }

    public boolean hasLocation() {
        return hasLocation(false);
    }

    /**
     * In geo mode a point needs both values set. Unless noZeroCheck is true, both must also be
     * non-zero. For example, lat 0 and lng 10 gives false, but with noZeroCheck it gives true. In
     * scene mode only NaN is rejected, because 0 is a valid X or Y.
     */
    public boolean hasLocation(boolean noZeroCheck) {
        if (this.usingGeoCoordinates) {
            if (Double.isNaN(this.latitudeOrY) || Double.isNaN(this.longitudeOrX))
                return false;

            if (noZeroCheck)
                return true;

            return this.latitudeOrY != 0 && this.longitudeOrX != 0;
        } else {
            return !(Double.isNaN(this.latitudeOrY) || Double.isNaN(this.longitudeOrX));
        }
    }

    public boolean hasAltitude() {
        return !Double.isNaN(this.altitudeOrZ);
    }

    public boolean hasAccuracy() {
        return !Double.isNaN(this.accuracy);
    }

    public boolean hasPitch() {
        return !Double.isNaN(this.pitch);
    }

    public boolean hasBearing() {
        return !Double.isNaN(this.bearing);
    }

    public boolean hasLayerIndex() {
        return this.layerIndex != UNDEFINED_LAYER_INDEX;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String provider) {
        this.providerName = provider;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public double getBearing() {
        return bearing;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    public double getPitch() {
        return pitch;
    }

    public void setPitch(double pitch) {
        this.pitch = pitch;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isTestProvider() {
        return testProvider;
    }

    public void setTestProvider(boolean testProvider) {
        this.testProvider = testProvider;
    }

    public boolean isUsingGeoCoordinates() {
        return usingGeoCoordinates;
    }

    public void setUsingGeoCoordinates(boolean geo) {
        usingGeoCoordinates = geo;
    }

    public boolean isInside() {
        return inside;
    }

    public void setInside(boolean inside) {
        this.inside = inside;
    }

    public boolean isIndoor() {
        return indoor;
    }

    public void setIndoor(boolean indoor) {
        this.indoor = indoor;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    /**
     * Coordinates are printed with six decimals in the default locale. Altitude, accuracy, bearing
     * and layer index are added only when set. The INDOOR/OUTDOOR word appears only on API level O
     * or later and only when inside is true.
     */
    public String getDetails() {
        StringBuilder sb = new StringBuilder();
        sb.append("Provider ").append(getProviderName()).append(": ");

        sb.append(this.inside ? "INSIDE " : "OUTSIDE ");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (this.inside) {
                sb.append(this.indoor ? "INDOOR " : "OUTDOOR ");
            }
        }

        sb.append(isUsingGeoCoordinates() ? ", lng: " : ", X: ").append(String.format(Locale.getDefault(), "%.6f", this.longitudeOrX));
        sb.append(isUsingGeoCoordinates() ? ", lat: " : ", Y: ").append(String.format(Locale.getDefault(), "%.6f", this.latitudeOrY));
        if (this.hasAltitude())
            sb.append(String.format(Locale.getDefault(), ", alt: %.1f", this.getAltitude()));
        if (this.hasAccuracy())
            sb.append(String.format(Locale.getDefault(), ", accuracy: %.1f", this.getAccuracy()));

        if (this.hasBearing())
            sb.append(String.format(Locale.getDefault(), ", bearing: %.1f", this.getBearing()));

        if (this.hasLayerIndex())
            sb.append(String.format(Locale.getDefault(), ", layer index %d", this.getLayerIndex()));

        return sb.toString();
    }

    /**
     * The provider is added without quotes, and unset doubles are written as NaN, so the text is
     * not always parsed by strict JSON readers. Keys switch between lng/lat/alt and X/Y/Z
     * depending on the mode. The inside and geo flags are written as 1 or 0. The indoor flag
     * follows the same API-level and inside rule as getDetails.
     */
    public StringBuilder toJsonString() {
        StringBuilder sb = new StringBuilder();
        sb.append('{');

        sb.append("\"provider\":").append(this.providerName).append(',');
        sb.append(isUsingGeoCoordinates() ? "\"lng\":" : "\"X\":").append(this.longitudeOrX).append(',');
        sb.append(isUsingGeoCoordinates() ? "\"lat\":" : "\"Y\":").append(this.latitudeOrY).append(',');
        sb.append(isUsingGeoCoordinates() ? "\"alt\":" : "\"Z\":").append(this.altitudeOrZ).append(',');
        sb.append("\"layerIndex\":").append(this.layerIndex).append(',');
        sb.append("\"inside\":").append(this.inside ? "1" : "0").append(',');

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (this.inside) {
                sb.append("\"indoor\":").append(this.indoor ? "1" : "0").append(',');
            }
        }

        sb.append("\"acc\":").append(this.accuracy).append(',');
        sb.append("\"bear\":").append(this.bearing).append(',');
        sb.append("\"geo\":").append(this.usingGeoCoordinates ? "1" : "0");

        sb.append('}');
        return sb;
    }

    @Override
    public String toString() {
        return toJsonString().toString();
    }

    /**
     * Throws a NullPointerException if other is null, and a RuntimeException when the two objects
     * use different coordinate systems. The caller has to convert one of them first.
     */
    public boolean equalTo(LocationCoordinate other) {
        // Handle value compare
        if ((this.usingGeoCoordinates && !other.usingGeoCoordinates)
                || (!this.usingGeoCoordinates && other.usingGeoCoordinates)) {
            throw new RuntimeException("Comparing locations values that are using " +
                    "different coordinates system. Use map manager to convert.");
        } else {
            if (this.usingGeoCoordinates) {
                // Using "geo" coordinates
                long meThisX = (long) Math.floor(MathHelper.roundDec(this.longitudeOrX, 5) * 100000);
                long meThisY = (long) Math.floor(MathHelper.roundDec(this.latitudeOrY, 5) * 100000);
                long meThatX = (long) Math.floor(MathHelper.roundDec(other.longitudeOrX, 5) * 100000);
                long meThatY = (long) Math.floor(MathHelper.roundDec(other.latitudeOrY, 5) * 100000);
                return meThisX == meThatX && meThisY == meThatY;
            } else {
                // Using "scene" coordinates
                long meThisX = (long) (MathHelper.roundDec(this.longitudeOrX, 1) * 10);
                long meThisY = (long) (MathHelper.roundDec(this.latitudeOrY, 1) * 10);
                long meThatX = (long) (MathHelper.roundDec(other.longitudeOrX, 1) * 10);
                long meThatY = (long) (MathHelper.roundDec(other.latitudeOrY, 1) * 10);
                return meThisX == meThatX && meThisY == meThatY;
            }
        }
    }

    /**
     * Tells if this is a position returned by the mems
     */
    public boolean getMems() {
        // Returns true only when the bearing is a number other than zero. For example, NaN gives
        // false, 0.0 and -0.0 give false, and 90.0 gives true.
        if (Double.isNaN(bearing)) {
            return false;
        } else {
            boolean hasBearing = hasBearing();
            if (!hasBearing) { // No bearing, so it's not a MEMS position
                return false;
            }

            // A bearing of exactly 0 is not treated as a MEMS position
            return bearing != 0;
        }
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }
}
