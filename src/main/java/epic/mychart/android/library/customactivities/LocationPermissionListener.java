/*
 * Relays the outcome of an Android location permission request back to a WebView geolocation
 * prompt for one origin.
 */
package epic.mychart.android.library.customactivities;

import android.webkit.GeolocationPermissions;

import epic.mychart.android.library.accountsettings.AddDeviceService;
import epic.mychart.android.library.location.LocationClientManager;
import epic.mychart.android.library.utilities.PermissionUtil;

/**
 * An implementation of a listener that handles the results of whether the user allowed location permissions in the WebView.
 */
class LocationPermissionListener implements PermissionUtil.PermissionState
{
    final TitledWebViewActivity activity;
    final GeolocationPermissions.Callback callback;
    final String origin;

    LocationPermissionListener(TitledWebViewActivity activity, GeolocationPermissions.Callback callback, String origin) {
        this.activity = activity;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onDenied() {
        // Answers the page with allow false and retain false, so the denial is not remembered for
        // later prompts.
        this.callback.invoke(this.origin, false, false);
    }

    @Override
    public void onDeniedPermanently() {
        this.callback.invoke(this.origin, false, false);
    }

    @Override
    public void onGranted()
    {
        // The callback is not invoked here; it and the origin are parked on the activity for when
        // a location update arrives. If location services are off, no update is requested and the
        // prompt is left unanswered here.
        this.activity.geolocationCallback = this.callback;
        this.activity.geolocationOrigin = this.origin;

        //Only request the location if location services are available.
        if(AddDeviceService.checkLocationEnabled(this.activity, true))
            LocationClientManager.getInstance(this.activity).setListener(this.activity);
    }

    @Override public void onRationaleShown() {}
}
