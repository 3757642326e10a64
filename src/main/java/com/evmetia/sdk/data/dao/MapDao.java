package com.evmetia.sdk.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.model.Building;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.GeoHelper;
import com.evmetia.sdk.data.DataKit;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.data.utils.DbHelper;
import com.evmetia.sdk.data.utils.DbQueryHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Data access to the locations database of a map: venues, buildings, floors, places and
 * place location types.
 */
public class MapDao {

    public static final String DEFAULT_DATABASE_NAME = "locations.db";

    private static final String SELECT_PLACE = "SELECT p.id, p.map_id, p.name, p.address, p.mod_floor_id, "
            + "p.mod_venue_id, p.sys_place_location_type_id, p.sys_place_position_type_id, p.geo_lat, p.geo_long, "
            + "p.scene_lat, p.scene_long, p.tags, p.config, f.layer_index, f.altitude "
            + "FROM mod_place p LEFT JOIN mod_floor f ON f.id = p.mod_floor_id ";
    private static final String SELECT_FLOOR = "SELECT * FROM mod_floor ";
    private static final String ORDER_FLOOR = " ORDER BY layer_index";

    /**
     * A place found near a location, with its distance in meters.
     */
    public static class NearestPlaceInfo {
        public Place place;
        public double distance;

        public NearestPlaceInfo(Place place, double distance) {
            this.place = place;
            this.distance = distance;
        }
    }

    private final int mapId;
    private final DbHelper dbHelper;

    /**
     * Database of the default (first) map of the SDK.
     */
    public MapDao() {
        this(CoreKit.config().getInt("map_id", -1));
    }

    public MapDao(int mapId) {
        this.mapId = mapId;
        String databaseName = null;
        MapInfo mapInfo = DataKit.getMapInfoForId(mapId);
        if (mapInfo != null) {
            databaseName = mapInfo.getSqliteDbFilename();
        }
        if (TextUtils.isEmpty(databaseName)) {
            databaseName = DEFAULT_DATABASE_NAME;
        }
        this.dbHelper = new DbHelper(getContext(), String.valueOf(mapId), databaseName);
    }

    private static Context getContext() {
        return CoreKit.getEvmetiaSdk() != null ? CoreKit.getEvmetiaSdk().getContext() : null;
    }

    public int getMapId() {
        return mapId;
    }

    public boolean isMapDataAvailable(Context context) {
        final boolean[] result = {false};
        query("SELECT COUNT(*) AS total FROM mod_venue", new DbQueryHandler() {
            @Override
            public void onNewCursor(Cursor cursor) {
                result[0] = cursor.moveToFirst() && getInt(cursor, "total", 0) > 0;
            }
        });
        return result[0];
    }

    public void query(String sqlQuery, DbQueryHandler handler) {
        query(sqlQuery, null, handler);
    }

    public void query(String sqlQuery, String[] selectionArgs, DbQueryHandler handler) {
        dbHelper.query(sqlQuery, selectionArgs, handler);
    }

    // ---------------------------------------------------------------- venues

    public List<Venue> getVenues() {
        return queryVenues("SELECT * FROM mod_venue ORDER BY id", null);
    }

    public Venue getVenue(Integer venueId) {
        return first(queryVenues("SELECT * FROM mod_venue WHERE id = ?", args(venueId)));
    }

    public Venue getVenueByMapId(int venueMapId) {
        return first(queryVenues("SELECT * FROM mod_venue WHERE map_id = ?", args(venueMapId)));
    }

    private List<Venue> queryVenues(String sql, String[] selectionArgs) {
        final List<Venue> result = new ArrayList<>();
        query(sql, selectionArgs, new DbQueryHandler() {
            @Override
            public void onNewCursor(Cursor cursor) {
                while (cursor.moveToNext()) {
                    Venue venue = new Venue();
                    venue.setID(getInt(cursor, "id"));
                    venue.setName(getString(cursor, "name"));
                    venue.setMapID(getInt(cursor, "map_id"));
                    venue.setConfig(getString(cursor, "config"));
                    result.add(venue);
                }
            }
        });
        return result;
    }

    // ---------------------------------------------------------------- buildings

    public List<Building> getBuildings() {
        return queryBuildings("SELECT * FROM mod_building ORDER BY id", null);
    }

    public Building getBuilding(Integer buildingId) {
        return first(queryBuildings("SELECT * FROM mod_building WHERE id = ?", args(buildingId)));
    }

    public Building getBuildingInVenueFromFloor(Integer venueId, String floorId) {
        return first(queryBuildings("SELECT b.* FROM mod_building b JOIN mod_floor f ON f.mod_building_id = b.id "
                + "WHERE b.mod_venue_id = ? AND f.id = ?", args(venueId, floorId)));
    }

    public List<Building> getBuildingsForVenue(Integer venueId) {
        return queryBuildings("SELECT * FROM mod_building WHERE mod_venue_id = ? ORDER BY id", args(venueId));
    }

    private List<Building> queryBuildings(String sql, String[] selectionArgs) {
        final List<Building> result = new ArrayList<>();
        query(sql, selectionArgs, new DbQueryHandler() {
            @Override
            public void onNewCursor(Cursor cursor) {
                while (cursor.moveToNext()) {
                    Building building = new Building();
                    building.setId(getInt(cursor, "id"));
                    building.setVenueId(getInt(cursor, "mod_venue_id"));
                    building.setName(getString(cursor, "name"));
                    building.setMapId(getString(cursor, "map_id"));
                    building.setConfig(getString(cursor, "config"));
                    result.add(building);
                }
            }
        });
        return result;
    }

    // ---------------------------------------------------------------- floors

    public List<Floor> getFloors() {
        return queryFloors(SELECT_FLOOR + ORDER_FLOOR, null);
    }

    public Floor getFloor(String floorId) {
        return first(queryFloors(SELECT_FLOOR + "WHERE id = ?", args(floorId)));
    }

    public Floor getFloorByMapId(String floorMapId) {
        return first(queryFloors(SELECT_FLOOR + "WHERE map_id = ?", args(floorMapId)));
    }

    public List<Floor> getFloorsForBuilding(Integer buildingId) {
        return queryFloors(SELECT_FLOOR + "WHERE mod_building_id = ?" + ORDER_FLOOR, args(buildingId));
    }

    public List<Floor> getFloorsForVenue(Integer venueId) {
        return queryFloors(SELECT_FLOOR + "WHERE mod_building_id IN (SELECT id FROM mod_building WHERE mod_venue_id = ?)"
                + ORDER_FLOOR, args(venueId));
    }

    public Floor getFloorInVenueByLayerIndex(Integer venueId, int layerIndex) {
        return first(queryFloors(SELECT_FLOOR + "WHERE layer_index = ? AND mod_building_id IN "
                + "(SELECT id FROM mod_building WHERE mod_venue_id = ?)", args(layerIndex, venueId)));
    }

    public Floor getFloorInVenueByMapId(Integer venueId, String floorMapId) {
        return first(queryFloors(SELECT_FLOOR + "WHERE map_id = ? AND mod_building_id IN "
                + "(SELECT id FROM mod_building WHERE mod_venue_id = ?)", args(floorMapId, venueId)));
    }

    private List<Floor> queryFloors(String sql, String[] selectionArgs) {
        final List<Floor> result = new ArrayList<>();
        query(sql, selectionArgs, new DbQueryHandler() {
            @Override
            public void onNewCursor(Cursor cursor) {
                while (cursor.moveToNext()) {
                    Floor floor = new Floor();
                    floor.setId(getInt(cursor, "id"));
                    floor.setBuildingId(getInt(cursor, "mod_building_id"));
                    floor.setName(getString(cursor, "name"));
                    floor.setMapId(getString(cursor, "map_id"));
                    floor.setAltitude(getDouble(cursor, "altitude", 0.0));
                    floor.setLayerIndex(getInt(cursor, "layer_index"));
                    floor.setOutside(getInt(cursor, "is_outside", 0) == 1);
                    floor.setAbbreviation(getString(cursor, "abbreviation"));
                    floor.setConfig(getString(cursor, "config"));
                    floor.setWeight(getString(cursor, "weight"));
                    result.add(floor);
                }
            }
        });
        return result;
    }

    // ---------------------------------------------------------------- places

    public List<Place> getPlaces() {
        return queryPlaces(SELECT_PLACE + "ORDER BY p.name", null);
    }

    public Place getPlace(Integer placeId) {
        return first(queryPlaces(SELECT_PLACE + "WHERE p.id = ?", args(placeId)));
    }

    public Place getPlaceById(int placeId) {
        return getPlace(placeId);
    }

    public Place getPlaceByMapId(String placeMapId) {
        return first(queryPlaces(SELECT_PLACE + "WHERE p.map_id = ?", args(placeMapId)));
    }

    public Place getPlaceByExternalId(String externalId) {
        return first(queryPlaces(SELECT_PLACE + "WHERE p.external_id = ?", args(externalId)));
    }

    public List<Place> getPlaceByLocationType(PlaceLocationType locationType) {
        return queryPlaces(SELECT_PLACE + "WHERE p.sys_place_location_type_id = ? ORDER BY p.id",
                args(locationType.getId()));
    }

    public Place getPlaceInVenueByMapId(Integer venueId, String placeMapId) {
        return first(queryPlaces(SELECT_PLACE + "WHERE p.mod_venue_id = ? AND p.map_id = ?", args(venueId, placeMapId)));
    }

    public List<Place> getPlacesInVenue(Integer venueId) {
        return queryPlaces(SELECT_PLACE + "WHERE p.mod_venue_id = ? ORDER BY p.name", args(venueId));
    }

    public List<Place> getInsidePlacesInVenue(Integer venueId) {
        return queryPlaces(SELECT_PLACE + "WHERE p.mod_venue_id = ? AND p.sys_place_position_type_id = 1 ORDER BY p.name",
                args(venueId));
    }

    public List<Place> getPlacesInVenueByLocationType(Integer venueId, List<PlaceLocationType> locationTypes) {
        List<Place> result = new ArrayList<>();
        for (Place place : getPlacesInVenue(venueId)) {
            if (hasLocationType(place, locationTypes)) {
                result.add(place);
            }
        }
        return result;
    }

    public List<Place> getPlacesInBuildingByLocationType(Integer buildingId, PlaceLocationType locationType) {
        return getPlacesInBuildingByLocationType(buildingId, Collections.singletonList(locationType));
    }

    public List<Place> getPlacesInBuildingByLocationType(Integer buildingId, List<PlaceLocationType> locationTypes) {
        List<Place> result = new ArrayList<>();
        for (Place place : queryPlaces(SELECT_PLACE + "WHERE f.mod_building_id = ? ORDER BY p.name", args(buildingId))) {
            if (hasLocationType(place, locationTypes)) {
                result.add(place);
            }
        }
        return result;
    }

    public List<Place> getPlaceInVenueInFloorByLocationType(Integer venueId, Integer floorId,
                                                            List<PlaceLocationType> locationTypes, int limit) {
        List<Place> result = new ArrayList<>();
        for (Place place : queryPlaces(SELECT_PLACE + "WHERE p.mod_venue_id = ? AND p.mod_floor_id = ? ORDER BY p.name",
                args(venueId, floorId))) {
            if (hasLocationType(place, locationTypes) && (limit < 0 || result.size() < limit)) {
                result.add(place);
            }
        }
        return result;
    }

    public List<Place> getParkingPlaces() {
        List<Place> result = new ArrayList<>();
        for (Place place : getPlaces()) {
            if (place.getLocationType() != null && PlaceLocationType.checkIsParking(place.getLocationType())) {
                result.add(place);
            }
        }
        return result;
    }

    public String getPlaceAddress(Integer placeId) {
        Place place = getPlace(placeId);
        return place != null ? place.getAddress() : null;
    }

    /**
     * The place at a location: the one with the same coordinate on the same layer, else the nearest
     * one on that layer.
     */
    public Place getPlaceAtLocation(LocationCoordinate location) {
        return nearestOnLayer(getPlaces(), location);
    }

    public Place getPlaceInVenueAtLocation(Integer venueId, LocationCoordinate location) {
        return nearestOnLayer(getPlacesInVenue(venueId), location);
    }

    public List<Place> getNearestPlaceInVenue(Integer venueId, LocationCoordinate location, String floorId,
                                              List<PlaceLocationType> locationTypes, Integer limit) {
        List<Place> result = new ArrayList<>();
        List<String> floorIds = floorId == null ? null : Collections.singletonList(floorId);
        for (NearestPlaceInfo info : getNearestPlaceListInVenue(venueId, location, floorIds, locationTypes, limit)) {
            result.add(info.place);
        }
        return result;
    }

    public List<NearestPlaceInfo> getNearestPlaceListInVenue(Integer venueId, LocationCoordinate location, List<String> floorIds,
                                                             List<PlaceLocationType> locationTypes, Integer limit) {
        List<NearestPlaceInfo> result = new ArrayList<>();
        if (location == null) {
            return result;
        }
        for (Place place : getPlacesInVenue(venueId)) {
            if (floorIds != null && !floorIds.contains(place.getFloorID())) {
                continue;
            }
            if (locationTypes != null && !hasLocationType(place, locationTypes)) {
                continue;
            }
            LocationCoordinate geo = place.getGeoLocation();
            if (geo == null) {
                continue;
            }
            result.add(new NearestPlaceInfo(place, GeoHelper.calcDistanceLatLng(location.getLatitude(),
                    location.getLongitude(), geo.getLatitude(), geo.getLongitude())));
        }
        Collections.sort(result, new Comparator<NearestPlaceInfo>() {
            @Override
            public int compare(NearestPlaceInfo a, NearestPlaceInfo b) {
                return Double.compare(a.distance, b.distance);
            }
        });
        if (limit != null && limit >= 0 && result.size() > limit) {
            return new ArrayList<>(result.subList(0, limit));
        }
        return result;
    }

    private static boolean hasLocationType(Place place, List<PlaceLocationType> locationTypes) {
        if (place.getLocationType() == null) {
            return false;
        }
        for (PlaceLocationType type : locationTypes) {
            if (type != null && type.getId() == place.getLocationType()) {
                return true;
            }
        }
        return false;
    }

    private static Place nearestOnLayer(List<Place> places, LocationCoordinate location) {
        if (location == null) {
            return null;
        }
        Place result = null;
        double best = Double.MAX_VALUE;
        for (Place place : places) {
            LocationCoordinate l = place.getLocation();
            if (l == null) {
                continue;
            }
            if (location.hasLayerIndex() && l.hasLayerIndex() && location.getLayerIndex() != l.getLayerIndex()) {
                continue;
            }
            double d = GeoHelper.calcDistance(location, l);
            if (d < best) {
                best = d;
                result = place;
            }
        }
        return result;
    }

    private List<Place> queryPlaces(String sql, String[] selectionArgs) {
        final List<Place> result = new ArrayList<>();
        query(sql, selectionArgs, new DbQueryHandler() {
            @Override
            public void onNewCursor(Cursor cursor) {
                while (cursor.moveToNext()) {
                    Integer layerIndex = getInt(cursor, "layer_index", LocationCoordinate.UNDEFINED_LAYER_INDEX);
                    Double geoLat = getDouble(cursor, "geo_lat", 0.0);
                    Double geoLong = getDouble(cursor, "geo_long", 0.0);
                    Double altitude = getDouble(cursor, "altitude", 0.0);
                    LocationCoordinate geoLocation = new LocationCoordinate(geoLat, geoLong, altitude, true);
                    geoLocation.setLayerIndex(layerIndex);
                    LocationCoordinate location;
                    if (cursor.isNull(cursor.getColumnIndexOrThrow("scene_lat"))) {
                        location = new LocationCoordinate(geoLocation);
                    } else {
                        location = new LocationCoordinate(getDouble(cursor, "scene_lat"), getDouble(cursor, "scene_long"), altitude, false);
                        location.setLayerIndex(layerIndex);
                    }
                    Integer positionType = getInt(cursor, "sys_place_position_type_id", 1);
                    location.setInside(positionType == 1);
                    Integer floorId = getInt(cursor, "mod_floor_id", null);
                    Place place = new Place(getInt(cursor, "id"), getString(cursor, "map_id"),
                            getInt(cursor, "sys_place_location_type_id"),
                            cursor.isNull(cursor.getColumnIndexOrThrow("mod_floor_id")) ? null : String.valueOf(floorId),
                            getString(cursor, "name"), getString(cursor, "address"), location, geoLocation,
                            getInt(cursor, "mod_venue_id"), getString(cursor, "tags"));
                    place.setConfig(getString(cursor, "config"));
                    place.setInside(positionType == 1);
                    result.add(place);
                }
            }
        });
        return result;
    }

    // ---------------------------------------------------------------- place location types

    public List<PlaceLocationType> getPlaceLocationTypeList() {
        List<PlaceLocationType> result = new ArrayList<>();
        for (Integer id : getPlaceLocationTypeNames().keySet()) {
            PlaceLocationType type = PlaceLocationType.fromInt(id);
            if (type != null && !result.contains(type)) {
                result.add(type);
            }
        }
        return result;
    }

    public Map<Integer, String> getPlaceLocationTypeNames() {
        return queryLocationTypes("name");
    }

    public Map<Integer, String> getPlaceLocationTypeIcons() {
        return queryLocationTypes("img_url");
    }

    public String getPlaceLocationTypeName(int locationTypeId) {
        final String[] result = {null};
        query("SELECT name FROM sys_place_location_type WHERE id = ?", args(locationTypeId), new DbQueryHandler() {
            @Override
            public void onNewCursor(Cursor cursor) {
                if (cursor.moveToFirst()) {
                    result[0] = getString(cursor, "name");
                }
            }
        });
        return result[0];
    }

    public List<Integer> getPlaceLocationTypeNearestMe() {
        final List<Integer> result = new ArrayList<>();
        query("SELECT id FROM sys_place_location_type WHERE nearest_me = 1 ORDER BY id", null, new DbQueryHandler() {
            @Override
            public void onNewCursor(Cursor cursor) {
                while (cursor.moveToNext()) {
                    result.add(getInt(cursor, "id"));
                }
            }
        });
        return result;
    }

    private Map<Integer, String> queryLocationTypes(final String column) {
        final Map<Integer, String> result = new LinkedHashMap<>();
        query("SELECT id, name, img_url FROM sys_place_location_type "
                + "WHERE id IN (SELECT sys_place_location_type_id FROM mod_place) ORDER BY id", null, new DbQueryHandler() {
            @Override
            public void onNewCursor(Cursor cursor) {
                while (cursor.moveToNext()) {
                    result.put(getInt(cursor, "id"), getString(cursor, column));
                }
            }
        });
        return result;
    }

    // ---------------------------------------------------------------- helpers

    private static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i] == null ? "" : String.valueOf(values[i]);
        }
        return result;
    }

    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
