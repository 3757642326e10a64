package epic.mychart.android.library.location.interfaces;

import android.location.Location;

import com.google.android.gms.common.api.ResolvableApiException;

/**
 * Receives the outcome of a one-time location request.
 */
public interface LocationResultListener {

    /** The device's location settings must be changed first; the exception can ask the user. */
    void onResolutionRequired(ResolvableApiException resolvableApiException);

    void onLocationResult(Location location);

    void onLocationUnavailable();
}
