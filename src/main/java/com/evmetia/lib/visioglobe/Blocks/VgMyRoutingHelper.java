package com.evmetia.lib.visioglobe.Blocks;

import com.evmetia.lib.visioglobe.Interfaces.VgMyRouteCreator;
import com.evmetia.lib.visioglobe.Interfaces.VgMyRouteDisplay;
import com.evmetia.lib.visioglobe.VgMyBasicApplicationController;
import com.evmetia.lib.visioglobe.VgMyGeometryManager;
import com.evmetia.lib.visioglobe.VgMySurfaceView;
import com.evmetia.lib.visioglobe.VgMyTextureLoader;
import com.visioglobe.libVisioMove.VgIModule;
import com.visioglobe.libVisioMove.VgIRouteCallbackRefPtr;
import com.visioglobe.libVisioMove.VgIRouteConstRefPtr;
import com.visioglobe.libVisioMove.VgIRouteDestinationsOrder;
import com.visioglobe.libVisioMove.VgIRouteRequestParameters;
import com.visioglobe.libVisioMove.VgIRoutingModule;
import com.visioglobe.libVisioMove.VgIRoutingNodeRefPtr;
import com.visioglobe.libVisioMove.VgIRoutingNodeRefPtrVector;
import com.visioglobe.libVisioMove.VgIRoutingSolver;
import com.visioglobe.libVisioMove.VgPosition;
import com.visioglobe.libVisioMove.libVisioMove;

import java.util.TreeMap;

/**
 * Route creator and route display: route point 0 is the start, 7 the end and 1..6 are
 * waypoints, each a place id or a position. The route is computed by the routing solver and the
 * answer goes to the given route callback.
 */
public class VgMyRoutingHelper implements VgMyRouteCreator, VgMyRouteDisplay {
    public static final int ROUTE_START = 0;
    public static final int ROUTE_END = 7;

    private VgMySurfaceView mSurfaceView;
    private VgMyTextureLoader mTextureLoader;
    private VgMyGeometryManager mGeometryManager;
    private VgIRouteCallbackRefPtr mRouteCallback;
    private VgMyBasicApplicationController mController;

    private final TreeMap<Integer, VgIRoutingNodeRefPtr> mRoutePoints = new TreeMap<Integer, VgIRoutingNodeRefPtr>();
    private VgIRouteRequestParameters mRequestParameters = new VgIRouteRequestParameters();
    private VgMyRouteStyler.RouteStyle mRouteStyle = VgMyRouteStyler.RouteStyle.eClassic;
    private float mRouteWidth = 1.0f;
    private float mRouteMarkerHeight = 1.0f;
    private boolean mAvoidStairs = false;
    private VgIRouteConstRefPtr mRoute;
    private boolean mVisible = false;

    public VgMyRoutingHelper(VgMySurfaceView surfaceView, VgMyTextureLoader textureLoader,
                             VgMyGeometryManager geometryManager, VgIRouteCallbackRefPtr routeCallback,
                             VgMyBasicApplicationController controller) {
        mSurfaceView = surfaceView;
        mTextureLoader = textureLoader;
        mGeometryManager = geometryManager;
        mRouteCallback = routeCallback;
        mController = controller;
    }

    private VgIRoutingSolver getSolver() {
        if (mSurfaceView == null || mSurfaceView.getApplication() == null) {
            return null;
        }
        VgIModule module = mSurfaceView.getApplication().editModuleManager().queryModule("Routing");
        if (module == null) {
            return null;
        }
        VgIRoutingModule routingModule = libVisioMove.castToIRoutingModule(module);
        return routingModule != null ? routingModule.getRoutingSolver() : null;
    }

    private boolean setRoutePoint(int which, VgIRoutingNodeRefPtr node) {
        if (node == null || !node.isValid()) {
            return false;
        }
        mRoutePoints.put(which, node);
        return true;
    }

    @Override
    public boolean setRoutePoint(int which, String poiId) {
        VgIRoutingSolver solver = getSolver();
        return solver != null && poiId != null && setRoutePoint(which, solver.getRoutingNode(poiId));
    }

    @Override
    public boolean setRoutePoint(int which, VgPosition position) {
        VgIRoutingSolver solver = getSolver();
        return solver != null && position != null && setRoutePoint(which, solver.getRoutingNode(position));
    }

    @Override
    public void resetRoutePoint(int which) {
        mRoutePoints.remove(which);
    }

    @Override
    public boolean isRoutePointSet(int which) {
        return mRoutePoints.containsKey(which);
    }

    @Override
    public void computeRoute() {
        VgIRoutingSolver solver = getSolver();
        if (solver == null || !isRoutePointSet(ROUTE_START) || !isRoutePointSet(ROUTE_END)) {
            return;
        }
        mRequestParameters.setMOrigin(mRoutePoints.get(ROUTE_START));
        VgIRoutingNodeRefPtrVector destinations = new VgIRoutingNodeRefPtrVector();
        for (Integer which : mRoutePoints.keySet()) {
            if (which != ROUTE_START && which != ROUTE_END) {
                destinations.add(mRoutePoints.get(which));
            }
        }
        destinations.add(mRoutePoints.get(ROUTE_END));
        mRequestParameters.setMDestinations(destinations);
        mRequestParameters.setMDestinationsOrder(VgIRouteDestinationsOrder.eOptimalFinishOnLast);
        mRequestParameters.setMAvoidStairs(mAvoidStairs);
        mRequestParameters.setMCallback(mRouteCallback);
        solver.computeRoute(mRequestParameters);
    }

    @Override
    public VgIRouteRequestParameters editRoutingRequestParameters() {
        return mRequestParameters;
    }

    @Override
    public void resetRoutingRequestParameters() {
        mRequestParameters = new VgIRouteRequestParameters();
    }

    @Override
    public void setAvoidStairs(boolean avoidStairs) {
        mAvoidStairs = avoidStairs;
    }

    @Override
    public void setRouteStyle(VgMyRouteStyler.RouteStyle style, boolean animate) {
        mRouteStyle = style;
    }

    @Override
    public VgMyRouteStyler.RouteStyle getRouteStyle() {
        return mRouteStyle;
    }

    @Override
    public void setRouteWidth(float width) {
        mRouteWidth = width;
    }

    @Override
    public void setRouteMarkerHeight(float height) {
        mRouteMarkerHeight = height;
    }

    @Override
    public boolean createRouteObjects(VgIRouteConstRefPtr route) {
        clear();
        if (route == null || !route.isValid()) {
            return false;
        }
        mRoute = route;
        return true;
    }

    @Override
    public void show() {
        mVisible = mRoute != null;
    }

    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public void clear() {
        mRoute = null;
        mVisible = false;
        if (mGeometryManager != null) {
            mGeometryManager.removeAll();
        }
    }

    @Override
    public void release() {
        clear();
        mRoutePoints.clear();
        mSurfaceView = null;
        mTextureLoader = null;
        mGeometryManager = null;
        mRouteCallback = null;
        mController = null;
    }
}
