package epic.mychart.android.library.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.Priority;
import com.google.android.gms.location.SettingsClient;

import epic.mychart.android.library.location.interfaces.LocationResultListener;

/**
 * Gets the device's current location once: the location settings are checked first, and a
 * settings problem the user can fix is handed back to the listener.
 */
public class LocationService {

    private final FusedLocationProviderClient mLocationClient;
    private final SettingsClient mSettingsClient;

    private LocationService(Context context) {
        mLocationClient = LocationServices.getFusedLocationProviderClient(context);
        mSettingsClient = LocationServices.getSettingsClient(context);
    }

    public static LocationService create(Context context) {
        return new LocationService(context.getApplicationContext());
    }

    /** The caller holds the location permission before asking. */
    public void requestLocation(Activity activity, final LocationResultListener listener) {
        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 0)
                .setMaxUpdates(1)
                .build();
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(request)
                .build();
        mSettingsClient.checkLocationSettings(settingsRequest)
                .addOnSuccessListener(activity, response -> fetchLocation(listener))
                .addOnFailureListener(activity, e -> {
                    if (e instanceof ResolvableApiException) {
                        listener.onResolutionRequired((ResolvableApiException) e);
                    } else {
                        listener.onLocationUnavailable();
                    }
                });
    }

    @SuppressLint("MissingPermission")
    private void fetchLocation(final LocationResultListener listener) {
        mLocationClient.getCurrentLocation(Priority.PRIORITY_BALANCED_POWER_ACCURACY, null)
                .addOnSuccessListener(location -> {
                    if (location != null) {
                        listener.onLocationResult(location);
                    } else {
                        listener.onLocationUnavailable();
                    }
                })
                .addOnFailureListener(e -> listener.onLocationUnavailable());
    }
}
