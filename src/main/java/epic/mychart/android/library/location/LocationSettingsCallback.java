/*
 * Receives the result of the location-settings check that LocationClientManager starts when its
 * Play Services client connects, or when a listener is set on an already connected client, and
 * passes it on to the manager's listener. It reads and writes the owner's package-private fields
 * directly. On success it also refreshes the owner's cached last location if fine-location
 * permission is held.
 */
package epic.mychart.android.library.location;

import android.Manifest;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import epic.mychart.android.library.utilities.PermissionUtil;

/**
 * The callback fired after checkLocationSettings (called from onConnected) returns.
 */
class LocationSettingsCallback implements ResultCallback<LocationSettingsResult> {
    final LocationClientManager owner;

    LocationSettingsCallback(LocationClientManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        Status status = locationSettingsResult.getStatus();

        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                if (owner.listener != null) {
                    owner.listener.onLocationSettingsSatisfied();
                }

                // Request a last location only if ACCESS_FINE_LOCATION is granted.
                if (PermissionUtil.hasPermission(owner.context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // After requestLocation calls connect, the location is filled in here, since
                    // onConnected leads to this callback.
                    owner.lastLocation = LocationServices.FusedLocationApi.getLastLocation(owner.apiClient);
                }
                break;
            // The whole result is passed on so the listener can start the resolution that prompts
            // the user.
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // listener needs to prompt the user for this resolution
                if (owner.listener != null) {
                   owner.listener.onResolutionRequired(locationSettingsResult);
                }
                break;
            // This code falls through to default, so it gets the same failure report as any
            // unknown status.
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
            default:
                // Any other status is reported as a failure
                if (owner.listener != null) {
                    owner.listener.onLocationSettingsFailed();
                }
        }
    }

}
