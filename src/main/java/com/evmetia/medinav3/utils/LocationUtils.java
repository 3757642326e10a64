/*
 * Answers location questions for the app. It takes the last fix from a BaseLocationAwareActivity
 * context, optionally only if it is under a minute old, and classifies fixes by provider name. It
 * finds the building or venue around a point by geofence. It decides whether a point counts as
 * parking, in order: by building name, by nearby same-floor garage places, then by garage
 * geofences. Each lookup reads the selected map and venue from App.helper() and opens its own
 * MapDao, so the results follow whatever is selected at call time.
 */
package com.evmetia.medinav3.utils;

import android.content.Context;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Log;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.BaseLocationAwareActivity;
import com.evmetia.sdk.core.model.Building;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.GeoHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.map.manager.IndoorMapManager;

import java.util.Collections;
import java.util.List;

public class LocationUtils {

    /**
     * The valet threshold is tighter than the ordinary parking one; isParkingLocation compares
     * calcDistance results against both.
     */
    private static final double VALET_DISTANCE_THRESHOLD = 10;
    private static final double PARKING_DISTANCE_THRESHOLD = 50;
    private static final double OUTSIDE_ARRIVED_DISTANCE_THRESHOLD = 100;
    /**
     * 60000 ms. getLastLocation compares it with currentTimeMillis minus the fix time.
     */
    private static final long EXPIRED_INSIDE_LOCATION_TIME_THRESHOLD = 60 * 1000;

    private LocationUtils() {

    }

    /**
     * Prefers a fresh fix and falls back to the activity's unchecked last fix. Both calls return
     * null when the context is not a BaseLocationAwareActivity.
     */
    public static LocationCoordinate getLastLocation(Context context) {

        LocationCoordinate lastLocation = getLastLocation(context, true);
        if (lastLocation == null) {
            lastLocation = getLastLocation(context, false);
        }
        return lastLocation;
    }

    public static LocationCoordinate getLastLocation(Context context, boolean checkExpired) {

        if (context instanceof BaseLocationAwareActivity) {

            BaseLocationAwareActivity locationAwareActivity = (BaseLocationAwareActivity) context;
            LocationCoordinate last = locationAwareActivity.getLastLocation(checkExpired);

            // Strict less-than: a fix 45 s old passes (45000 < 60000), while one exactly 60 s old
            // is rejected. With checkExpired false, any non-null fix is returned.
            if (last != null &&
                    (!checkExpired || (System.currentTimeMillis() - last.getTime()) < EXPIRED_INSIDE_LOCATION_TIME_THRESHOLD))
                return last;

        }

        return null;

    }

    public static boolean isGPSLocation(LocationCoordinate location) {

        // The GPS match is case-sensitive; the other provider checks use equalsIgnoreCase.
        return location != null && !TextUtils.isEmpty(location.getProviderName()) && location.getProviderName().equals(LocationManager.GPS_PROVIDER);

    }

    public static boolean isBeaconLocation(LocationCoordinate location) {

        return location != null && !TextUtils.isEmpty(location.getProviderName()) && location.getProviderName().equalsIgnoreCase("NAOSDK");

    }

    public static boolean isNetworkLocation(LocationCoordinate location) {

        return location != null && !TextUtils.isEmpty(location.getProviderName()) && location.getProviderName().equalsIgnoreCase(
                LocationManager.NETWORK_PROVIDER);

    }

    public static boolean isTestLocation(LocationCoordinate location) {

        return location != null && !TextUtils.isEmpty(location.getProviderName()) && location.getProviderName().equalsIgnoreCase("TEST");

    }

    /**
     * True when no fresh fix exists or the GPS fix is newer than it by more than
     * millis_to_accept_gps, which defaults to 0. For example, with a setting of 5000, a fresh fix
     * at 10000 and GPS at 16000 give 6000 > 5000, so the result is true.
     */
    public static boolean shouldUseGPSLocation(Context context, LocationCoordinate location) {

        LocationCoordinate lastLocation = getLastLocation(context, true);
        return lastLocation == null ||
                (location.getTime() - getLastLocation(context, true).getTime()) > App.config().getInt("millis_to_accept_gps", 0);

    }

    public static boolean isParkingLocation(LocationCoordinate location) {

        boolean isParking = false;
        if (location != null) {

            // This dao is used only for the garage-place query; getLocationBuilding opens its own.
            MapDao dao = new MapDao(App.helper().getSelectedMapId());

            // check if building is parking
            Building building = getLocationBuilding(location);
            if (building != null) {

                // Matches the building name against the localized "parking" and "garage" strings,
                // ignoring case. A match counts as parking without any distance check.
                if (building.getName().toLowerCase().contains(App.get().getString(R.string.parking).toLowerCase()) ||
                        building.getName().toLowerCase().contains(App.get().getString(R.string.garage).toLowerCase()))
                    isParking = true;

                else {

                    // check if there is parking places same floor with distance < X
                    List<Place> places = dao.getPlacesInBuildingByLocationType(building.getId(), PlaceLocationType.CarGarage);
                    if (!places.isEmpty()) {
                        isParking = false;
                        for (Place place : places) {
                            // Same floor means exactly equal altitude doubles, so floors must
                            // share identical altitude values.
                            boolean isSameFloor = location.getAltitude() == place.getGeoLocation().getAltitude();
                            boolean isValetPlace = place.getName().toLowerCase().contains(App.get().getString(R.string.valet).toLowerCase());
                            double distance = GeoHelper.calcDistance(place.getGeoLocation(), location);
                            if (isSameFloor) {
                                // Valet places need a closer fix. At distance 20, a valet place
                                // does not match (20 ≥ 10) but an ordinary garage place does (20 <
                                // 50). The loop never resets isParking to false, so one match is
                                // enough.
                                if ((!isValetPlace && distance < PARKING_DISTANCE_THRESHOLD) ||
                                        (isValetPlace && distance < VALET_DISTANCE_THRESHOLD))
                                    isParking = true;
                            }
                        }
                    }

                }

            }
            // Also reached when no building contains the point, so the garage geofence check is
            // the last fallback in every case.
            if (!isParking) {
                isParking = isLocationInsideParkingGeoFence(location);
            }

        }

        return isParking;

    }

    /**
     * Returns the first building, in DAO order, that has a non-empty config and whose geofence
     * contains the point. Buildings with an empty config are skipped even if they contain it.
     * Coordinates come from getLatitudeOrY/getLongitudeOrX. Without a selected venue, this logs an
     * error and returns null.
     */
    public static Building getLocationBuilding(LocationCoordinate location) {

        MapDao dao = new MapDao(App.helper().getSelectedMapId());
        Venue venue = App.helper().getSelectedVenue();
        if (venue != null) {

            // get all venue building, check with geofence if point is inside
            for (Building building : dao.getBuildingsForVenue(venue.getID())) {

                if (!TextUtils.isEmpty(building.getConfig()) && GeoHelper.isLocationInsideArea(
                        location.getLatitudeOrY(),
                        location.getLongitudeOrX(),
                        building.getGeofence()
                ))
                    return building;

            }

        } else
            Log.e(App.TAG, "Venue == null for " + App.helper().getSelectedMapId());

        return null;

    }

    /**
     * Searches every venue in the selected map, not just the selected venue, and returns the first
     * one whose geofence contains the point. Venues with no geofence are skipped, and a null
     * location gives null.
     */
    public static Venue getLocationVenue(LocationCoordinate location) {

        if (location != null) {

            MapDao dao = new MapDao(App.helper().getSelectedMapId());
            for (Venue venue : dao.getVenues()) {

                List<LocationCoordinate> geofence = venue.getGeofence();
                if (geofence != null && !geofence.isEmpty() &&
                        GeoHelper.isLocationInsideArea(location.getLatitude(), location.getLongitude(), geofence))
                    return venue;

            }

        }

        return null;

    }

    /**
     * No distance is computed. It first asks for at most one CarGarage place on this floor of the
     * selected venue. Otherwise it takes the first CarGarage place the DAO returns for the floor's
     * building, or null if there is none.
     */
    public static Place getFloorNearestParking(Floor floor) {

        Place place = null;

        MapDao dao = new MapDao(App.helper().getSelectedMapId());
        List<Place> places = dao.getPlaceInVenueInFloorByLocationType(
                App.helper().getSelectedVenue().getID(),
                floor.getId(),
                Collections.singletonList(PlaceLocationType.CarGarage),
                1
        );
        if (!places.isEmpty()) {
            place = places.get(0);
        } else {

            Building building = dao.getBuilding(floor.getBuildingId());
            places = dao.getPlacesInBuildingByLocationType(building.getId(), PlaceLocationType.CarGarage);
            if (!places.isEmpty())
                place = places.get(0);

        }

        return place;

    }

    /**
     * Needs a fix under a minute old and a map manager; otherwise false. The distance comes from
     * indoorMapManager.getDistance and must be under 10.
     */
    public static boolean isUserNearLocation(
            Context context,
            IndoorMapManager indoorMapManager,
            LocationCoordinate location
    ) {

        LocationCoordinate lastLocation = getLastLocation(context, true);
        boolean isLessThan10M = false;
        if (lastLocation != null && indoorMapManager != null) {
            double originToDestinationDistance = indoorMapManager.getDistance(lastLocation, location);
            isLessThan10M = originToDestinationDistance < 10;
        }

        return isLessThan10M;

    }

    public static boolean isLocationInsideParkingGeoFence(LocationCoordinate currentLocation) {

        Place parkingLocation = getGeoFenceParkingFromLocation(currentLocation);
        return parkingLocation != null;

    }

    /**
     * Returns the first CarGarage place in the selected venue whose geofence contains the point,
     * or null if there is no location, no selected venue or no match.
     */
    public static Place getGeoFenceParkingFromLocation(LocationCoordinate currentLocation) {

        Venue venue = App.helper().getSelectedVenue();
        if (currentLocation != null && venue != null) {

            MapDao dao = new MapDao(App.helper().getSelectedMapId());
            List<Place> garagePlacesInVenue = dao.getPlacesInVenueByLocationType(
                    venue.getID(),
                    Collections.singletonList(PlaceLocationType.CarGarage)
            );

            if (garagePlacesInVenue != null && !garagePlacesInVenue.isEmpty()) {

                for (Place garagePlace : garagePlacesInVenue) {

                    List<LocationCoordinate> geoFence = garagePlace.getGeoFence();
                    if (!geoFence.isEmpty() && GeoHelper.isLocationInsideArea(
                            currentLocation.getLatitude(),
                            currentLocation.getLongitude(),
                            geoFence
                    )) {
                        return garagePlace;
                    }

                }

            }

        }

        return null;

    }

    /**
     * Starts Android tracking, reads the provider's last outside location, and stops tracking
     * within one call. This method does not wait between the start and the read.
     */
    public static LocationCoordinate getLastLocationFromAndroidProvider() {
        LocationKit.getLocationProvider().initAndroidService(LocationKit.getEvmetiaSdk().getContext());
        LocationKit.getLocationProvider().startTrackingAndroid();
        LocationCoordinate location = LocationKit.getLocationProvider().getLastOutsideLocation();
        LocationKit.getLocationProvider().stopTrackingAndroid();
        return location;
    }

    /**
     * Uses getLastLocation(context), so an expired fix is accepted when no fresh one exists. For
     * example, a distance of 99.9 gives true and 100 gives false.
     */
    public static boolean isUserNearOutsideLocation(Context context, LocationCoordinate location) {
        LocationCoordinate currentLocation = getLastLocation(context);
        return location != null && currentLocation != null &&
                GeoHelper.calcDistance(location, currentLocation) < OUTSIDE_ARRIVED_DISTANCE_THRESHOLD;
    }

}
