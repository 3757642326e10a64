/*
 * Defines a fixed set of DatabaseTest checks against tables in locations.db. In each check, the
 * rows the query returns are the problems reported. getTestList bundles all six into a new list
 * for TestExecutor. The instances are static and shared, so a setter or callback applied to one
 * affects every list returned.
 */
package com.evmetia.sdk.health.data.source;

import com.evmetia.sdk.health.Test;
import com.evmetia.sdk.health.data.DatabaseTest;

import java.util.ArrayList;
import java.util.List;

/**
 * Built-in database tests
 */

public class DataTests
{
    private DataTests()
    {
    }

    /**
     * Reports places whose floor id has no row in mod_floor. Because NOT IN with a NULL operand is
     * not true in SQL, a place with a NULL floor id is not reported here.
     */
    public static final DatabaseTest invalidFloorId = new DatabaseTest(
            "Test place floors",
            "Checks if all places have a valid floor id",
            "Found places with invalid floor ids:",
            "SELECT mod_floor_id, name FROM mod_place " +
                    "WHERE mod_floor_id NOT IN (SELECT id FROM mod_floor)",
            "locations.db", "mod_place", "name");

    /**
     * A place matches if either its location type id or its position type id is NULL or an empty
     * string; SQLite accepts == as equality.
     */
    public static final DatabaseTest placeWithEmptyCategories = new DatabaseTest(
            "Test place w/empty categories/poi",
            "Checks if all places have null/empty category/poi types.",
            "Found places with null/empty category/poi types:",
            "SELECT name FROM mod_place " +
                    "WHERE sys_place_location_type_id IS NULL OR sys_place_location_type_id = '' " +
                    "OR sys_place_position_type_id IS NULL OR sys_place_position_type_id == ''",
            "locations.db", "mod_place", "name");

    /**
     * For position type 1 the place needs a map id, a floor id, and both geo and scene
     * coordinates, or it is reported. For position type 2 it needs geo coordinates and must have
     * no map or floor id; a type 2 place with map_id 3, for example, is reported. Places with any
     * other position type never match.
     */
    public static final DatabaseTest placeWithEmptyLocationData = new DatabaseTest(
            "Test place location",
            "Checks if all places have empty/null location data.",
            "Found places with empty/null location data:",
            "SELECT name FROM mod_place WHERE " +
                    "( " +
                    "sys_place_position_type_id = 1" +
                    " AND " +
                    "( " +
                    "map_id IS NULL OR map_id = ''" +
                    " OR " +
                    "mod_floor_id IS NULL OR mod_floor_id = ''" +
                    " OR " +
                    "geo_lat IS NULL OR geo_long IS NULL" +
                    " OR " +
                    "scene_lat IS NULL OR scene_long IS NULL" +
                    " )" +
                    ")" +
                    "OR " +
                    "( " +
                    "sys_place_position_type_id = 2" +
                    " AND " +
                    "( " +
                    "geo_lat IS NULL OR geo_long IS NULL " +
                    " OR " +
                    "( map_id IS NOT NULL AND map_id != '' )" +
                    " OR " +
                    "( mod_floor_id IS NOT NULL AND mod_floor_id != '' )" +
                    " )" +
                    " )",
            "locations.db", "mod_place", "name");

    /**
     * A venue is reported unless its config contains, in order, locations", a colon,
     * [{"latitude":", ","longitude":" and "}, with anything between them. A NULL config makes NOT
     * LIKE yield NULL, so such a venue is not reported.
     */
    public static final DatabaseTest venueWithInvalidGeofence = new DatabaseTest(
            "Test Venues Geofence",
            "Checks if all venues has valid geofence.",
            "Found venues with invalid geofence format:",
            "SELECT name FROM mod_venue WHERE config NOT LIKE " +
                    "(\'%locations\"%:%[{\"latitude\":\"%\",\"longitude\":\"%\"}%\')",
            "locations.db", "mod_venue", "name");

    /**
     * Reports the id column, since the name is the very thing that is missing.
     */
    public static final DatabaseTest categoriesWithoutName = new DatabaseTest(
            "Test Categories Names",
            "Checks if all categories has valid names.",
            "Found categories(id) with invalid names:",
            "SELECT id FROM sys_place_location_type WHERE name IS NULL OR name = ''",
            "locations.db", "sys_place_location_type", "id");

    /**
     * DISTINCT reports each undefined category id once rather than once per place. Places with a
     * NULL category id are not matched because of NOT IN.
     */
    public static final DatabaseTest missingCategories = new DatabaseTest(
            "Test Missing Categories",
            "Checks if places category ids are present in categories table.",
            "Found categories(id) on places table not defined in categories table:",
            "SELECT DISTINCT sys_place_location_type_id " +
                    "FROM mod_place " +
                    "WHERE sys_place_location_type_id " +
                    "NOT IN " +
                    "( " +
                    "SELECT id " +
                    "FROM sys_place_location_type " +
                    ")",
            "locations.db", "mod_place", "sys_place_location_type_id");

    /**
     * Builds a new list on every call, but it holds the same shared instances.
     */
    public static List<Test> getTestList()
    {
        List<Test> tests = new ArrayList<>();
        tests.add(invalidFloorId);
        tests.add(placeWithEmptyCategories);
        tests.add(placeWithEmptyLocationData);
        tests.add(venueWithInvalidGeofence);
        tests.add(categoriesWithoutName);
        tests.add(missingCategories);
        return tests;
    }
}
