package epic.mychart.android.library.location.settings;

import com.google.android.gms.location.LocationSettingsResult;

/**
 * Told the result of a location settings check, so that it can ask the user to resolve it.
 */
public interface LocationSettingsListener {
    void onLocationSettingsResult(LocationSettingsResult result);
}
