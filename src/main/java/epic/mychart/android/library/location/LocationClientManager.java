package epic.mychart.android.library.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import epic.mychart.android.library.location.settings.LocationSettingsListener;
import epic.mychart.android.library.utilities.PermissionUtil;

/**
 * The LocationClientManager manages the connection to Google Play Services (for location requests).
 * The shared instance is obtained using the static {@link #getInstance(android.content.Context) getInstance(Context)}
 * method.
 */
public class LocationClientManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static LocationClientManager instance;

    /**
     * May be null; every use checks for it first.
     */
    LocationSettingsListener listener;
    Context context;
    GoogleApiClient apiClient;
    Location lastLocation;

    private LocationRequest highAccuracyRequest;
    private LocationRequest balancedPowerRequest;

    /**
     * The constructor; this is called by {@link #getInstance(android.content.Context)}
     * only if {@link #instance} is null.
     */
    public LocationClientManager(Context context) {
        // Update the instance context.
        this.context = context;

        // If there's not already an apiClient, make one.
        if (apiClient == null) {
            buildApiClient(context);
        }
    }

    private LocationSettingsRequest buildSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();

        // Both requests are checked together, so settings pass only if they satisfy both.
        builder.addLocationRequest(highAccuracyRequest)
                .addLocationRequest(balancedPowerRequest);

        return builder.build();
    }

    private void checkLocationSettings() {
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient, buildSettingsRequest());

        // When done, report the result to the listener.
        result.setResultCallback(new LocationSettingsCallback(this));
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        checkLocationSettings();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (listener != null) {
            listener.onLocationSettingsFailed();
        }
    }

    private void createLocationRequests() {
        // Create a LocationRequest for high accuracy.
        this.highAccuracyRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000)        // 10 seconds, in milliseconds
                .setFastestInterval(5 * 1000); // 5 seconds, in milliseconds

        // Create a LocationRequest with balanced power and accuracy that updates infrequently.
        this.balancedPowerRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(60 * 60 * 1000)     // 1 hour, in milliseconds
                .setFastestInterval(60 * 1000);  // 1 minute, in milliseconds
    }

    /**
     * Connects the API client if needed and requests the last known location.
     */
    public void requestLocation() {
        if (PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // connect is asynchronous, so the location is read only once connected; until then the
            // cached value can be null or an old fix.
            if (!apiClient.isConnected()) {
                apiClient.connect();
            } else {
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            }
        }
    }

    /**
     * Returns the shared {@link LocationClientManager} instance, creating it with the given
     * context if it does not exist yet.
     *
     * @param context           The current context
     * @return                  The stored (or new) {@link LocationClientManager} instance
     */
    public static synchronized LocationClientManager getInstance(Context context) {
        if (instance == null) {
            // The first caller's context is kept for permission checks; the API client itself uses
            // the application context.
            instance = new LocationClientManager(context);
        }

        return instance;
    }

    synchronized private void buildApiClient(Context context) {
        apiClient = new GoogleApiClient.Builder(context.getApplicationContext())
                                    .addConnectionCallbacks(this)
                                    .addOnConnectionFailedListener(this)
                                    .addApi(LocationServices.API)
                                    .build();
        createLocationRequests();
    }

    public void setListener(LocationSettingsListener listener) {
        this.listener = listener;

        // If the apiClient is already connected, launch a request to check location settings.
        // This will result in a call to the new listener's corresponding method.
        if (!apiClient.isConnected()) {
            apiClient.connect();
        } else {
            checkLocationSettings();
        }
    }

    /**
     * Gets the user's last known location
     *
     * @return The {@link Location} representing the user's last location. If the location could
     * not be determined, this returns null.
     */
    public Location getLastLocation() {
        // The cache is set only by requestLocation or a successful settings check; it is null
        // until then.
        return lastLocation;
    }

}
