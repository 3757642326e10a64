package com.evmetia.medinav3.utils;

import com.evmetia.medinav3.ui.config.landmark.UiGeoLocation;
import com.evmetia.sdk.core.model.LocationCoordinate;

/**
 * Utility class for Coordinate operations
 */
public class CoordinateConverterUtil {

    private CoordinateConverterUtil() {
    }

    /**
     * Conversion method for UiGeoLocation to LocationCoordinate
     */
    public static LocationCoordinate getGeoCoordinate(UiGeoLocation uiGeoLocation) {
        // Altitude is always 0.0, and uiGeoLocation must not be null.
        return new LocationCoordinate(uiGeoLocation.getLatitude(), uiGeoLocation.getLongitude(), 0.0);
    }
}
