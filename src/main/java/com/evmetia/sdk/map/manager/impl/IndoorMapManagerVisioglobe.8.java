package com.evmetia.sdk.map.manager.impl;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evmetia.lib.visioglobe.Blocks.VgMyNavigationHelper;
import com.evmetia.lib.visioglobe.Blocks.VgMyParametersLoader;
import com.evmetia.lib.visioglobe.Blocks.VgMyPlaceConfigurationSetter;
import com.evmetia.lib.visioglobe.Blocks.VgMyRoutingHelper;
import com.evmetia.lib.visioglobe.Blocks.VgMyStackedLayerAndCameraHandler;
import com.evmetia.lib.visioglobe.Interfaces.VgMyLayerAndCameraListener;
import com.evmetia.lib.visioglobe.VgMyBasicApplicationController;
import com.evmetia.lib.visioglobe.VgMyExploreSolver;
import com.evmetia.lib.visioglobe.VgMyGeometryManager;
import com.evmetia.lib.visioglobe.VgMySurfaceView;
import com.evmetia.lib.visioglobe.VgMyTextureLoader;
import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.model.Building;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.utils.GeoHelper;
import com.evmetia.sdk.core.utils.MathHelper;
import com.evmetia.sdk.map.R;
import com.evmetia.sdk.map.manager.IndoorMapManager;
import com.evmetia.sdk.map.model.Marker;
import com.visioglobe.libVisioMove.VgIApplication;
import com.visioglobe.libVisioMove.VgICamera;
import com.visioglobe.libVisioMove.VgIModule;
import com.visioglobe.libVisioMove.VgIPlaceListener;
import com.visioglobe.libVisioMove.VgIPlaceListenerRefPtr;
import com.visioglobe.libVisioMove.VgIRouteCallback;
import com.visioglobe.libVisioMove.VgIRouteCallbackRefPtr;
import com.visioglobe.libVisioMove.VgIRouteDestinationsOrder;
import com.visioglobe.libVisioMove.VgIRouteRefPtr;
import com.visioglobe.libVisioMove.VgIRouteRequestParameters;
import com.visioglobe.libVisioMove.VgIRoutingModule;
import com.visioglobe.libVisioMove.VgIRoutingNodeRefPtr;
import com.visioglobe.libVisioMove.VgIRoutingNodeRefPtrVector;
import com.visioglobe.libVisioMove.VgIRoutingSolver;
import com.visioglobe.libVisioMove.VgLayer;
import com.visioglobe.libVisioMove.VgLayerVector;
import com.visioglobe.libVisioMove.VgPoint;
import com.visioglobe.libVisioMove.VgPosition;
import com.visioglobe.libVisioMove.VgPositionToolbox;
import com.visioglobe.libVisioMove.VgQuery;
import com.visioglobe.libVisioMove.VgRouteRequestStatus;
import com.visioglobe.libVisioMove.VgSpatialList;
import com.visioglobe.libVisioMove.VgSurfaceView;
import com.visioglobe.libVisioMove.libVisioMove;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * IndoorMapManager implementation for Visioglobe map technology
 */
public class IndoorMapManagerVisioglobe extends IndoorMapManager implements VgMySurfaceView.VgMySurfaceViewListener,
        VgMyLayerAndCameraListener,
        VgMyNavigationHelper.NearbyPlaceProvider {

    // map UI controller
    private VgMyBasicApplicationController mBasicAppController = null;

    // level handler
    private VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler = null;
    private VgMyParametersLoader mParametersLoader;

    // texture loader
    private VgMyTextureLoader mTextureLoader = null;

    // geometry manager
    private VgMyGeometryManager mGeometryManager = null;

    private VgMyExploreSolver mExploreSolver;

    private VgIPlaceListenerRefPtr mPlaceListener = null;

    // map markers and their mapping to internal markers
    private Map<Marker, ImageMarker> mapImageMarkers = new HashMap<Marker, ImageMarker>();

    // Map of texture assets
    private Map<String, Integer> textureMap = new HashMap<String, Integer>();

    protected final LocalBroadcastManager localBroadcastManager;

    private double calculateRouteDistance(final LocationCoordinate start, final LocationCoordinate destination) {
        // With no surface view, -1 is returned and no query is posted.
        if (getSurfaceView() == null) return -1;

        // Starts at -1 so a failed lookup (no application, no routing module, no solver, no
        // position toolbox, or a failed route) gives -1. The query reads this array back as its
        // result.
        final Double[] resultStore = {-1.0};
        // The routing work runs inside SurfaceViewEventQuery, and getEventResult() returns
        // whatever the runnable stored in resultStore.
        return new SurfaceViewEventQuery<Double>(new Runnable() {
            @Override
            public void run() {
                final VgIApplication app = getSurfaceViewApplicationGL();
                if (app == null) return;
                VgIModule mod = app.editModuleManager().queryModule("Routing");
                if (mod != null) {
                    final VgIRoutingModule routingModule = libVisioMove.castToIRoutingModule(mod);
                    if (routingModule != null) {
                        VgIRoutingSolver solver = routingModule.getRoutingSolver();
                        if (solver != null) {
                            final VgPositionToolbox positionToolbox = getPositionToolboxGL();
                            if (positionToolbox == null) return;
                            // A coordinate flagged as geo goes in as longitude, latitude, altitude
                            // in the geo-referenced SRS. Otherwise X and Y are taken as scene
                            // units in the scene SRS. Both branches pass longitude (or X) first.
                            final VgPosition src = start.isUsingGeoCoordinates() ? new VgPosition(start.getLongitude(), start.getLatitude(), start.getAltitude(), positionToolbox.getGeoReferencedSRS()) : new VgPosition(start.getX(), start.getY(), start.getAltitude(), positionToolbox.getSceneSRS());
                            final VgPosition dest = destination.isUsingGeoCoordinates() ? new VgPosition(destination.getLongitude(), destination.getLatitude(), destination.getAltitude(), positionToolbox.getGeoReferencedSRS()) : new VgPosition(destination.getX(), destination.getY(), destination.getAltitude(), positionToolbox.getSceneSRS());
                            final VgIRoutingNodeRefPtr originNode = solver.getRoutingNode(src);
                            final VgIRoutingNodeRefPtr destinationNode = solver.getRoutingNode(dest);

                            VgIRouteRequestParameters parms = new VgIRouteRequestParameters();
                            parms.setMOrigin(originNode);
                            VgIRoutingNodeRefPtrVector destinations = new VgIRoutingNodeRefPtrVector();
                            destinations.add(destinationNode);
                            parms.setMDestinations(destinations);
                            // There is only one destination, so this ordering mode just ends the
                            // route at that node.
                            parms.setMDestinationsOrder(VgIRouteDestinationsOrder.eOptimalFinishOnLast);
                            final RouteCalculateCallback routeCallback = new RouteCalculateCallback();
                            parms.setMCallback(new VgIRouteCallbackRefPtr(routeCallback));
                            solver.computeRoute(parms);
                            // computeRoute reports through the callback. The length is read right
                            // after the call, so this relies on notifyRouteComputed having run by
                            // then. If it has not run, the callback still holds its initial 0, and
                            // 0 is stored as the distance.
                            if(routeCallback.getRouteLength () != -1) {
                                resultStore[0] = routeCallback.getRouteLength();
                            }
                        }
                    }
                }
            }
        }, resultStore).getEventResult();
    }

    /**
     * No surface-view null check is made here. Unlike the coordinate overload, this relies on
     * getSurfaceViewApplicationGL() returning null when there is no view.
     */
    private double calculateRouteDistance(final String startMapId, final String destinationMapId) {
        // Same contract as the coordinate overload: -1 when any lookup or the route fails. Here
        // the nodes are looked up by map id, not by position.
        final Double[] resultStore = {-1.0};
        return new SurfaceViewEventQuery<Double>(new Runnable() {
            @Override
            public void run() {
                final VgIApplication app = getSurfaceViewApplicationGL();
                if (app == null) return;
                VgIModule mod = app.editModuleManager().queryModule("Routing");
                if (mod != null) {
                    final VgIRoutingModule routingModule = libVisioMove.castToIRoutingModule(mod);
                    if (routingModule != null) {
                        VgIRoutingSolver solver = routingModule.getRoutingSolver();
                        if (solver != null) {

                            final VgIRoutingNodeRefPtr originNode = solver.getRoutingNode(startMapId);
                            final VgIRoutingNodeRefPtr destinationNode = solver.getRoutingNode(destinationMapId);

                            VgIRouteRequestParameters parms = new VgIRouteRequestParameters();
                            parms.setMOrigin(originNode);
                            VgIRoutingNodeRefPtrVector destinations = new VgIRoutingNodeRefPtrVector();
                            destinations.add(destinationNode);
                            parms.setMDestinations(destinations);
                            parms.setMDestinationsOrder(VgIRouteDestinationsOrder.eOptimalFinishOnLast);
                            final RouteCalculateCallback routeCallback = new RouteCalculateCallback();
                            parms.setMCallback(new VgIRouteCallbackRefPtr(routeCallback));
                            solver.computeRoute(parms);
                            if (routeCallback.getRouteLength() != -1) {
                                resultStore[0] = routeCallback.getRouteLength();
                            }
                        }
                    }
                }
            }
        }, resultStore).getEventResult();
    }

    /**
     * Order matters: the texture loader must exist before the application controller, which takes
     * it, and before loadTexturesGL(), which fills it.
     */
    private void createLocalObjectsGL(Activity activity) {
        Log.d(Config.TAG, "IndoorMapManagerVisioglobe.createLocalObjectsGL()");

        mTextureLoader = new VgMyTextureLoader(activity, getSurfaceView());

        mGeometryManager = new VgMyGeometryManager(getSurfaceView());

        mBasicAppController = new VgMyBasicApplicationController(activity, mTextureLoader, getSurfaceView());

        loadTexturesGL();
    }

    private void loadTexturesGL() {
        textureMap.put("nav_route_blue_dot", R.drawable.nav_route_blue_dot);
        textureMap.put("nav_route_red_dot", R.drawable.nav_route_red_dot);
        textureMap.put("nav_route_green_dot", R.drawable.nav_route_green_dot);

        // Each texture is registered as an image and then as a marker under the same key, so a
        // marker can be looked up by its drawable's name.
        for (Map.Entry<String, Integer> entry : textureMap.entrySet()) {
            mTextureLoader.setImage(entry.getKey(), entry.getValue());
            mTextureLoader.setMarker(entry.getKey(), entry.getKey());
        }
    }

    /**
     * Wires up the map blocks only when VisioMove is valid and a surface view exists. With no
     * layers, nothing past the debug log is set up, so the layer handler, explore solver and
     * parameters loader stay null.
     */
    private void setupAppBlocksGL(Activity activity) {
        Log.d(Config.TAG, "IndoorMapManagerVisioglobe.setupAppBlocksGL()");

        final VgMySurfaceView surfaceView = this.getSurfaceView();

        if (mBasicAppController.isVisioMoveValid() && surfaceView != null) {
            final VgIApplication application = surfaceView.getApplication();
            if (application == null) return;

            final VgLayerVector layers = application.editEngine().editLayerManager().editLayers();
            if (layers == null) return;

            // For debugging purposes
            for (int i = 0; i < layers.size(); i++) {
                final VgLayer layer = layers.get(i).get();
                String s = "Layer[" + i + "]: name=" + layer.getName() +
                        ", altitude=" + this.getLayerAltitudeByNameGL(layer.getName());
                Log.d(Config.TAG, s);
            }

            if (layers.size() > 0) {

                // Layer and camera listener only if multiple levels
                if (layers.size() > 1)
                    mBasicAppController.addLayerAndCameraListener(this);

                mExploreSolver = new VgMyExploreSolver(activity);
                mLayerAndCameraHandler = new VgMyStackedLayerAndCameraHandler(this.getSurfaceView(), mBasicAppController, surfaceView.getWidth(), surfaceView.getHeight());
                mBasicAppController.setLayerAndCameraHandler(mLayerAndCameraHandler);

                String mapFilePathName = this.getMapVgConfigurationFile(activity.getApplicationContext());
                // Takes the grandparent directory of the configuration file. For a path like
                // a/b/c/map.xml this gives a/b. getParentFile() returns null when the path has no
                // parent, which would throw here.
                String mapFileContainerPath = new File(mapFilePathName).getParentFile().getParent();
                mParametersLoader = new VgMyParametersLoader(activity, application, mapFileContainerPath);

                // Parameters are loaded first so that the next call can overwrite the
                // stacked-handler values with the CoreKit ones.
                mParametersLoader.loadParameters();

                // Re-do defaults using stuff from coreKit
                configureStackedLayerAndCameraHandlerGL();

                // Configure places and the place listener
                if (mBasicAppController.hasMapModule()) {
                    final VgMyPlaceConfigurationSetter vgPlaceConfigSetter = new VgMyPlaceConfigurationSetter(this.getSurfaceView(), mTextureLoader, activity);
                    vgPlaceConfigSetter.configurePlaces();
                    // The setter is only needed while places are being configured, so it is
                    // released right after.
                    vgPlaceConfigSetter.release();

                    mPlaceListener = new VgIPlaceListenerRefPtr(new VgMyPlaceListener());
                    mBasicAppController.getMapModule().addListener(mPlaceListener);
                }

                if (mBasicAppController.hasRoutingModule()) {
                    // The routing helper serves as both route creator and route display.
                    VgMyRoutingHelper helper = new VgMyRoutingHelper(this.getSurfaceView(), mTextureLoader, mGeometryManager, mBasicAppController.mRouteCallback, mBasicAppController);
                    mBasicAppController.setRouteCreator(helper);
                    mBasicAppController.addRouteDisplay(helper);

                    if (mBasicAppController.hasNavigationModule()) {
                        VgMyNavigationHelper navHelper = new VgMyNavigationHelper(this.getSurfaceView());
                        mBasicAppController.setNavigationCreator(navHelper);
                    }

                }

                // Make points draw below: turn off draw on top for all VgPoint objects
                final VgQuery queryObjects = new VgQuery();
                // Every VgPoint in the engine is matched by its class name. Turning off
                // draw-on-top lets these points be hidden by geometry in front of them.
                queryObjects.where("class", VgQuery.Operator.eEquals, "Vg3DModule::VgPoint");
                final VgSpatialList resultList = application.editEngine().execute(queryObjects);
                final long numberFound = resultList.size();
                for (int i = 0; i < numberFound; i++) {
                    final VgPoint pointObject = resultList.get(i).asPoint();
                    pointObject.setDrawOnTop(false);
                }
            }

        }

    }

    /**
     * Does nothing if the handler was never built, for example when the map has no layers. The
     * defaults (700, 30, -98.4, 170) apply only when the config lacks the key.
     */
    private void configureStackedLayerAndCameraHandlerGL() {
        Log.d(Config.TAG, "IndoorMapManagerVisioglobe.configureStackedLayerAndCameraHandler()");

        if (mLayerAndCameraHandler != null) {
            double layerMaxSize;
            double layerDistance;
            double stackViewHeading;
            double layerDistanceFromCurrent;

            layerMaxSize = CoreKit.config().getDouble("VG_PARAM_LAYER_MAX_SIZE", 700);
            layerDistance = CoreKit.config().getDouble("VG_PARAM_LAYER_DISTANCE", 30);
            stackViewHeading = CoreKit.config().getDouble("VG_PARAM_STACK_VIEW_HEADING", -98.4);
            layerDistanceFromCurrent = CoreKit.config().getDouble("VG_PARAM_LAYER_DISTANCE_FROM_CURRENT", 170);

            mLayerAndCameraHandler.setParam(VgMyStackedLayerAndCameraHandler.VgMyConfigurableParam.eLayerMaxSize, layerMaxSize);
            mLayerAndCameraHandler.setParam(VgMyStackedLayerAndCameraHandler.VgMyConfigurableParam.eLayerDistance, layerDistance);
            mLayerAndCameraHandler.setParam(VgMyStackedLayerAndCameraHandler.VgMyConfigurableParam.eStackViewHeading, stackViewHeading);
            mLayerAndCameraHandler.setParam(VgMyStackedLayerAndCameraHandler.VgMyConfigurableParam.eLayerDistanceFromCurrent, layerDistanceFromCurrent);

            // Pushes the new parameters to the view. Without this call they would only take effect
            // on the next refresh.
            mLayerAndCameraHandler.refreshView(false, false);
        }
    }

    @Override
    public void onResume() {
        final VgSurfaceView surfaceView = getSurfaceView();
        if (surfaceView != null) {
            // Rendering is resumed before the view's own onResume. onPause mirrors this in reverse
            // order.
            surfaceView.resumeRendering();
            surfaceView.onResume();
        }
    }

    @Override
    public void onPause() {
        final VgSurfaceView surfaceView = getSurfaceView();
        if (surfaceView != null) {
            surfaceView.pauseRendering();
            surfaceView.onPause();
        }
    }

    class VgMyPlaceListener extends VgIPlaceListener {
        @Override
        public void notifyMapDatabaseLoaded(VgIApplication vgIApplication) {

        }

        @Override
        public void notifyPlaceSelected(VgIApplication vgIApplication, String s, VgPosition vgPosition) {

        }
    }

    /**
     * Holds the length of the last computed route, or -1 when the request did not succeed. It
     * starts at 0 until a result arrives.
     */
    private class RouteCalculateCallback extends VgIRouteCallback {

        private double routeLength = 0;

        @Override
        public void notifyRouteComputed(VgRouteRequestStatus vgRouteRequestStatus, VgIRouteRefPtr vgIRouteRefPtr) {
            if (vgRouteRequestStatus == VgRouteRequestStatus.eSuccess) {
                routeLength = vgIRouteRefPtr.getLength();
            } else {
                routeLength = -1;
            }
        }

        double getRouteLength() {
            return routeLength;
        }
    }

    @Override
    public void onDestroy() {
        // Assumes the receiver was registered. After this method it is null, so a second onDestroy
        // would unregister null.
        localBroadcastManager.unregisterReceiver(mapInteractionReceiver);
        mapInteractionReceiver = null;

        // Displays are cleared before the place listener is detached and the controller released,
        // since both use the controller.
        if (mBasicAppController != null) {
            mBasicAppController.hideAnchoredDisplay();
            mBasicAppController.clearRouteDisplay();
            mBasicAppController.clearInstructionDisplays();
        }

        if (mPlaceListener != null) {
            if (mPlaceListener.isValid()) {
                // The controller is not null-checked here. This relies on a valid place listener
                // only existing when the controller and its map module were set up.
                mBasicAppController.getMapModule().removeListener(mPlaceListener);
                mPlaceListener.set(null);
            }
            mPlaceListener = null;
        }
        if (mBasicAppController != null) {
            mBasicAppController.release();
            mBasicAppController = null;
        }
        if (mTextureLoader != null) {
            mTextureLoader.release();
            mTextureLoader = null;
        }
        if (mGeometryManager != null) {
            mGeometryManager.release();
            mGeometryManager = null;
        }

        if (mLayerAndCameraHandler != null) {
            mLayerAndCameraHandler.release();
            mLayerAndCameraHandler = null;
        }

        if (mExploreSolver != null) {
            mExploreSolver.release();
            mExploreSolver = null;
        }

        // Each image marker is released and its entry set to null before the map is cleared. put
        // on an existing key does not change the key set, so this is allowed while iterating
        // keySet().
        for (Marker m : mapImageMarkers.keySet()) {
            ImageMarker im = mapImageMarkers.get(m);
            if (im != null) {
                im.release();
                mapImageMarkers.put(m, null);
            }
        }
        mapImageMarkers.clear();

        final VgMySurfaceView surfaceView = this.getSurfaceView();
        if (surfaceView != null) {
            final VgIApplication application = surfaceView.getApplication();
            // The map configuration is unloaded before the view is detached. getApplication() is
            // assumed to be non-null here.
            application.editEngine().editDatabase().unloadConfiguration();

            // Detach the surface view from its parent
            ((ViewGroup) surfaceView.getParent()).removeView(getSurfaceView());
        }

        if (mapView != null) {
            mapView = null;
        }

        if (mParametersLoader != null) {
            mParametersLoader.release();
            mParametersLoader = null;
        }

        mapEventListener = null;
    }

    @Override
    public void debugOutput() {
        VgIApplication application = getSurfaceViewApplicationGL();
        if (application != null) {
            VgICamera camera = application.editEngine().editCamera();
            Building building = getActiveBuilding();
            Log.d(Config.TAG, "active building = " + (building == null ? "NULL" : building.getMapId()));
            // Uses mLayerAndCameraHandler without a null check, so this needs the layer setup to
            // have run.
            Log.d(Config.TAG, "current layer index = " + getLayerIndexFromLayerNameGL(mLayerAndCameraHandler.getFocusedLayerName()));
            Log.d(Config.TAG, "current floor name = " + mLayerAndCameraHandler.getFocusedLayerName());
            Log.d(Config.TAG, "camera.position = " + posToString(camera.getPosition()));
            Log.d(Config.TAG, "camera.position[lat,long] = " + posToString(convertSceneToLatLngPosGL(camera.getPosition())));
            Log.d(Config.TAG, "camera.pitch = " + camera.getPitch());
            Log.d(Config.TAG, "camera.heading = " + camera.getHeading());
            Log.d(Config.TAG, "camera.viewPoint.position = " + posToString(camera.getViewpoint().getMPosition()));
            Log.d(Config.TAG, "camera.viewPoint.position[lat,long] = " + posToString(convertSceneToLatLngPosGL(camera.getViewpoint().getMPosition())));
            Log.d(Config.TAG, "camera.viewPoint.pitch = " + camera.getViewpoint().getMPitch());
            Log.d(Config.TAG, "camera.viewPoint.heading = " + camera.getViewpoint().getMHeading());
        }
    }

    @Override
    public LocationCoordinate convertSceneToLatLngPos(final LocationCoordinate scenePos) {
        // Stays null when there is no application or the conversion fails, and callers then get
        // null.
        final LocationCoordinate[] resultStore = {null};
        return new SurfaceViewEventQuery<LocationCoordinate>(new Runnable() {
            @Override
            public void run() {
                final VgIApplication app = getSurfaceViewApplicationGL();
                if (app == null) return;
                VgPositionToolbox positionToolbox = app.editEngine().getPositionToolbox();
                VgPosition scenePoint = new VgPosition(scenePos.getX(), scenePos.getY(), scenePos.getAltitude(), positionToolbox.getSceneSRS());
                VgPosition result = convertSceneToLatLngPosGL(scenePoint);

                if (result != null) {
                    // Copies the input first, so fields other than position are kept. The scene X
                    // and Y become longitude and latitude.
                    LocationCoordinate coord = new LocationCoordinate(scenePos);
                    coord.setUsingGeoCoordinates(true);
                    coord.setLongitude(result.getMXOrLongitude());
                    coord.setLatitude(result.getMYOrLatitude());
                    coord.setAltitude(result.getMZOrAltitude());
                    resultStore[0] = coord;
                }
            }
        }, resultStore).getEventResult();
    }

    @Override
    public LocationCoordinate convertLatLngToScenePos(final LocationCoordinate latLngPos) {
        final LocationCoordinate[] resultStore = {null};
        return new SurfaceViewEventQuery<LocationCoordinate>(new Runnable() {
            @Override
            public void run() {
                final VgIApplication app = getSurfaceViewApplicationGL();
                if (app == null) return;
                VgPositionToolbox positionToolbox = app.editEngine().getPositionToolbox();
                // Longitude is passed first, matching VgPosition's X-or-longitude order.
                VgPosition llPoint = new VgPosition(latLngPos.getLongitude(), latLngPos.getLatitude(), latLngPos.getAltitude(), positionToolbox.getGeoReferencedSRS());
                VgPosition result = convertLatLngToScenePosGL(llPoint);
                if (result != null) {
                    LocationCoordinate coord = new LocationCoordinate(latLngPos);
                    coord.setUsingGeoCoordinates(false);
                    coord.setX(result.getMXOrLongitude());
                    coord.setY(result.getMYOrLatitude());
                    coord.setAltitude(result.getMZOrAltitude());
                    resultStore[0] = coord;
                }
            }
        }, resultStore).getEventResult();
    }

    @Override
    public double computeHeading(LocationCoordinate orig, LocationCoordinate dest) {
        // Heading math works on lat/long, so scene coordinates are converted first. If the
        // conversion returns null, the next line throws.
        if (!orig.isUsingGeoCoordinates()) orig = this.convertSceneToLatLngPos(orig);
        if (!dest.isUsingGeoCoordinates()) dest = this.convertSceneToLatLngPos(dest);
        return MathHelper.computeHeading(orig, dest);
    }

    @Override
    public double computeDistance(LocationCoordinate orig, LocationCoordinate dest) {
        if (!orig.isUsingGeoCoordinates()) orig = this.convertSceneToLatLngPos(orig);
        if (!dest.isUsingGeoCoordinates()) dest = this.convertSceneToLatLngPos(dest);
        // Distance is measured between geographic coordinates, not along a route. Use
        // calculateRouteDistance for the walking length.
        return GeoHelper.calcDistanceLatLng(orig.getLatitude(), orig.getLongitude(), dest.getLatitude(), dest.getLongitude());
    }
}
