package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.location.LocationManager;

/**
 * The state of the device's location services.
 */
public final class LocationUtil {

    private LocationUtil() {
    }

    /**
     * @return Whether the device's location services are on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isLocationEnabled();
    }
}
