package com.evmetia.medinav3.debug.health.main;

import android.text.TextUtils;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.data.DbQuery;
import com.evmetia.medinav3.debug.health.BaseHealthCheckTest;
import com.evmetia.medinav3.debug.health.OnEachCampusTest;
import com.evmetia.medinav3.search.SearchListFragment3;
import com.evmetia.medinav3.search.SearchListItem;
import com.evmetia.medinav3.ui.config.UiConfig;
import com.evmetia.medinav3.ui.config.UiConfigDirectoryTile;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.health.Test;
import com.evmetia.sdk.health.TestResult;
import com.evmetia.sdk.map.MapKit;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class that holds Test objects used to perform
 * directory tiles tests.
 */
public class DirectoryTilesTests {

    /**
     * Test that checks directory top title image URL
     */
    public static final BaseHealthCheckTest topImageURLTest = new BaseHealthCheckTest(
            "Test Top Image URL",
            "Checks if Top Image URL is set",
            "Campuses with invalid Top Image URL:",
            new OnEachCampusTest() {

                @Override
                public void onEachCampusExecute(TestResult testResult, Venue venue, UiConfig config) {

                    // The English top title labels the failure, so a missing directory or title
                    // throws instead of reporting.
                    testURL(
                            testResult,
                            config.getDirectory().getTopImgUrl(),
                            config.getDirectory().getTopTitle().getLocalizedLabel("en")
                    );
                }
            });

    /**
     * Test that checks menu top title image URL
     */
    public static final BaseHealthCheckTest invalidMenuTopImageURLTest = new BaseHealthCheckTest(
            "Test Menu Top Image URL",
            "Checks if Menu Top Image URL is set",
            "Campuses with invalid Menu Top Image URL:",
            new OnEachCampusTest() {

                @Override
                public void onEachCampusExecute(TestResult testResult, Venue venue, UiConfig config) {

                    // Labeled with the directory's top title, not the menu's, so both URL tests
                    // name failures the same way.
                    testURL(
                            testResult,
                            config.getMenu().getTopImgUrl(),
                            config.getDirectory().getTopTitle().getLocalizedLabel("en")
                    );
                }
            });

    /**
     * Test that checks all directory tiles image URL
     */
    public static final BaseHealthCheckTest invalidDirectoryTilesImageURLTest = new BaseHealthCheckTest(
            "Test Directory Tiles Image URL",
            "Checks if all Directory tiles has Image URL is set",
            "Directory Tiles with invalid Image URL:",
            new OnEachDirectoryTileTest() {

                @Override
                public void onEachDirectoryTileCheck(TestResult testResult, Venue venue, UiConfigDirectoryTile tile) {

                    testURL(
                            testResult,
                            tile.getImgUrl(),
                            tile.getLabel()
                    );
                }
            });

    /**
     * Test that checks REDIRECT directory tiles URL
     */
    public static final BaseHealthCheckTest invalidURLTileTypeTest = new BaseHealthCheckTest(
            "Test Redirect Tiles URL",
            "Checks if Directory tiles that redirects to an URL is set properly",
            "Tiles with invalid URL set on config:",
            new OnEachDirectoryTileTest() {

                @Override
                public void onEachDirectoryTileCheck(TestResult testResult, Venue venue, UiConfigDirectoryTile tile) {

                    // Only tiles that open a URL are checked; others pass without comment.
                    if ("didPressOpenUrl".equals(tile.getTarget())) {
                        // Its return value is discarded.
                        MapKit.getDefaultMapId();
                        DbQuery query = App.helper().getQueryFromKey(tile.getQueryKey());

                        if (query != null) {
                            testURL(
                                    testResult,
                                    App.helper().getUrlFromQuery(query),
                                    tile.getLabel()
                            );
                        } else {
                            // The entity is listed and a detail naming the venue and the missing
                            // key is added.
                            testResult.addErrorEntity(tile.getLabel());
                            testResult.addFailureDetail(
                                    venue.getName(),
                                    tile.getLabel() + " - " +
                                            "Couldn't retrieve query from key: " + tile.getQueryKey()
                            );
                        }
                    }
                }
            });

    /**
     * Test that checks if all Directory Tiles
     * has valid query to be executed
     */
    public static final BaseHealthCheckTest invalidDirectoryFilterTilesTest = new BaseHealthCheckTest(
            "Test empty Directories Tiles Queries",
            "Checks if a Directory tiles has empty queries to be executed",
            "Tiles with invalid queries:",
            new OnEachDirectoryTileTest() {

                @Override
                public void onEachDirectoryTileCheck(TestResult testResult, Venue venue, UiConfigDirectoryTile tile) {

                    // Runs for every tile regardless of target, so tiles without a query key are
                    // reported too.
                    testQueryFromKey(testResult, tile.getLabel(), tile.getQueryKey());
                }
            });

    /**
     * Test that checks if all two level filter Directory Tiles
     * has valid query for 2nd level search to be executed
     */
    public static final BaseHealthCheckTest invalid2LevelDirectoryFilterTilesTest = new BaseHealthCheckTest(
            "Test empty Directories Tiles 2nd level Queries",
            "Checks if a Directory tiles has empty queries for 2nd level filter to be executed",
            "Tiles with invalid 2nd level queries:",
            new OnEachDirectoryTileTest() {

                @Override
                public void onEachDirectoryTileCheck(TestResult testResult, Venue venue, UiConfigDirectoryTile tile) {

                    // Only two-level filter tiles use a second query key; other tiles are skipped.
                    if ("didPressTwoLevelFilter".equals(tile.getTarget())) {
                        testQueryFromKey(testResult, tile.getLabel(), tile.getQueryKey2());
                    }
                }
            });

    /**
     * Test that checks if all Directory Tiles (FILTER and FILTER_GROUPED)
     * is returning a valid (not empty) result when the query from 1st level key
     * is executed.
     */
    public static final BaseHealthCheckTest invalidQueryResult1stLevelDirectoryFilterTilesTest = new BaseHealthCheckTest(
            "Test query results for first level Directory Tile Filter",
            "Checks if a Directory tiles has an empty or invalid result for 1st level filter",
            "Tiles with invalid 1st level queries result:",
            new OnEachDirectoryTileTest() {

                @Override
                public void onEachDirectoryTileCheck(TestResult testResult, Venue venue, UiConfigDirectoryTile tile) {

                    // Only the two filter targets run their first-level query; the group parameter
                    // is null so no level2Key is set.
                    if (("didPressFilterGrouped".equals(tile.getTarget()) ||
                            "didPressFilter".equals(tile.getTarget()))) {
                        checkQueryResult(
                                testResult,
                                venue.getID().toString(),
                                tile.getLabel(),
                                tile.getQueryKey(),
                                null
                        );
                    }
                }
            });

    /**
     * Test that checks if all two level filter Directory Tiles
     * are returning a valid (not empty) group list when the query from 1st level key
     * is executed.
     */
    public static final BaseHealthCheckTest invalidGroupsQueryResult2ndLevelDirectoryFilterTilesTest = new BaseHealthCheckTest(
            "Test query results for group search on second level Directory Tile Filter",
            "Checks if the group search on a Directory tiles has an empty or invalid result for 2nd level filter",
            "Tiles with invalid group search result:",
            new OnEachDirectoryTileTest() {
                // Built once when the test object is created and reused for every tile and campus.
                private SearchListFragment3 mSearchFragment =
                        (SearchListFragment3) App.factory().build(BaseClassFactory.CLASS_SEARCH_LIST_FRAGMENT);

                @Override
                public void onEachDirectoryTileCheck(TestResult testResult, Venue venue, UiConfigDirectoryTile tile) {

                    if ("didPressTwoLevelFilter".equals(tile.getTarget())) {
                        DbQuery query = App.helper().getQueryFromKey(tile.getQueryKey());

                        if (query != null) {
                            // Limits the group query to the campus being checked; the key is the
                            // venue id column name.
                            query.addOrUpdateParam(DB_VENUE_ID_COLUMN, venue.getID().toString());

                            List<SearchListItem> groups = mSearchFragment.get2ndLevelGroupsFromQuery(query);

                            // A null or empty group list fails the tile; a null query records
                            // nothing here.
                            if (groups == null || groups.isEmpty()) {
                                testResult.addErrorEntity(tile.getLabel());
                                testResult.addFailureDetail(
                                        venue.getName(),
                                        "Directory Tile: " + tile.getLabel() + "\n" +
                                                "Invalid result for 1st level query key: " + tile.getQueryKey() + "\n" +
                                                "1st Level query: " + query.getQueryWithParams().trim()
                                );
                            }
                        }
                    }
                }
            });

    /**
     * Test that checks if all two level filter Directory Tiles
     * are returning a valid (not empty) result when the query from 2nd level key
     * is executed for all available groups.
     */
    public static final BaseHealthCheckTest invalidQueryResult2ndLevelDirectoryFilterTilesTest = new BaseHealthCheckTest(
            "Test query results for second level Directory Tile Filter",
            "Checks if a Directory tiles has an empty or invalid result for 2nd level filter",
            "Tiles with invalid 2nd level queries result:",
            new OnEachDirectoryTileTest() {

                private SearchListFragment3 mSearchFragment =
                        (SearchListFragment3) App.factory().build(BaseClassFactory.CLASS_SEARCH_LIST_FRAGMENT);

                @Override
                public void onEachDirectoryTileCheck(TestResult testResult, Venue venue, UiConfigDirectoryTile tile) {

                    if ("didPressTwoLevelFilter".equals(tile.getTarget())) {
                        DbQuery query = App.helper().getQueryFromKey(tile.getQueryKey());

                        if (query != null) {
                            query.addOrUpdateParam(DB_VENUE_ID_COLUMN, venue.getID().toString());

                            List<SearchListItem> groups = mSearchFragment.get2ndLevelGroupsFromQuery(query);

                            // A null group list records nothing, and an empty one runs no checks;
                            // missing groups are reported by the preceding test.
                            if (groups != null) {
                                for (SearchListItem item : groups) {
                                    // Each group's id becomes the level2Key, so one tile can
                                    // produce a failure per empty group, labeled "tile - section".
                                    checkQueryResult(
                                            testResult,
                                            venue.getID().toString(),
                                            tile.getLabel() + " - " + item.getSectionTitle(),
                                            tile.getQueryKey2(),
                                            item.getId()
                                    );
                                }
                            }
                        }
                    }
                }
            });

    /**
     * Declared after the test fields that use it; being a compile-time constant, it is already set
     * when they run.
     */
    private static final String DB_VENUE_ID_COLUMN = "mod_venue_id";

    /**
     * @return {@link List} of tests on campus that related to
     * directory tests.
     */
    public static List<Test> getDirectoryTestList() {

        // Grouped as URL checks, then query-key checks, then query-result checks.
        List<Test> results = new ArrayList<>();
        results.add(topImageURLTest);
        results.add(invalidMenuTopImageURLTest);
        results.add(invalidDirectoryTilesImageURLTest);
        results.add(invalidURLTileTypeTest);

        results.add(invalidDirectoryFilterTilesTest);
        results.add(invalid2LevelDirectoryFilterTilesTest);
        results.add(invalidQueryResult1stLevelDirectoryFilterTilesTest);
        results.add(invalidGroupsQueryResult2ndLevelDirectoryFilterTilesTest);
        results.add(invalidQueryResult2ndLevelDirectoryFilterTilesTest);

        return results;
    }

    /**
     * Interface that serves as base for Directory Tests and iterates over
     * all tiles within a directory to perform a check.
     */
    private interface OnEachDirectoryTileTest extends OnEachCampusTest {

        @Override
        default void onEachCampusExecute(TestResult testResult, Venue venue, UiConfig config) {

            // Tiles are visited in configured row order; a missing directory or tiles section
            // throws.
            for (UiConfigDirectoryTile tile : config.getDirectory().getTiles().getRows()) {
                onEachDirectoryTileCheck(testResult, venue, tile);
            }

            // Failures added without a venue name, as testQueryFromKey and checkQueryResult do,
            // get the current campus name filled in once all tiles are done. Earlier failures
            // already have a name, so they are not overwritten.
            if (testResult.getStatus() == TestResult.Status.FAIL) {

                for (TestResult.Failure failure : testResult.getFailureList()) {
                    if (failure.getVenueName() == null) {
                        failure.setVenueName(venue.getName());
                    }
                }
            }
        }

        /**
         * Perform a check on a single Directory tile.
         *
         * @param testResult   is the resulting object from a test
         *                     used on a health check on a Campus
         * @param venue        is the feature associated with the Campus
         *                     that is being checked
         * @param config       is the Directory tile config that is being checked
         */
        void onEachDirectoryTileCheck(TestResult testResult, Venue venue, UiConfigDirectoryTile config);

        /**
         * Perform a check to verify if a query for a given query key is valid
         *
         * @param testResult  is the resulting object from a test
         *                    used on a health check on a Campus
         * @param label       Directory tile identification
         * @param queryKey    Tile query key to be checked
         */
        default void testQueryFromKey(TestResult testResult, String label, String queryKey) {

            // An empty or null key lists the tile as an error but adds no failure detail.
            if (TextUtils.isEmpty(queryKey)) {
                testResult.addErrorEntity(label);
            } else {
                // A key that resolves to a query passes; only a missing query is reported.
                DbQuery query = App.helper().getQueryFromKey(queryKey);

                if (query == null) {
                    testResult.addErrorEntity(label);
                    testResult.addFailureDetail("Directory Tile: " + label + "\n\t\t\t" +
                            "Query key: " + queryKey + " - Invalid query"
                    );
                }
            }
        }

        /**
         * Perform a check to verify if a query result from a given query key is valid (not empty)
         *
         * @param testResult   is the resulting object from a test
         *                     used on a health check on a Campus
         * @param venueId      is the feature associated with the Campus
         *                     that is being checked
         * @param label        Directory tile identification
         * @param queryKey     Tile query key to be checked
         * @param param2along  If a group search is also performed in one ot the
         *                     Directory tables on search. This param indicates the
         *                     value to be set to "level2Key" param on Query.
         */
        default void checkQueryResult(TestResult testResult, String venueId, String label, String queryKey, String param2along) {

            // A key with no query records nothing here; testQueryFromKey reports that case.
            DbQuery query = App.helper().getQueryFromKey(queryKey);

            if (query != null) {
                // Example: venueId "12" sets mod_venue_id to 12 so only that campus's places are
                // counted.
                query.addOrUpdateParam(DB_VENUE_ID_COLUMN, venueId);

                // level2Key is set only for a non-empty group id; null or "" runs the query at the
                // first level.
                if (!TextUtils.isEmpty(param2along)) {
                    query.addOrUpdateParam("level2Key", param2along);
                }

                List<Place> places = App.helper().getPlacesFromQuery(query);

                // Both null and an empty list count as no results.
                if (places == null || places.isEmpty()) {
                    testResult.addErrorEntity(label);
                    testResult.addFailureDetail(
                            "Directory Tile: " + label + "\n\t\t\t" +
                                    "Empty result for query key: " + queryKey + "\n\t\t\t" +
                                    "Query with params: " + query.getQueryWithParams()
                    );
                }
            }
        }
    }
}
