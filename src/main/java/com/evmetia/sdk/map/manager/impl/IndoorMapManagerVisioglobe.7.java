package com.evmetia.sdk.map.manager.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.evmetia.lib.visioglobe.Blocks.VgMyNavigationHelper;
import com.evmetia.lib.visioglobe.Interfaces.VgMyLayerAndCameraListener;
import com.evmetia.lib.visioglobe.VgMyBasicApplicationController;
import com.evmetia.lib.visioglobe.VgMySurfaceView;
import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.IndoorLocation;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.utils.FileHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.map.MapKit;
import com.evmetia.sdk.map.manager.IndoorMapManager;
import com.evmetia.sdk.map.model.MapConfig;
import com.evmetia.sdk.map.model.Route;
import com.evmetia.sdk.map.model.RouteStep;
import com.evmetia.sdk.map.utils.MapUtils;
import com.visioglobe.libVisioMove.VgErrorCode;
import com.visioglobe.libVisioMove.VgIApplication;
import com.visioglobe.libVisioMove.VgIViewPoint;
import com.visioglobe.libVisioMove.VgPlaceDescriptor;
import com.visioglobe.libVisioMove.VgPosition;
import com.visioglobe.libVisioMove.VgPositionToolbox;
import com.visioglobe.libVisioMove.VgStringVector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IndoorMapManagerVisioglobe extends IndoorMapManager implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener, VgMyNavigationHelper.NearbyPlaceProvider {

    // Navigation service thresholds:
    private double nextInstructionThreshold = 1;
    private double prevInstructionThreshold = 3;
    private double lastInstructionThreshold = 4;
    private double offrouteDistanceThreshold = 12;
    private long offrouteDistanceTimeThreshold = 6000;
    private long offrouteWrongFloorTimeThreshold = 8000;
    private double offrouteWrongFloorDistanceThreshold = 7;

    /**
     * Turns a route into evenly spaced coordinates for simulation. Returns null when the route or
     * its step list is null, and an empty list when fewer than two positions are collected.
     */
    @Override
    public List<LocationCoordinate> getRouteCoordinates(Route mRoute, double routeInterval, double distanceInterval) {
        if (mRoute == null || mRoute.getStepList() == null) {
            return null;
        }
        List<RouteStep> routeStepList = mRoute.getStepList();
        // Get all the endpoints of each cluster:
        List<LocationCoordinate> routePositions = new ArrayList<>();
        // Each step's layer index is copied onto its points so that the interpolation below can
        // tell floor changes apart.
        for (int i = 0; i < routeStepList.size(); i++) {
            RouteStep routeStep = mRoute.getStepList().get(i);
            int clusterSize = routeStep.getPositionList().size(); // Cluster size
            // Points in each cluster:
            for (int j = 0; j < clusterSize; j++) {
                // In a cluster of two or more points the last one is dropped; a single-point
                // cluster keeps its only point.
                boolean isEndpoint = j == (clusterSize - 1);
                // Check if it's endpoint, ignore endpoints with more than one point in cluster:
                if (isEndpoint && clusterSize > 1) {
                    continue;
                } else {
                    // Add the routeStep position inside each point in cluster:
                    LocationCoordinate coordinate = routeStep.getPositionList().get(j);
                    LocationCoordinate newCoordinate = new LocationCoordinate(coordinate);
                    newCoordinate.setLayerIndex(routeStep.getLayerIndex());
                    routePositions.add(newCoordinate);
                }
            }
        }
        // Interpolate the positions:
        List<LocationCoordinate> positionsSimulator = new ArrayList<>();
        // With fewer than two collected positions this loop does not run and an empty list is
        // returned.
        for (int i = 0; i < routePositions.size() - 1; i++) {
            double distance = 0; //offset for multiple positions between 2 points

            LocationCoordinate coordinateA = routePositions.get(i);
            LocationCoordinate coordinateB = routePositions.get(i + 1);
            double ax = coordinateA.getX();
            double ay = coordinateA.getY();
            double az = coordinateA.getAltitude();
            double tempALevel = coordinateA.getLayerIndex();

            double bx = coordinateB.getX();
            double by = coordinateB.getY();
            double bz = coordinateB.getAltitude();
            double tempBLevel = coordinateB.getLayerIndex();

            double dX = ax - bx;
            double dY = ay - by;
            double euclideanDistance = Math.sqrt(dX * dX + dY * dY);

            // Positions are emitted only while both endpoints share a layer index, so a segment
            // that changes floor adds no points and the next segment's start resumes the path on
            // the new floor.
            while (distance < euclideanDistance && tempALevel == tempBLevel) {
                //calculate new position

                //Calculate next level max value
                double maxLength = distance + (routeInterval / 1000) * distanceInterval;

                double cx;
                double cy;
                double cz;
                //if the maxLength is more than total length, set at the total length
                if (maxLength >= euclideanDistance) {
                    maxLength = euclideanDistance;
                    cx = bx;
                    cy = by;
                    cz = bz;
                } else {
                    // position at the current offset along the segment
                    double mul = distance / euclideanDistance;
                    cx = ax + (bx - ax) * (mul);
                    cy = ay + (by - ay) * (mul);
                    // Altitude stays at A's value for intermediate points and only the final point
                    // takes B's altitude.
                    cz = az;
                }

                //calculated position
                LocationCoordinate coordinateC = new LocationCoordinate(coordinateA);
                coordinateC.setX(cx);
                coordinateC.setY(cy);
                coordinateC.setAltitude(cz);

                positionsSimulator.add(coordinateC);

                distance = maxLength;
            }
        }

        // Validate the Route positions:
        for (int i = 1; i < positionsSimulator.size(); i++) {
            LocationCoordinate coordA = positionsSimulator.get(i - 1);
            LocationCoordinate coordB = positionsSimulator.get(i);

            // Consecutive points closer than 0.001 in both x and y with exactly equal altitude
            // count as duplicates; these arise because each segment's B is also the next segment's
            // A.
            boolean xyEqualTo = Math.abs(coordA.getX() - coordB.getX()) < 0.001 && Math.abs(coordA.getY() - coordB.getY()) < 0.001;
            boolean zEqualTo = coordA.getAltitude() == coordB.getAltitude();
            if (xyEqualTo && zEqualTo) {
                // Stepping i back after the removal compares the new occupant of this slot with
                // the same predecessor, so a run of three or more duplicates collapses to one
                // point.
                positionsSimulator.remove(i);
                --i;
            }
        }
        // Testing printout:
        int n = 0;
        for( LocationCoordinate ci : positionsSimulator ){
            Log.d(Config.TAG, String.format("routeCoordinate[%d]: (x,y,z) = (%f, %f, %f)", n, ci.getLongitudeOrX(), ci.getLatitudeOrY(), ci.getAltitude())  );
            n++;
        }
        // Return interpolated route coordinates:
        return positionsSimulator;
    }

    @Override
    public double getNextInstructionThreshold() {
        return nextInstructionThreshold;
    }

    @Override
    public void setNextInstructionThreshold(double threshold) {
        nextInstructionThreshold = threshold;
    }

    @Override
    public double getPrevInstructionThreshold() {
        return prevInstructionThreshold;
    }

    @Override
    public void setPrevInstructionThreshold(double threshold) {
        prevInstructionThreshold = threshold;
    }

    @Override
    public double getLastInstructionThreshold() {
        return lastInstructionThreshold;
    }

    @Override
    public void setLastInstructionThreshold(double threshold) {
        lastInstructionThreshold = threshold;
    }

    @Override
    public double getOffrouteDistanceThreshold() {
        return offrouteDistanceThreshold;
    }

    @Override
    public void setOffrouteDistanceThreshold(double threshold) {
        offrouteDistanceThreshold = threshold;
    }

    @Override
    public long getOffrouteDistanceTimeThreshold() {
        return offrouteDistanceTimeThreshold;
    }

    @Override
    public void setOffrouteDistanceTimeThreshold(long threshold) {
        offrouteDistanceTimeThreshold = threshold;
    }

    @Override
    public long getOffrouteWrongFloorTimeThreshold() {
        return offrouteWrongFloorTimeThreshold;
    }

    @Override
    public void setOffrouteWrongFloorTimeThreshold(long threshold) {
        offrouteWrongFloorTimeThreshold = threshold;
    }

    @Override
    public void setOffrouteWrongFloorDistanceThreshold(double threshold) {
        offrouteWrongFloorDistanceThreshold = threshold;
    }

    @Override
    public double getOffrouteWrongFloorDistanceThreshold() {
        return offrouteWrongFloorDistanceThreshold;
    }


    @Override
    public boolean verifyMap(final Activity activity, final MapConfig inputConfig) {
        Log.d(Config.TAG, "IndoorMapManagerVisioglobe.verifyMap()");

        VgMySurfaceView lSurfaceView = new VgMySurfaceView(activity.getApplicationContext());

        final VgMySurfaceView lFinalSurfaceView = lSurfaceView;
        // A one-element array lets the inner runnable hand its result back; it starts at false so
        // an early exit reads as a failed check.
        final Boolean[] lResultStore = new Boolean[] {false};

        // The configuration load runs through the surface view's event queue, and getEventResult
        // returns the value the runnable stored.
        SurfaceViewEventQuery<Boolean> surfaceViewEventQuery = new SurfaceViewEventQuery<Boolean>(new Runnable() {
            @Override
            public void run() {
                VgErrorCode lError;

                boolean lRet = true;

                if (lFinalSurfaceView.getApplication().editEngine().editDatabase().loadConfiguration(inputConfig.getConfigurationFile(), inputConfig.getSecret(), inputConfig.getLicenseURL())) {
                    lRet = true;
                } else {
                    lError = lFinalSurfaceView.getApplication().editEngine().getLastError();
                    final String lMessage = "loadConfiguration failed: " + lFinalSurfaceView.getApplication().editEngine().getErrorString(lError);

                    // A Toast has to be shown on the UI thread; it is skipped when the activity is
                    // finishing so nothing is shown for a closing screen.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.isFinishing() == false) {
                                Toast.makeText(activity.getApplicationContext(), lMessage, Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                    lRet = false;
                }

                lResultStore[0] = lRet;
            }
        }, lResultStore);

        return (boolean) surfaceViewEventQuery.getEventResult();
    }

    private boolean mIsStartUp = true;

    private VgMyBasicApplicationController mBasicAppController = null;

    private MapInfo mMapInfo = null;

    // Replaces the <background .../> element of the map configuration with the map's own colors
    private void hackBackgroundColor(Context context, String configFile) {
        String color1 = mMapInfo.getBackgroundColor1();
        String color2 = mMapInfo.getBackgroundColor2();

        if (TextUtils.isEmpty(color1) || TextUtils.isEmpty(color2)) {
            return;
        }

        String content = FileHelper.readTextFile(null, configFile);

        if (TextUtils.isEmpty(content)) {
            return;
        }

        int start = content.indexOf("<background");

        if (start == -1) {
            return;
        }

        // The search begins at the tag start so that an earlier "/>" in the file is not matched.
        int end = content.indexOf("/>", start);

        if (end == -1) {
            return;
        }

        String head = content.substring(0, start) + String.format("%s color1=\"%s\" color2=\"%s\" %s", "<background", color1, color2, "/>");
        // end + 2 skips the two characters of "/>" so the old tag's closing is not written twice.
        FileHelper.writeTextFile(null, configFile, head + content.substring(end + 2));
    }

    /**
     * Returns null when no map info is set or no alternate config directory is known for this map.
     */
    private String getMapVgConfigurationFile(Context context) {
        if (mMapInfo == null) {
            return null;
        }

        String alternatePath = MapUtils.getAlternateConfigPathForMap(context, getMapId());

        if (TextUtils.isEmpty(alternatePath) == false) {
            return MapUtils.getLocalConfigPathForMap(alternatePath);
        }

        return null;
    }

    private String getMapVgLicenseUrl() {
        if (mMapInfo == null) {
            return null;
        }

        return mMapInfo.getLicenseID();
    }

    private long getMapVgSecretCode() {
        if (mMapInfo == null) {
            // Zero stands for "no secret code" when map info is missing.
            return 0;
        }

        return mMapInfo.getSecretCode();
    }


    /**
     * Returns true only when the configuration file exists on disk. If it is missing and a bundle
     * ships for this map, the bundle is unzipped into the cache directory and the check is run
     * again; an unzip failure is only logged and the recheck decides the result.
     */
    private boolean prepareMap(Context context) {
        String configFile = getMapVgConfigurationFile(context);
        boolean mapReady = !TextUtils.isEmpty(configFile) && new File(configFile).exists();

        if (mapReady) {
            Log.d(Config.TAG, "IndoorMapManagerVisioglobe.prepareMap: map ready");
        } else {
            Log.d(Config.TAG, "IndoorMapManagerVisioglobe.prepareMap: map not ready");

            if (MapUtils.doesBundleExist(context, getMapId())) {

                // mMapInfo is dereferenced here without a null check, unlike the getters above.
                String mapAssetPath = MapUtils.getAlternateMapAssetPath(mMapInfo.getMapId());
                String mapCacheDir = MapUtils.getAlternateConfigPathForMap(context, mMapInfo.getMapId());

                if (MapUtils.unzipBundledAssets(context, mapAssetPath, mapCacheDir)) {
                    Log.d(Config.TAG, "IndoorMapManagerVisioglobe.prepareMap: map file unpacked: " + mapAssetPath);
                } else {
                    Log.e(Config.TAG, "IndoorMapManagerVisioglobe.prepareMap: map file unpack error: " + mapAssetPath);
                }

                configFile = getMapVgConfigurationFile(context);
                mapReady = !TextUtils.isEmpty(configFile) && new File(configFile).exists();
            }
        }

        return mapReady;
    }

    @Override
    public boolean loadMap(final Activity activity) {
        if (prepareMap(activity.getApplicationContext()) == false) {
            Log.e(Config.TAG, "IndoorMapManagerVisioglobe.loadMap: map not ready, loading failed");
            return false;
        }

        final VgMySurfaceView surfaceView = getSurfaceView();

        if (surfaceView == null) {
            return false;
        }

        // The background colors are rewritten before the engine reads the configuration, so the
        // map's own colors apply on this load.
        hackBackgroundColor(activity.getApplicationContext(), getMapVgConfigurationFile(activity.getApplicationContext()));

        Log.d(Config.TAG, "IndoorMapManagerVisioglobe.loadMap()");

        // Registering before setup means surface events raised during loading reach this manager.
        surfaceView.addSurfaceViewListener(this);

        surfaceView.setVisibility(View.VISIBLE);

        // Steps run in order on the surface view's event queue: objects are created before the
        // controller is given its configuration and license, and setup must succeed before blocks,
        // the camera and rendering are touched.
        new SurfaceViewEventQuery<>(new Runnable() {
            @Override
            public void run() {

                // 1) Instantiate the basic blocks
                createLocalObjectsGL(activity);
                // 2) configutation setup
                mBasicAppController.setConfigurationFile(getMapVgConfigurationFile(activity.getApplicationContext()));
                // 3) license setup
                mBasicAppController.setLicenseUrl(getMapVgLicenseUrl());
                mBasicAppController.setSecretCode(getMapVgSecretCode());
                // 4) start loading
                if (mBasicAppController.setup(new VgMyBasicApplicationController.SetupEventListener() {
                    @Override
                    public void onAfterSelectDataset() {
                        Log.d(Config.TAG, "IndoorMapManagerVisioglobe.onAfterSelectDataset");
                    }

                    @Override
                    public void onAfterLoadConfiguration() {
                        Log.d(Config.TAG, "IndoorMapManagerVisioglobe.onAfterLoadConfiguration");

                        if (mapEventListener != null) {
                            mapEventListener.onMapSetup();
                        }
                    }
                })) {
                    // 5) create blocks that go with this activity
                    setupAppBlocksGL(activity);
                    // 6) get the surface view
                    VgMySurfaceView surfaceView = getSurfaceView();

                    if (surfaceView == null) {
                        return;
                    }
                    // 7) get the application
                    VgIApplication application = surfaceView.getApplication();

                    if (application == null) {
                        return;
                    }

                    // The custom viewpoint is applied only when the flag is on; any missing
                    // coordinate, pitch or heading defaults to 0.
                    if (CoreKit.config().getBoolean("APP_DETAILED_MODE_CUSTOM", false) == true) {
                        double x = CoreKit.config().getDouble("APP_DETAILED_MODE_CUSTOM_X", 0);
                        double y = CoreKit.config().getDouble("APP_DETAILED_MODE_CUSTOM_Y", 0);
                        double z = CoreKit.config().getDouble("APP_DETAILED_MODE_CUSTOM_Z", 0);
                        double pitch = CoreKit.config().getDouble("APP_DETAILED_MODE_CUSTOM_PITCH", 0);
                        double heading = CoreKit.config().getDouble("APP_DETAILED_MODE_CUSTOM_HEADING", 0);

                        VgIViewPoint viewPoint = new VgIViewPoint();
                        viewPoint.setMPosition(new VgPosition(x, y, z));
                        viewPoint.setMPitch(pitch);
                        viewPoint.setMHeading(heading);

                        application.editEngine().editCamera().setViewpoint(viewPoint);
                    }
                    // Engine version details are logged only on the first successful load of this
                    // instance.
                    if (mIsStartUp) {
                        // print engine version...
                        Log.d(Config.TAG, "VisioMove version:" + application.editEngine().editLicenseManager().getVersion());
                        Log.d(Config.TAG, "VisioMove revision:" + application.editEngine().editLicenseManager().getRevision());
                        mIsStartUp = false;
                    }
                    // resume rendering...
                    surfaceView.resumeRendering();

                    if (mapEventListener != null) {
                        mapEventListener.onMapLoaded();
                    }
                }
            }

            // Builds a geo-referenced location for every place id. The list is local and is not
            // stored or returned.
            private void setupFinder() {
                Log.d(Config.TAG, "IndoorMapManagerVisioglobe.setupFinder-1");
                // get a ref to app, it might not be allocated yet !!
                VgIApplication application = getSurfaceViewApplicationGL();

                if (application == null) {
                    return;
                }

                VgPositionToolbox positionTb = application.editEngine().getPositionToolbox();

                VgPlaceDescriptor vgPlaceDescriptor = new VgPlaceDescriptor();
                VgStringVector placeIds = new VgStringVector();

                mBasicAppController.getMapModule().queryAllPlaceIDs(placeIds);
                Log.d(Config.TAG, "IndoorMapManagerVisioglobe.setupFinder-2");

                List<IndoorLocation> indoorLocations = new ArrayList<>();

                for (int item = 0; item < placeIds.size(); item++) {
                    String placeId = placeIds.get(item);

                    mBasicAppController.getMapModule().queryPlaceDescriptor(placeId, vgPlaceDescriptor);

                    VgPosition vgPosition = vgPlaceDescriptor.getMViewpoint().getMPosition();
                    // The place's position in geo-referenced
                    VgPosition vgGPHPosition = new VgPosition(vgPosition);
                    positionTb.convert(vgGPHPosition, positionTb.getGeoReferencedSRS());

                    IndoorLocation il = new IndoorLocation();
                    il.setMapID(placeId);

                    LocationCoordinate location = new LocationCoordinate();
                    location.setLatitude(vgGPHPosition.getMYOrLatitude());
                    location.setLongitude(vgGPHPosition.getMXOrLongitude());
                    il.setCoordinate(location);

                    // A failure reading the layer name is logged and the place is still added
                    // without a floor name.
                    try {
                        il.setFloorName(vgPlaceDescriptor.getMLayerName());
                    } catch (Exception e) {
                        Log.e(Config.TAG, "setupFinder: FloorName couldn't be set", e);
                    }
                    indoorLocations.add(il);
                }
                Log.d(Config.TAG, "IndoorMapManagerVisioglobe.setupFinder-3");
            }
        }).runEvent();

        // True means loading was queued, not that it succeeded; success is reported through
        // onMapLoaded.
        return true;
    }

    @Override
    public Place getClosestParkingFromMapId(String mapId) {
        if (TextUtils.isEmpty(mapId)) {
            Log.e(MapKit.TAG, "getClosestParkingFromMapId() - mapId is NULL");
            return null;
        }

        MapDao dao = new MapDao();
        Place place = dao.getPlaceByMapId(mapId);

        if (place == null) {
            Log.w(MapKit.TAG, "getClosestParkingFromMapId() - getPlaceWithMapId returns NULL");
            return null;
        }

        Floor floor = dao.getFloorByMapId(place.getFloorID());

        //set altitude of place to 0 for now
        double zValue = 0;

        //if floor exists, calculate altitude
        if (floor != null && (!TextUtils.isEmpty(floor.getWeight()) && TextUtils.isDigitsOnly(floor.getWeight()))) {
            zValue = (double)Integer.parseInt(floor.getWeight()) * 5;
        }

        // This writes the altitude into the location of the place returned by the DAO.
        place.getLocation().setAltitude(zValue);

        // so we have a start point for the closest parking space
        return getClosestParkingFromLocation(place.getLocation());
    }

    @Override
    public Place getClosestParkingFromLocation(LocationCoordinate location) {
        MapDao dao = new MapDao();

        //get the list of parking spaces for this building/complex
        List<Place> parkingSpaces = dao.getParkingPlaces();

        //if there is only one parking space, return that
        if (parkingSpaces.size() == 1) {
            return parkingSpaces.get(0);
        }

        //if we have a list of parking spaces, return the closest
        if (parkingSpaces.size() > 1) {
            return getClosestParkingSpace(location, parkingSpaces);
        }

        //return null if no parking space
        return null;
    }

    /**
     * Requires a non-empty list; an empty one throws on the first get. Ties keep the earlier
     * space, and a route distance of -1 would count as the closest.
     */
    @Override
    public Place getClosestParkingSpace(LocationCoordinate currentLocation, List<Place> parkingSpaces) {
        int index = 0;
        double distance = calculateRouteDistance(currentLocation, parkingSpaces.get(0).getLocation());
        for (int i = 1; i < parkingSpaces.size(); i++) {
            double newDistance = calculateRouteDistance(currentLocation, parkingSpaces.get(i).getLocation());
            if (newDistance < distance) {
                index = i;
                distance = newDistance;
            }
        }

        return parkingSpaces.get(index);
    }

    @Override
    public double getDistance(String mapId, String toMapId) {
        return calculateRouteDistance(mapId, toMapId);
    }

    @Override
    public double getDistance(LocationCoordinate fromCoordinate, LocationCoordinate toCoordinate) {
        return calculateRouteDistance(fromCoordinate, toCoordinate);
    }

    @Override
    public Place getClosestPlaceInList(LocationCoordinate location, List<Place> places) {
        if (location == null || places == null || places.isEmpty()) {
            return null;
        }

        int placeIndex = -1;
        double minDistance = Double.MAX_VALUE;

        for (int i = 0; i < places.size(); i++) {
            double placeDistance = calculateRouteDistance(location, places.get(i).getLocation());
            // A distance of -1 is skipped, so places that could not be measured are never chosen;
            // null is returned if every place gives -1.
            if (placeDistance != -1 && placeDistance < minDistance) {
                placeIndex = i;
                minDistance = placeDistance;
            }
        }

        if (placeIndex != -1) {
            return places.get(placeIndex);
        }

        return null;
    }
}
