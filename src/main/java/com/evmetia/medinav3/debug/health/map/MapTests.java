/*
 * Defines two health checks that compare each venue's map data, read from the map files and the
 * VisioMove map module, against the floors, places and buildings in the local database.
 * getMapTestList collects both checks. Each check runs once per venue through a callback and adds
 * each mismatch as a failure detail under the venue name instead of throwing. The second check
 * uses OnEachMapTest, which finds or unpacks the venue's map configuration and loads it on the GL
 * thread of a hidden VgSurfaceView. It then hands the map module to onEachMapCheckGL while the
 * calling thread waits for the task to finish.
 */
package com.evmetia.medinav3.debug.health.map;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evmetia.medinav3.debug.health.BaseHealthCheckTest;
import com.evmetia.medinav3.debug.health.OnEachCampusTest;
import com.evmetia.medinav3.ui.config.UiConfig;
import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.core.model.Building;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.health.Test;
import com.evmetia.sdk.health.TestResult;
import com.evmetia.sdk.map.MapKit;
import com.evmetia.sdk.map.utils.MapUtils;
import com.visioglobe.libVisioMove.VgIApplication;
import com.visioglobe.libVisioMove.VgIDatabase;
import com.visioglobe.libVisioMove.VgIEngine;
import com.visioglobe.libVisioMove.VgIMapModule;
import com.visioglobe.libVisioMove.VgIModule;
import com.visioglobe.libVisioMove.VgIModuleManager;
import com.visioglobe.libVisioMove.VgStringVector;
import com.visioglobe.libVisioMove.VgSurfaceView;
import com.visioglobe.libVisioMove.libVisioMove;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

public class MapTests {

    /**
     * Pairs each map floor with a database floor by map ID and compares altitude and layer index.
     * It reports floors found on only one side.
     */
    public static final BaseHealthCheckTest checkFloorDifferencesVGLicense = new BaseHealthCheckTest(
            "Test Floor data from VG Map and Evmetia database",
            "Test Floor data from VG Map and Evmetia database",
            "Floors with invalid data:", new OnEachCampusTest() {


        @Override
        public void onEachCampusExecute(TestResult result, Venue venue, UiConfig config) {

            // This list is consumed as floors match. Each matched database floor is removed, so
            // after the loop it holds only floors that no map floor claimed. A second map floor
            // with the same map ID finds no partner unless the database also repeats that ID.
            List<Floor> floorsOnMapConfig = new MapDao().getFloorsForVenue(venue.getID());

            for (Floor f : MapKit.getMapFloors(venue.getMapID())) {
                boolean found = false;
                for (int floorIndex = 0; floorIndex < floorsOnMapConfig.size(); floorIndex++) {
                    Floor remote = floorsOnMapConfig.get(floorIndex);
                    if (f.getMapId().equals(remote.getMapId())) {
                        // The break below ends the scan right after this removal, so the shifted
                        // indexes are never read.
                        floorsOnMapConfig.remove(floorIndex);
                        found = true;
                        // Both altitude and layer index are compared with equals, so boxed values
                        // match by value and not by identity.
                        if (!remote.getAltitude().equals(f.getAltitude())) {
                            result.addFailureDetail(venue.getName(), "Floor with MapID: " +
                                    f.getMapId() + " altitude diverges between database and map");
                        }
                        if (!remote.getLayerIndex().equals(f.getLayerIndex())) {
                            result.addFailureDetail(venue.getName(), "Floor with MapID: " +
                                    f.getMapId() + " Layer Index diverges between database (" +
                                    remote.getLayerIndex() + ") and map(" + f.getLayerIndex() + ")");
                        }
                        break;
                    }
                }
                if (!found) {
                    result.addFailureDetail(venue.getName(), "Floor with MapID: " +
                            f.getMapId() + " not found on Evmetia database");
                }
            }

            // floors left over exist only in the database
            if (!floorsOnMapConfig.isEmpty()) {
                for (Floor f : floorsOnMapConfig) {
                    result.addFailureDetail(
                            venue.getName(),
                            "Floor: " + f.getName() + " with MapID: " +
                                    f.getMapId() + " not found on VG Map"
                    );
                }
            }
        }

    });

    /**
     * Builds a map from database map ID to a label, then walks every place ID the map module
     * reports. Each matched ID is removed, so the check reports module IDs missing from the
     * database and database IDs left unmatched.
     */
    public static final BaseHealthCheckTest compareAllMapIDVgLicense = new BaseHealthCheckTest(
            "Test Map IDs between VG Map and Evmetia database",
            "Test Map IDs between VG Map and Evmetia database",
            "Invalid Map IDs:", new OnEachMapTest() {

        @Override
        public void onEachMapCheckGL(TestResult result, Venue venue, VgIMapModule mapModule) {
            Map<String, String> placesOnDatabase = getAllDataBaseMapIds(venue.getID());

            VgStringVector placesOnModule = getAllVGMapIds(mapModule);
            // If the module returns no IDs or the database has none, the venue gets one general
            // failure instead of per-ID details.
            if ((placesOnModule != null) && (!placesOnModule.isEmpty()) && (!placesOnDatabase.isEmpty())) {
                String mapID;
                for (int x = 0; x < placesOnModule.size(); x++) {
                    mapID = placesOnModule.get(x);
                    // One fixed ID and any ID whose lower-case form contains "label" are never
                    // compared.
                    if (!mapID.equals("mapIconoutside0000") && (!mapID.toLowerCase().contains("label"))) {
                        String name = placesOnDatabase.get(mapID);
                        if (name == null) {
                            result.addFailureDetail(venue.getName(), "Map ID: " +
                                    mapID + " not found on license database");

                        } else {
                            // Removing the match leaves only database IDs that the map lacks,
                            // which the loop below reports.
                            placesOnDatabase.remove(mapID);
                        }
                    }
                }

                if (placesOnDatabase.size()>0){
                    for (Map.Entry<String, String> entry : placesOnDatabase.entrySet()) {
                        result.addFailureDetail(venue.getName(), entry.getValue() + " with MapID: " + entry.getKey() + " not found on Map");
                    }
                }
            } else {
                result.addFailureDetail(venue.getName(), "Couldn't retrive Map IDs");
            }
        }

        private VgStringVector getAllVGMapIds(VgIMapModule mapModule) {
            VgStringVector placesOnModule = new VgStringVector();
            mapModule.queryAllPlaceIDs(placesOnModule);
            return placesOnModule;
        }

        // Places are added before buildings, so a building that shares a map ID with a place
        // overwrites the place's label. TextUtils.isEmpty skips both null and empty IDs.
        private Map<String, String> getAllDataBaseMapIds(Integer venueId) {
            Map<String, String> placesOnDatabase = new HashMap<>();

            MapDao dao = new MapDao();
            List<Place> localPlaces = dao.getPlacesInVenue(venueId);
            String mapId;
            for (Place cf : localPlaces) {
                mapId = cf.getMapID();
                if (!TextUtils.isEmpty(mapId)) {
                    placesOnDatabase.put(mapId, "Place: " + cf.getName());
                }
            }
            List<Building> localBuildings = dao.getBuildingsForVenue(venueId);
            for (Building b : localBuildings) {
                mapId = b.getMapId();
                if (!TextUtils.isEmpty(mapId)) {
                    placesOnDatabase.put(mapId, "Building: " + b.getName());
                }
            }
            return placesOnDatabase;
        }
    });

    private MapTests() {
    }

    /**
     * Returns a new list on each call, with the floor check first and the map ID check second.
     */
    public static List<Test> getMapTestList() {
        List<Test> lista = new ArrayList<Test>();
        lista.add(checkFloorDifferencesVGLicense);
        lista.add(compareAllMapIDVgLicense);

        return lista;
    }

    /**
     * Implementers supply only onEachMapCheckGL. The default onEachCampusExecute prepares and
     * loads the venue's map before calling it.
     */
    public interface OnEachMapTest extends OnEachCampusTest {
        void onEachMapCheckGL(TestResult result, Venue venue, VgIMapModule mapModule);

        @Override
        default void onEachCampusExecute(TestResult result, Venue venue, UiConfig config) {
            Context c = EvmetiaSdk.getInstance().getContext();
            Integer mapId = venue.getMapID();
            MapInfo mapInfo = MapKit.getMapInfoForId(mapId);

            // Without map info there is no secret code or license ID for loading the
            // configuration, so the venue fails early.
            if (mapInfo == null) {
                result.addFailureDetail(venue.getName(), "Map ID " + mapId + " not available");
                return;
            } else {
                // check if the map is available locally
                String mapConfigPath = MapUtils.getAlternateConfigPathForMap(c, mapId);
                // mapFullPath stays null when there is no alternate config path, which makes
                // configFileExists false.
                String mapFullPath = !TextUtils.isEmpty(mapConfigPath)
                        ? MapUtils.getLocalConfigPathForMap(mapConfigPath)
                        : null;
                boolean configFileExists = !TextUtils.isEmpty(mapFullPath)
                        ? new File(mapFullPath).exists()
                        : false;
                boolean bundledConfigExists = MapUtils.doesBundleExist(c, mapId);

                // The bundle is unpacked only when the config file is missing and a bundle exists.
                // When neither exists, loading still goes ahead and its failure is reported inside
                // the task.
                if (!configFileExists && bundledConfigExists) {
                    Log.d("OnEachMapTest", "Unpacking map from the bundle");

                    String mapPath = MapUtils.getAlternateMapAssetPath(mapId);
                    boolean unpacked = MapUtils.unzipBundledAssets(
                            c,
                            mapPath,
                            MapUtils.getAlternateConfigPathForMap(c, mapId)
                    );

                    if (unpacked) {
                        Log.d(Config.TAG, "OnEachMapTest: map file unpacked: " + mapPath);
                    } else {
                        Log.e(Config.TAG, "IOnEachMapTest: map file unpack error: " + mapPath);
                    }
                    // the map cannot be checked without its unpacked files
                    if (!unpacked) {
                        result.addFailureDetail(venue.getName(), "Unable to unpack map from the bundle");
                        return;
                    }
                }

                // The view is created only to supply the VisioMove application and a GL thread;
                // this code never adds it to a layout.
                final VgSurfaceView hiddenVgSurfaceView = new VgSurfaceView(c);
                final String vgConfigFile = mapFullPath;
                // The runnable is wrapped in a FutureTask with a null result so the caller can
                // block on it with get().
                FutureTask h = new FutureTask(new Runnable() {

                    // These fields hold the engine objects built during loading. vgMapModule is
                    // set only on the path where loading returns true.
                    private VgIApplication vgApplication;
                    private VgIEngine vgEngine;
                    private VgIDatabase vgDatabase;
                    private VgIMapModule vgMapModule;

                    @Override
                    public void run(){
                        // The check runs only after a successful load, and each failed load step
                        // has already recorded its own detail.
                        if (loadMapConfigurationGL(hiddenVgSurfaceView, vgConfigFile)) {
                            onEachMapCheckGL(result, venue, vgMapModule);
                        }
                    }
                    private  boolean loadMapConfigurationGL(VgSurfaceView surfaceView, String vgConfigurationFile) {
                        vgApplication = surfaceView.getApplication();
                        vgEngine = vgApplication.editEngine();
                        vgDatabase = vgEngine.editDatabase();
                        // Loading goes in a fixed order: configuration with the license
                        // credentials from mapInfo, then dataset 0, then the module named "Map".
                        // Each failed step adds a distinct message and returns false.
                        if (vgDatabase.loadConfiguration(vgConfigurationFile, mapInfo.getSecretCode(), mapInfo.getLicenseID())) {
                            if (vgDatabase.selectDataset(0)){
                                VgIModuleManager vgModuleManager = vgApplication.editModuleManager();
                                if (vgModuleManager != null) {
                                    final VgIModule mapModule = vgModuleManager.queryModule("Map");
                                    if (mapModule != null) {
                                        vgMapModule = libVisioMove.castToIMapModule(mapModule);
                                        return true;
                                    } else {
                                        result.addFailureDetail(venue.getName(), "Coudn't get Map Module from VG");
                                    }
                                } else {
                                    result.addFailureDetail(venue.getName(), "Coudn't get Module Manager from VG");
                                }
                            } else {
                                result.addFailureDetail(venue.getName(), "Loading Map Dataset failed");
                            }
                        } else {
                            result.addFailureDetail(venue.getName(), "Loading Map Configuration failed");
                        }
                        return false;
                    }

                },null);
                // queueEvent runs the task on the view's GL thread, where all VisioMove calls in
                // the task are made.
                hiddenVgSurfaceView.queueEvent(h);
                // wait for the task on the GL thread to finish
                try {
                    // get blocks until run finishes. An exception thrown inside the task comes
                    // back wrapped, and its message is recorded for the venue.
                    h.get();
                } catch (Exception e) {
                    result.addFailureDetail(venue.getName(), e.getMessage());
                }
            }
        }
    }
}
