/*
 * Receives the fused location updates requested in addGeofence. Each result is passed only to the
 * base LocationCallback, and the service reference is kept in a field.
 */
package epic.mychart.android.library.location.services;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

/**
 * Handles location updates from the Location API.
 */
@SuppressWarnings("WeakerAccess")
class LocationUpdateCallback extends LocationCallback {
    final AppointmentArrivalService service;

    LocationUpdateCallback(AppointmentArrivalService service) {
        super();
        this.service = service;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
    }
}
