package com.evmetia.medinav3.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.sdk.core.model.Building;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ParkingUtils {

    //Preference references
    @Deprecated
    public static final String MY_SAVED_CAR_PLACE_PREFERENCE_KEY = "saved_car_place";
    public static final String MY_SAVED_CAR_LOCATION_PREFERENCE_KEY = "saved_car_location";
    private static final String MY_SAVED_CAR_PICTURE_PATH_PREFERENCE_KEY = "saved_car_picture_path";

    private ParkingUtils() {
        // Private constructor
    }

    /**
     * Saves the car location to app preferences
     *
     * @param coordinate Car coordinate to be saved
     */
    public static void saveCarLocation(LocationCoordinate coordinate) {
        // A null coordinate leaves any earlier saved location in place.
        if (coordinate != null) {
            SharedPreferencesUtils.saveToPreferences(App.get(), MY_SAVED_CAR_LOCATION_PREFERENCE_KEY, coordinate);
        }

        // Saving a coordinate always clears the old place entry, even when the coordinate is null,
        // so a stale place can never outlive a new save.
        SharedPreferencesUtils.removeFromPreferences(App.get(), MY_SAVED_CAR_PLACE_PREFERENCE_KEY);
    }

    /**
     * Saves the car place to app preferences
     *
     * @param place Car place to be saved
     * @Deprecated Use save car location instead
     */
    @Deprecated
    public static void saveCarPlace(Place place) {
        // A null place is ignored, so the previous saved place stays.
        if (place != null) {
            SharedPreferencesUtils.saveToPreferences(App.get(), MY_SAVED_CAR_PLACE_PREFERENCE_KEY, place);
        }
    }

    /**
     * Gets the saved car location from preferences
     *
     * @param context Context for access preferences
     * @return A {@link LocationCoordinate} with the car location
     */
    public static LocationCoordinate getSavedCarLocation(Context context) {
        // Returns null when nothing is stored, since the lookup falls back to an empty string.
        return (LocationCoordinate) SharedPreferencesUtils.getFromPreferences(context, MY_SAVED_CAR_LOCATION_PREFERENCE_KEY, LocationCoordinate.class);
    }

    /**
     * Removes the car location and place from preferences
     */
    public static void removeSavedCarLocation() {

        //Remove current car location
        SharedPreferencesUtils.removeFromPreferences(App.get(), MY_SAVED_CAR_LOCATION_PREFERENCE_KEY);

        //Remove current car place
        SharedPreferencesUtils.removeFromPreferences(App.get(), MY_SAVED_CAR_PLACE_PREFERENCE_KEY);

        //Remove picture path
        removeSavedCarPicturePath();
    }

    /**
     * Gets the parking description based on the parking place
     *
     * @param place The place to generate the parking description
     * @return A String with the parking description
     */
    public static String getParkingDescription(Place place) {
        // A null place gives an empty description rather than null.
        if (place == null) {
            return "";
        }

        MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
        String carAddress = place.getName();
        String carMapAddress = place.getAddress();
        String floorId = place.getFloorID();

        // The floor name replaces the place address only when the floor id resolves to a floor.
        if (!TextUtils.isEmpty(floorId)) {
            Floor floor = mapDao.getFloor(floorId);
            if (floor != null) {
                carMapAddress = floor.getName();
            }
        }

        // When neither a floor name nor an address exists, the map id is shown after the name.
        return carAddress + " - " + (TextUtils.isEmpty(carMapAddress) ? place.getMapID() : carMapAddress);
    }

    /**
     * Gets the parking description at a target location
     *
     * @param coordinate The target location
     * @return A string with the parking description
     */
    public static String getParkingDescription(LocationCoordinate coordinate) {

        // The DAO is built before the null check, so a null coordinate still reads the selected
        // map id.
        MapDao mapDao = new MapDao(App.helper().getSelectedMapId());

        if (coordinate == null) {
            return "";
        }

        // Layer index -1 marks a coordinate outside any venue floor, which is described from its
        // geofenced parking place.
        if (coordinate.getLayerIndex() == -1 && LocationUtils.isParkingLocation(coordinate)) {

            Place outsideParking = LocationUtils.getGeoFenceParkingFromLocation(coordinate);

            // Both the geofence place and its floor are used without null checks here.
            Floor outsideParkingFloor = mapDao.getFloor(outsideParking.getFloorID());

            return String.format(Locale.ENGLISH, "%s - %s", outsideParking.getName(), outsideParkingFloor.getName());
        }

        // Stays null when no floor matches the layer index, so this overload can return null while
        // a null coordinate returns "".
        String parkingDescription = null;

        //Get the current medical venue
        Venue medicalVenue = App.helper().getSelectedVenue();

        //Get the current floor where to car is
        Floor carLevel = mapDao.getFloorInVenueByLayerIndex(medicalVenue.getID(), coordinate.getLayerIndex());

        if (carLevel != null) {

            //Get the current building where to car is
            Building carBuilding = mapDao.getBuilding(carLevel.getBuildingId());

            //Default building name
            String carBuildingName = carBuilding.getName();

            //Check if the car is parked at a parking building
            Place place = LocationUtils.getGeoFenceParkingFromLocation(coordinate);

            //If couldn't find place from location, try get the nearest car parking place to the car
            boolean valetParkingPlace = false;

            // Valet detection only runs for the nearest-garage fallback; a geofenced place is
            // never treated as valet.
            if (place == null) {
                List<Place> nearestPlaceInVenue = mapDao.getNearestPlaceInVenue(App.helper().getSelectedVenue().getID(),
                        coordinate,
                        String.valueOf(carLevel.getId()),
                        //Only get car parking places
                        Collections.singletonList(PlaceLocationType.CarGarage),
                        1);

                // At most one place is requested, so the first entry is the nearest garage on this
                // floor.
                if (nearestPlaceInVenue != null && !nearestPlaceInVenue.isEmpty()) {
                    place = nearestPlaceInVenue.get(0);

                    valetParkingPlace = isValetParking(place);
                }
            }

            //If valet parking place
            if (valetParkingPlace && place != null) {
                // Valet places show the place name with the level, for example "Valet Lot - Level
                // 2".
                carBuildingName = String.format(Locale.ENGLISH, "%s - %s", place.getName(), carLevel.getName());
            } else if (place != null && carBuilding.getMapId().equalsIgnoreCase("outside")) {
                carBuildingName = String.format(Locale.ENGLISH, "%s - %s", place.getName(), carBuildingName);
            } else {
                carBuildingName = String.format(Locale.ENGLISH, "%s - %s", carBuildingName, carLevel.getName());
            }

            parkingDescription = carBuildingName;
        }

        return parkingDescription;
    }

    /**
     * Get the nearest parking level to the target location on the given venue
     *
     * @param coordinate Target location
     * @return The nearest floor to the given coordinate
     */
    public static Floor getNearestParkingLevel(LocationCoordinate coordinate) {

        // Off-venue coordinates, marked by layer index -1, have no parking level and yield null.
        if (coordinate != null && coordinate.getLayerIndex() != -1) {

            final MapDao mapDao = new MapDao(App.helper().getSelectedMapId());

            //Gets the parking level floor
            return mapDao.getFloorInVenueByLayerIndex(App.helper().getSelectedVenue().getID(), coordinate.getLayerIndex());
        }

        return null;
    }

    /**
     * Checks if a place is a valet parking place
     *
     * @param place The place to be checked
     * @return True if is valet parking
     */
    private static boolean isValetParking(Place place) {

        if (place == null || TextUtils.isEmpty(place.getName())) {
            return false;
        }

        final String valetWord = App.get().getString(R.string.valet);

        // Matching is a case-insensitive substring test against the localized valet word; an empty
        // word never matches.
        return !TextUtils.isEmpty(valetWord) && place.getName().toLowerCase().contains(valetWord.toLowerCase());
    }

    /**
     * Saves the path of the car picture taken by the user
     *
     * @param picturePath The path where the picture was saved
     */
    public static void saveCarPicture(String picturePath) {
        SharedPreferencesUtils.saveToPreferences(App.get(), MY_SAVED_CAR_PICTURE_PATH_PREFERENCE_KEY, picturePath);
    }

    /**
     * Removes the saved car picture path
     */
    private static void removeSavedCarPicturePath() {
        SharedPreferencesUtils.removeFromPreferences(App.get(), MY_SAVED_CAR_PICTURE_PATH_PREFERENCE_KEY);
    }

    /**
     * Gets the saved car picture path
     *
     * @param context Context to access app preferences
     * @return A string with the picture path
     */
    public static String getSavedCarPicturePath(Context context) {
        return (String) SharedPreferencesUtils.getFromPreferences(context, MY_SAVED_CAR_PICTURE_PATH_PREFERENCE_KEY, String.class);
    }
}
