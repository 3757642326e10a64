package com.evmetia.medinav3.utils;

import android.text.TextUtils;

import com.evmetia.medinav3.App;
import com.evmetia.sdk.core.model.Building;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.data.dao.MapDao;

public class PlaceUtils {

    private PlaceUtils(){
        //Private constructor
    }

    /**
     * Gets a place description based on the place location
     *
     * @param mapDao Map dao to get information from the platform
     * @param place  The place to get the description
     * @return A string with the place description
     */
    public static String getPlaceAddress(MapDao mapDao, Place place) {
        String itemDescription;

        // A place with a floor id is described from its floor and building; both lookups are
        // assumed to return non-null.
        if (place.getFloorID() != null) {
            final Floor floor = mapDao.getFloor(place.getFloorID());
            final Building building = mapDao.getBuilding(floor.getBuildingId());
            String floorName = building.getName();

            // With pavilions enabled, a non-empty pavilion name replaces the building name.
            if (App.config().getBoolean("using_pavilions", false)) {
                String pavilion = place.getConfigPavilion();
                if (!TextUtils.isEmpty(pavilion)) {
                    floorName = pavilion;
                }
            }

            // On the "outside" map the floor name is dropped, leaving only the building or
            // pavilion name.
            if (!TextUtils.isEmpty(floorName) && building.getMapId().equalsIgnoreCase("outside")) {
                itemDescription = floorName;
            } else {
                itemDescription = floorName + " - " + floor.getName();
            }
        } else {
            // Places without a floor fall back to the address stored on the platform.
            itemDescription = mapDao.getPlaceAddress(place.getId());
        }

        return itemDescription;
    }
}
