/*
 * Static holder for the SDK handle, the location provider and the venue geofences. init stores the
 * SDK and then loads the geofences through MapDao before creating and initialising the
 * LocationProvider with the configured API key. loadVenueGeofences takes its context from the
 * stored SDK, so it needs init to have run first. The geofence list is shared and handed out
 * directly.
 */
package com.evmetia.sdk.location;

import android.content.Context;
import android.util.Log;

import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.interfaces.IEvmetiaSdk;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.location.manager.LocationProvider;

import java.util.ArrayList;
import java.util.List;

public class LocationKit {
    private static IEvmetiaSdk evmetiaSdk;
    public static final String TAG = LocationKit.class.getSimpleName();

    private static LocationProvider locationProvider;
    private static final boolean HIGH_POWER_MODE =  true;

    /**
     * One coordinate list per venue that has a non-empty geofence; it is replaced only on a
     * successful reload.
     */
    private static List<List<LocationCoordinate>> geoFence = new ArrayList<>();

    public static IEvmetiaSdk getEvmetiaSdk() {
        return evmetiaSdk;
    }

    /**
     * Initializes the location kit and its location provider.
     */
    public static void init(IEvmetiaSdk sdk) {
        Log.d(TAG, "com.evmetia.sdk.location.LocationKit.init()");

        evmetiaSdk = sdk;

        // The context comes from sdk, so sdk must be non-null.
        initLocationProvider(sdk.getContext());
    }


    private static void initLocationProvider(Context ctx) {
        String apiKey = CoreKit.config().getString("api_key", null);
        String pdbPath = CoreKit.config().getString("pdb_path", null);

        // Geofences are loaded before the provider is created and initialised.
        loadVenueGeofences();

        locationProvider = new LocationProvider();
        locationProvider.init(ctx, apiKey);
    }

    public static void loadVenueGeofences() {
        MapDao mapDao;
        // -1 means no map id is configured, which selects the no-argument MapDao.
        int mapId = CoreKit.config().getInt("map_id", -1);
        if(mapId == -1){
            mapDao = new MapDao();
        }
        else {
            mapDao = new MapDao(mapId);
        }
        // getEvmetiaSdk() must already be set by init, since the context is taken from it.
        if (mapDao.isMapDataAvailable(getEvmetiaSdk().getContext())){
            try {
                // Read into a local list first, then cleared and refilled so repeated calls do
                // not pile up duplicates. If reading throws, the previous geofences are kept.
                List<List<LocationCoordinate>> loaded = new ArrayList<>();


                List<Venue> venues = mapDao.getVenues();

                for (Venue venue : venues) {
                    List<LocationCoordinate> coordinates = venue.getGeofence();
                    // Venues without a geofence are skipped, so positions in the geofence list do
                    // not line up with positions in the venue list.
                    if (coordinates != null && !coordinates.isEmpty()) {
                        loaded.add(coordinates);
                    }
                }
                geoFence.clear();
                geoFence.addAll(loaded);
            } catch (Exception ex) {
                Log.e(TAG, "loadVenueGeofences() - Could not read the venue geofences", ex);
            }
        }
        else {
            Log.d(TAG, "loadVenueGeofences() - The map is not loaded yet.  Cannot retrieve the venue geofences");
        }
    }

    public static LocationProvider getLocationProvider() {
        return locationProvider;
    }

    /**
     * Returns the live list, not a copy, so callers see its contents change after a later reload.
     */
    public static List<List<LocationCoordinate>> getGeoFence() {
        return geoFence;
    }



    public static void shutdown(){
    }
}
