/*
 * Listens to the location provider while the screen is in the foreground and keeps the latest
 * usable position for subclasses. It registers as position and region listener in onResume,
 * unregisters in onPause and filters incoming fixes. Fixes are stored in static fields shared by
 * all such activities, so the last fix survives moving between screens.
 */
package com.evmetia.medinav3.ui;

import android.util.Log;

import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.location.manager.PositionListener;
import com.evmetia.sdk.location.manager.RegionListener;
import com.evmetia.sdk.location.model.RegionAlert;
import com.evmetia.sdk.location.model.RegionZone;

public abstract class BaseLocationAwareActivity extends BaseAppActivity implements
        PositionListener, RegionListener {
    public static final String TAG = BaseLocationAwareActivity.class.getSimpleName();
    private static LocationCoordinate lastLocation = null;
    private static LocationCoordinate lastInsideLocation = null;


    @Override
    protected void onResume() {
        super.onResume();

        if (null != LocationKit.getLocationProvider()) {
            LocationKit.getLocationProvider().addPositionListener(this);
            LocationKit.getLocationProvider().addRegionListener(this);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        if (null != LocationKit.getLocationProvider()) {
            LocationKit.getLocationProvider().removePositionListener(this);
            LocationKit.getLocationProvider().removeRegionListener(this);
        }
    }


    @Override
    public void onUpdateLocation(LocationCoordinate location) {
        if (null == location) {
            Log.e(TAG, "onUpdateLocation: location=NULL");
            return;
        }

        // Network-derived fixes are dropped before any state changes, so this path never stores
        // one.
        if (LocationUtils.isNetworkLocation(location)) {
            Log.d(TAG, "onUpdateLocation: ignoring network position update");
            return;
        }

        lastLocation = location;

        // Only a beacon or test fix that reports being inside updates the inside location; every
        // other accepted fix updates only lastLocation.
        if ((LocationUtils.isBeaconLocation(location) || LocationUtils.isTestLocation(location)) && location.isInside()) {
            lastInsideLocation = location;
        }
    }

    public synchronized LocationCoordinate getLastLocation(boolean fromInsideBeacon) {
        // true returns the last inside fix and false the last accepted fix of any kind; either may
        // be null before the first update.
        return (fromInsideBeacon) ? lastInsideLocation : lastLocation;
    }

    public synchronized void setLastLocation(LocationCoordinate location) {
        // Unlike onUpdateLocation, an inside fix here updates only the inside field, not
        // lastLocation, and its source type is not checked.
        if (location.isInside()) {
            lastInsideLocation = location;
        } else {
            lastLocation = location;
        }
    }


    @Override
    public void onLocationTypeChange(boolean beaconsOnly) {
    }


    @Override
    public void onRegionAlert(RegionAlert alert) {
        String enterOrExit = (alert.isEnter()) ? "isEnter" : "isExit";

        Log.w(TAG, "Alert: " + alert.getName() + ", message: " + alert.getMessage() + ", event: " + enterOrExit);
    }


    @Override
    public void onRegionZoneProximityChange(RegionZone zone) {
        Log.w(TAG, "Zone: " + zone.getName() + ", type: " + zone.getType());
    }
}
