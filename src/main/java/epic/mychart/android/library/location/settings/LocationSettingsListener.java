package epic.mychart.android.library.location.settings;

import com.google.android.gms.location.LocationSettingsResult;

/**
 * Told the result of a location settings check, so that it can ask the user to resolve it.
 */
public interface LocationSettingsListener {
    void onLocationSettingsResult(LocationSettingsResult result);

    /**
     * Location may be used: the settings allow it and the permission is held.
     */
    void onLocationPermissionGranted();

    /**
     * Location may not be used.
     */
    void denyGeolocation();

    /**
     * The settings check passed.
     */
    default void onLocationSettingsSatisfied() {
        onLocationPermissionGranted();
    }

    /**
     * The settings need the user's change first; the result carries the way to ask.
     */
    default void onResolutionRequired(LocationSettingsResult result) {
        onLocationSettingsResult(result);
    }

    /**
     * The settings check failed or cannot be resolved.
     */
    default void onLocationSettingsFailed() {
        denyGeolocation();
    }
}
