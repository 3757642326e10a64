package com.evmetia.sdk.map;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evmetia.lib.visioglobe.LibMain;
import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.core.interfaces.IEvmetiaSdk;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.map.utils.MapUtils;
import com.visioglobe.libVisioMove.VgIApplication;
import com.visioglobe.libVisioMove.VgIDatabase;
import com.visioglobe.libVisioMove.VgIEngine;
import com.visioglobe.libVisioMove.VgIMapModule;
import com.visioglobe.libVisioMove.VgIModule;
import com.visioglobe.libVisioMove.VgIModuleManager;
import com.visioglobe.libVisioMove.VgIRouteCallback;
import com.visioglobe.libVisioMove.VgIRouteCallbackRefPtr;
import com.visioglobe.libVisioMove.VgIRouteDestinationsOrder;
import com.visioglobe.libVisioMove.VgIRouteRefPtr;
import com.visioglobe.libVisioMove.VgIRouteRequestParameters;
import com.visioglobe.libVisioMove.VgIRoutingModule;
import com.visioglobe.libVisioMove.VgIRoutingNodeRefPtr;
import com.visioglobe.libVisioMove.VgIRoutingNodeRefPtrVector;
import com.visioglobe.libVisioMove.VgLayerRefPtr;
import com.visioglobe.libVisioMove.VgLayerVector;
import com.visioglobe.libVisioMove.VgPosition;
import com.visioglobe.libVisioMove.VgRouteRequestStatus;
import com.visioglobe.libVisioMove.VgSurfaceView;
import com.visioglobe.libVisioMove.libVisioMove;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

public class MapKit {
    public static final String TAG = MapKit.class.getSimpleName();
    // sdk
    private static IEvmetiaSdk evmetiaSdk;
    // list with all the Maps (INDOOR VIS)
    private static List<MapInfo> mapList = new ArrayList<>();

    /**
     * Use this method to retrieve the SDK
     */
    public static IEvmetiaSdk getEvmetiaSdk() {
        return evmetiaSdk;
    }


    /**
     * Inits MapKit
     */
    public static void init(IEvmetiaSdk sdk, List<MapInfo> mapListInfo) {
        Log.d(Config.TAG, "com.evmetia.sdk.map.MapKit.init()");
        evmetiaSdk = sdk;
        // evmetiaSdk must be set before any method that calls getEvmetiaSdk().getContext().
        // Until init runs, those methods throw NullPointerException.
        LibMain.init(sdk.getContext());

        // map
        mapList.clear();
        // The list is replaced, not merged. The caller's list is copied into the shared static
        // list, and getMapList exposes that same mutable instance.
        mapList.addAll(mapListInfo);
    }


    /**
     * This method returns the Map List.
     *
     * @return List with all the maps or an empty List
     */
    public static List<MapInfo> getMapList() {
        return mapList;
    }


    /**
     * This method returns default mapId. Default map means that it is bundled in the project
     *
     * @return mapId for default map; -1 if there are no maps available
     */
    public static int getDefaultMapId() {
        // mapList is never null as initialised here, so an empty list is the real case. A bundled
        // map takes priority over list order.
        if (mapList == null || mapList.isEmpty())return -1;

        // search for default map
        for (MapInfo mapInfo : mapList) {
            if (mapInfo.isBundledAsset()) return mapInfo.getMapId();
        }

        // if default map is not found just return the first map available
        return mapList.get(0).getMapId();
    }


    /**
     * This method returns an instance of MapInfo for a specified Map ID.
     *
     * MapKit.getMapList() contains a list with all the maps available. Every element
     * in the list is an instance of MapInfo. We can use it to get details about a map.
     *
     * @param mapId id for the target map
     * @return instance of MapInfo for the specified mapId, or null if there is none
     */
    public static MapInfo getMapInfoForId(int mapId){
        for (MapInfo mapInfo : mapList) {
            if (mapInfo.getMapId() == mapId) return mapInfo;
        }
        return null;
    }


    /**
     * This method returns TRUE if the Map ID is currently being downloaded in background.
     *
     * @param mapId map id to be checked
     * @return TRUE if map is currently being downloaded in background
     */
    public static boolean isDownloadingInBackground(int mapId){
        boolean isDownloading = false;
        MapInfo mapInfo = getMapInfoForId(mapId);

        if (mapInfo != null) {
            Log.d(TAG, "isDownloadingInBackground");
            Log.d(TAG, "-------------------------");
            Log.d(TAG, "isMapLoading = " + (mapInfo.isMapLoading() ? "YES" : "NO"));
            Log.d(TAG, "isMapUpdating = " + (mapInfo.isMapUpdating() ? "YES" : "NO"));

            // map is being downloaded or being updated
            isDownloading = mapInfo.isMapLoading() || mapInfo.isMapUpdating();
        }

        return isDownloading;
    }


    /**
     * This method returns TRUE if the map and its database for the Map ID are installed on the device.
     *
     * @return TRUE if map is available
     */
    public static boolean isMapReady(int mapId) {
        Context context = getEvmetiaSdk().getContext();
        boolean b = MapUtils.isMapInstalled(context, mapId);
        boolean b2 = MapUtils.isDbInstalled(context, mapId);
        // Both the map and its database must be installed, and both must be at the expected
        // version. isAnyMapReady below accepts any installed version.
        return b && b2;
    }
    public static boolean isAnyMapReady(int mapId) {
        Context context = getEvmetiaSdk().getContext();
        boolean b = MapUtils.isMapInstalledIgnoreVersion(context, mapId);
        boolean b2 = MapUtils.isDbInstalledIgnoreVersion(context, mapId);
        return b && b2;
    }



    /* ************************************************** */
    /* Utils
    /* ************************************************** */

    /**
     * This method returns an instance of MapInfo for the mapId provided
     */
    public static MapInfo getBundledMapInfoForId(int mapId) {
        return getEvmetiaSdk().getBundledMapInfo(mapId);
    }



    /**
     * Currently does nothing and always reports success
     */
    public static boolean loadMap(Context context, int mapId) {
        return true;
    }

    public static void shutdown() {
    }

    /**
     * Retrieves the distance between various points on on map
     *
     * @param mapId     - id of the map
     * @param callback  - mechanism for passing around the data. For more details refer to GetRouteDistanceCallback.
     */
    public static void getRouteDistance(final int mapId, final MapKit.GetRouteDistanceCallback callback) {
        // When the map is unknown, only onError fires: no onInit and no onEnd. It fires
        // synchronously on the caller's thread.
        final MapInfo mapInfo = getMapInfoForId(mapId);

        // map not found
        if (mapInfo == null) {
            callback.onError("Map ID " + mapId + " not available");
            return;
        }

        // Unlike getMapFloors, this path is fixed to the PVRTC configuration inside the bundle
        // directory, and no unpacking is attempted.
        final String vgConfigFile = MapUtils.getBundleMapCompletePath(getEvmetiaSdk().getContext(), mapId) + "/Data.mapeditor/PVRTC/vg_config.xml";

        VgSurfaceView vgSurfaceView = new VgSurfaceView(getEvmetiaSdk().getContext());
        // The whole computation runs on the surface view's GL thread. This method returns before
        // any callback fires, and every callback method is invoked on that thread.
        vgSurfaceView.queueEvent(new Runnable() {
            double routeDistance = Double.NaN;

            private boolean loadMapConfigurationGL(VgSurfaceView vgSurfaceView, String uri) {
                if (vgSurfaceView == null) return false;

                VgIDatabase db = vgSurfaceView.getApplication().editEngine().editDatabase();
                boolean config = db.loadConfiguration(uri, mapInfo.getSecretCode(), mapInfo.getLicenseID());

                // Dataset 0 is selected only when the configuration loaded, because &&
                // short-circuits.
                return config && db.selectDataset(0);
            }

            private VgPosition vgPosFromLocationCoordinateGL(VgSurfaceView vgSurfaceView, LocationCoordinate coordinate) {
                VgPosition pos;

                // Geo coordinates are given to VgPosition as longitude first, then latitude. Scene
                // coordinates use x and y in the scene SRS.
                if (coordinate.isUsingGeoCoordinates()) {
                    pos = new VgPosition(coordinate.getLongitude(), coordinate.getLatitude(), coordinate.getAltitude(),
                            vgSurfaceView.getApplication().editEngine().getPositionToolbox().getGeoReferencedSRS());
                } else {
                    pos = new VgPosition(coordinate.getX(), coordinate.getY(), coordinate.getAltitude(),
                            vgSurfaceView.getApplication().editEngine().getPositionToolbox().getSceneSRS());
                }

                return pos;
            }

            class RouteDistanceCallback extends VgIRouteCallback {
                public RouteDistanceCallback() {
                    super();
                }

                public void notifyRouteComputed(VgRouteRequestStatus status, VgIRouteRefPtr vgIRouteRefPtr) {
                    if (vgIRouteRefPtr != null && status.swigValue() == VgRouteRequestStatus.eSuccess.swigValue()) {
                        // Only a successful status with a route replaces the NaN sentinel, so any
                        // other outcome leaves this destination's distance as NaN.
                        routeDistance = vgIRouteRefPtr.getLength();
                    }
                }
            }

            @Override
            public void run() {
                // onInit fires before the configuration is loaded, and it fires even when loading
                // then fails.
                callback.onInit();
                if (loadMapConfigurationGL(vgSurfaceView, vgConfigFile)) {
                    callback.onStart();

                    Object start = callback.provideStart();
                    // A String start is treated as a routing node identifier, and a
                    // LocationCoordinate is converted to a position. Any other type, including
                    // null, is rejected.
                    boolean startIsMapId = start instanceof String;
                    boolean startIsLocationCoordinate = start instanceof LocationCoordinate;

                    if (startIsMapId || startIsLocationCoordinate) {
                        List<String> destinations = callback.provideDestinations();
                        // Pre-filled with NaN so distances always has the same size and order as
                        // destinations, even when routing is unavailable.
                        List<Double> distances = new ArrayList<>();
                        for (int i = 0; i < destinations.size(); i++) {
                            distances.add(Double.NaN);
                        }

                        VgIModuleManager mm = vgSurfaceView.getApplication().editModuleManager();

                        VgIModule iModule = mm.queryModule("Routing");
                        if (iModule != null) {
                            VgIRoutingModule routingModule = libVisioMove.castToIRoutingModule(iModule);
                            if (routingModule != null) {
                                VgIRouteRequestParameters rqParam = new VgIRouteRequestParameters();
                                // The parameters object is reused across destinations. Origin,
                                // destinations and callback are overwritten on each pass, and only
                                // one target is set per request, so each distance is a separate
                                // route from the start.
                                rqParam.setMDestinationsOrder(VgIRouteDestinationsOrder.eOptimalFinishOnLast);

                                for (int i = 0; i < destinations.size(); i++) {
                                    // Reset before each destination so that a failed or skipped
                                    // route cannot reuse the previous destination's length. The
                                    // check below relies on the callback having set this during
                                    // computeRoute, before it returns.
                                    routeDistance = Double.NaN;

                                    VgIRoutingNodeRefPtr source;
                                    if (startIsMapId) {
                                        String startMapId = (String) start;
                                        source = routingModule.getRoutingSolver().getRoutingNode(startMapId);
                                    } else {
                                        LocationCoordinate startLocationCoordinate = (LocationCoordinate) start;
                                        VgPosition startPos = vgPosFromLocationCoordinateGL(vgSurfaceView, startLocationCoordinate);
                                        source = routingModule.getRoutingSolver().getRoutingNode(startPos);
                                    }

                                    if (source != null && source.isValid()) {
                                        rqParam.setMOrigin(source);
                                        String destination = destinations.get(i);
                                        VgIRoutingNodeRefPtr targetNode = routingModule.getRoutingSolver().getRoutingNode(destination);

                                        // Unlike source, targetNode is not null-checked before
                                        // isValid() is called.
                                        if (targetNode.isValid()) {
                                            VgIRoutingNodeRefPtrVector targetNodes = new VgIRoutingNodeRefPtrVector();
                                            targetNodes.add(targetNode);
                                            rqParam.setMDestinations(targetNodes);
                                            // A new callback is attached for every request. Its
                                            // result lands in the shared routeDistance field of
                                            // the enclosing Runnable.
                                            rqParam.setMCallback(new VgIRouteCallbackRefPtr(new RouteDistanceCallback()));
                                            routingModule.getRoutingSolver().computeRoute(rqParam);
                                        }
                                    }

                                    if (!Double.isNaN(routeDistance)) {
                                        // Rounds to five decimal places, e.g. 12.3456789 becomes
                                        // 12.34568. A destination whose route was not computed
                                        // keeps NaN in its slot.
                                        distances.set(i, Math.round(routeDistance * 100000.0) / 100000.0);
                                    }
                                }
                            }
                        }

                        // Reached even if the Routing module is missing, in which case every
                        // distance stays NaN.
                        callback.onDistanceCalculated(start, destinations, distances);
                    } else {
                        callback.onError("Start has to be either String (map ID) or LocationCoordinate");
                        // Returning here skips onEnd, so an invalid start ends with onError alone.
                        // A configuration failure still reaches onEnd below.
                        return;
                    }
                } else {
                    callback.onError("Unable to open map configuration for map ID " + mapId);
                }
                callback.onEnd();
            }
        });

    }



    /**
     * Retrieves the floor data for a map
     *
     * @param mapId     - id of the map
     * @return list with the floors of the map, or null if the map is not available or its floors could not be read
     */
    public static List<Floor> getMapFloors(int mapId) {
        // create result list
        List<Floor> floorList = new ArrayList<>();

        // get map details
        final MapInfo mapInfo = getMapInfoForId(mapId);
        if (mapInfo == null) {
            Log.e(TAG, "Map ID " + mapId + " not available");
            return null;
        }

        Context context = getEvmetiaSdk().getContext();

        // retrieve the map
        final String vgConfigFile = MapUtils.getLocalConfigPathForMap(MapUtils.getBundleMapCompletePath(context, mapId));
        boolean b = new File(vgConfigFile).exists();
        boolean doesBundleExist = MapUtils.doesBundleExist(context, mapId); // if fileKit bundles exist in the app
        // The bundle is unpacked only when the local config is missing. b is recomputed afterwards
        // but never read again, and the GL task runs even if the file still does not exist.
        if (!b && doesBundleExist) {
            Log.e(TAG, "Unpacking map from the bundle");
            // unpack from the bundle if available and config file is not unpacked
            String asset = MapUtils.getAlternateMapAssetPath(mapId);
            String s = MapUtils.getAlternateConfigPathForMap(context, mapId);
            boolean unpackedMap = MapUtils.unzipBundledAssets(context, asset, s);
            if (unpackedMap) {
                Log.d(Config.TAG, "IndoorMapManagerVisioglobe.prepareMap: map file unpacked: " + asset);
            } else {
                Log.e(Config.TAG, "IndoorMapManagerVisioglobe.prepareMap: map file unpack error: " + asset);
            }
            b = new File(vgConfigFile).exists();
        }


        VgSurfaceView vgSurfaceView = new VgSurfaceView(context);
        FutureTask<Object> future = new FutureTask<Object>(new Runnable() {
            private VgIApplication vgApplication;
            private VgIEngine vgEngine;
            private VgIMapModule vgMapModule;
            private VgIDatabase vgDatabase;


            private boolean loadMapConfigurationGL(VgSurfaceView vgSurfaceView, String uri) {
                this.vgApplication = vgSurfaceView.getApplication();
                this.vgEngine = vgApplication.editEngine();
                this.vgDatabase = vgEngine.editDatabase();
                boolean config = vgDatabase.loadConfiguration(uri, mapInfo.getSecretCode(), mapInfo.getLicenseID());

                // The Map module is optional. If it is absent, vgMapModule stays null and
                // getLayerAltitudeByNameGL would throw on the first named layer.
                if (config && vgDatabase.selectDataset(0)) {

                    VgIModuleManager mm = this.vgApplication.editModuleManager();
                    if (mm != null) {
                        VgIModule iModule = mm.queryModule("Map");
                        if (iModule != null) {
                            this.vgMapModule = libVisioMove.castToIMapModule(iModule);
                        }
                    }
                    return true;
                }
                return false;
            }

            private VgLayerVector getSurfaceViewLayersGL(VgSurfaceView vgSurfaceView) {
                return this.vgApplication.editEngine().editLayerManager().getLayers();
            }

            private double getLayerAltitudeByNameGL(String layerName) {
                float[] mMinHeight = new float[1];
                float[] mMaxHeight = new float[1];
                double altitude = 0;
                if (this.vgMapModule.getHeightRangeForLayer(layerName, mMinHeight, mMaxHeight)) {
                    // The altitude is the midpoint of the layer's height range, e.g. heights 4 and
                    // 8 give 6. It stays 0 when the range is unavailable.
                    altitude = (mMinHeight[0] + mMaxHeight[0]) / 2;
                }
                return altitude;
            }

            @Override
            public void run() {
                if (loadMapConfigurationGL(vgSurfaceView, vgConfigFile)) {
                    VgLayerVector layers = getSurfaceViewLayersGL(vgSurfaceView);
                    if (layers != null) {
                        long layersCount = layers.size();
                        for (int i = 0; i < layersCount; i++) {
                            VgLayerRefPtr layer = layers.get(i);
                            if (layer != null) {
                                String name = layer.getName();

                                // Layers with an empty name are skipped, but layerIndex still
                                // records the position in the engine's full layer list, so indices
                                // can have gaps.
                                if (!TextUtils.isEmpty(name)) {
                                    Double altitude = getLayerAltitudeByNameGL(name);
                                    Floor floor = new Floor();
                                    floor.setMapId(name);
                                    floor.setAltitude(altitude);
                                    floor.setLayerIndex(i);
                                    floorList.add(floor);
                                }
                            }
                        }
                    }
                }
            }
        }, null);

        // The FutureTask runs on the GL thread while the caller blocks on get(). Calling this from
        // the GL thread itself would therefore never return.
        vgSurfaceView.queueEvent(future);

        try {
            // Any exception is printed and null is returned, as for an unknown map, so a partial
            // list is never returned as if it were complete.
            future.get();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            return null;
        }

        return floorList;
    }



    /* ************************************************** */
    /* Callbacks
    /* ************************************************** */

    /**
     * This interface is used to interact with MapKit (provide and get data) while computing route
     * distances. The methods are called in this order:
     *      onInit (before the map configuration is loaded)
     *      onStart (after the map configuration is loaded)
     *      provideStart (get the 'starting point' for the routes)
     *      provideDestinations (get list with all the destinations)
     *      onDistanceCalculated (returns route distances)
     *      onEnd
     * onError is called when the map configuration can't be loaded or the start is invalid.
     */
    public interface GetRouteDistanceCallback {
        void onInit();
        void onStart();
        void onEnd();
        void onError(String errorDescription);

        // needs to return the starting point for the routes:
        // either a String (map ID) or a LocationCoordinate
        Object provideStart();

        // will return a list with all destinations
        List<String> provideDestinations();

        void onDistanceCalculated(Object start, List<String> destinations, List<Double> distances);
    }
}
