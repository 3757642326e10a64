/*
 * Drives a VisioMove 3D indoor map shown in a VgMySurfaceView. It loads a map configuration, moves
 * the camera between views and layers, draws routes and turns their navigation instructions into
 * RouteStep and RouteSegment lists. It also follows the user along a route, places image markers
 * and measures routing distances. Engine work runs on the surface view's thread: public methods
 * wrap it in SurfaceViewEventQuery, which queues a FutureTask there and blocks the caller, while
 * GL-suffixed helpers expect to be on that thread already. loadMap must succeed before
 * engine-backed calls, setUserLocation feeds updateRouteNavigation, and onDestroy releases
 * everything and detaches the view.
 */
package com.evmetia.sdk.map.manager.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.evmetia.lib.visioglobe.Blocks.VgMyNavigationHelper;
import com.evmetia.lib.visioglobe.Blocks.VgMyParametersLoader;
import com.evmetia.lib.visioglobe.Blocks.VgMyStackedLayerAndCameraHandler;
import com.evmetia.lib.visioglobe.Interfaces.VgMyLayerAndCameraListener;
import com.evmetia.lib.visioglobe.VgMyBasicApplicationController;
import com.evmetia.lib.visioglobe.VgMyExploreSolver;
import com.evmetia.lib.visioglobe.VgMyGeometryManager;
import com.evmetia.lib.visioglobe.VgMySurfaceView;
import com.evmetia.lib.visioglobe.VgMyTextureLoader;
import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.map.MapKit;
import com.evmetia.sdk.map.manager.IndoorMapManager;
import com.evmetia.sdk.map.model.Marker;
import com.visioglobe.libVisioMove.VgIApplication;
import com.visioglobe.libVisioMove.VgICamera;
import com.visioglobe.libVisioMove.VgIEngine;
import com.visioglobe.libVisioMove.VgIModule;
import com.visioglobe.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.visioglobe.libVisioMove.VgIPlaceListenerRefPtr;
import com.visioglobe.libVisioMove.VgIRoutingModule;
import com.visioglobe.libVisioMove.VgIRoutingNodeRefPtr;
import com.visioglobe.libVisioMove.VgIViewPoint;
import com.visioglobe.libVisioMove.VgLayerRefPtr;
import com.visioglobe.libVisioMove.VgLayerVector;
import com.visioglobe.libVisioMove.VgNearPlaceVector;
import com.visioglobe.libVisioMove.VgPlaceDescriptor;
import com.visioglobe.libVisioMove.VgPosition;
import com.visioglobe.libVisioMove.VgPositionToolbox;
import com.visioglobe.libVisioMove.VgPositionVector;
import com.visioglobe.libVisioMove.VgSRSConstRefPtr;
import com.visioglobe.libVisioMove.VgStringVector;
import com.visioglobe.libVisioMove.libVisioMove;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.evmetia.lib.visioglobe.Interfaces.VgMyLayerAndCameraHandler;
import com.evmetia.lib.visioglobe.Utils.VgMyVenueLayout;
import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.model.Building;
import com.evmetia.sdk.core.utils.GeoHelper;
import com.evmetia.sdk.data.dao.MapDao;
import android.text.TextUtils;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.map.enums.FloorChangeType;
import com.evmetia.sdk.map.enums.ManeuverTypeEnum;
import com.evmetia.sdk.map.enums.RouteAlgorithmType;
import com.evmetia.sdk.map.enums.RouteRequestType;
import com.evmetia.sdk.map.model.Route;
import com.evmetia.sdk.map.model.RouteSegment;
import com.evmetia.sdk.map.model.RouteStep;
import com.visioglobe.libVisioMove.VgINavigationConstRefPtr;
import com.visioglobe.libVisioMove.VgIRouteRequestType;
import com.visioglobe.libVisioMove.VgManeuverType;
import java.util.Locale;
import com.evmetia.sdk.map.enums.MarkerOrientationType;
import com.visioglobe.libVisioMove.VgAltitudeMode;
import com.visioglobe.libVisioMove.VgAnchorMode;
import com.visioglobe.libVisioMove.VgAnimationChannels;
import com.visioglobe.libVisioMove.VgAnimationConstRefPtr;
import com.visioglobe.libVisioMove.VgAnimationDescriptor;
import com.visioglobe.libVisioMove.VgAnimationDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgAnimationRefPtr;
import com.visioglobe.libVisioMove.VgFunctorDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgIGeometryCallback;
import com.visioglobe.libVisioMove.VgIGeometryCallbackRefPtr;
import com.visioglobe.libVisioMove.VgIGeometryEvent;
import com.visioglobe.libVisioMove.VgINavigationRefPtr;
import com.visioglobe.libVisioMove.VgIconMarkerDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgMarkerDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgOrientationType;
import com.visioglobe.libVisioMove.VgPointDescriptor;
import com.visioglobe.libVisioMove.VgPointDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgPointRefPtr;
import com.visioglobe.libVisioMove.VgVectorInterpolationFunctorDescriptor;
import com.visioglobe.libVisioMove.VgVectorInterpolationFunctorDescriptorRefPtr;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import android.app.Activity;
import android.widget.Toast;
import com.evmetia.sdk.core.model.IndoorLocation;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.utils.FileHelper;
import com.evmetia.sdk.map.model.MapConfig;
import com.evmetia.sdk.map.utils.MapUtils;
import com.visioglobe.libVisioMove.VgErrorCode;
import java.io.File;
import android.view.ViewGroup;
import com.evmetia.lib.visioglobe.Blocks.VgMyPlaceConfigurationSetter;
import com.evmetia.lib.visioglobe.Blocks.VgMyRoutingHelper;
import com.evmetia.sdk.core.utils.MathHelper;
import com.evmetia.sdk.map.R;
import com.visioglobe.libVisioMove.VgIPlaceListener;
import com.visioglobe.libVisioMove.VgIRouteCallback;
import com.visioglobe.libVisioMove.VgIRouteCallbackRefPtr;
import com.visioglobe.libVisioMove.VgIRouteDestinationsOrder;
import com.visioglobe.libVisioMove.VgIRouteRefPtr;
import com.visioglobe.libVisioMove.VgIRouteRequestParameters;
import com.visioglobe.libVisioMove.VgIRoutingNodeRefPtrVector;
import com.visioglobe.libVisioMove.VgIRoutingSolver;
import com.visioglobe.libVisioMove.VgLayer;
import com.visioglobe.libVisioMove.VgPoint;
import com.visioglobe.libVisioMove.VgQuery;
import com.visioglobe.libVisioMove.VgRouteRequestStatus;
import com.visioglobe.libVisioMove.VgSpatialList;
import com.visioglobe.libVisioMove.VgSurfaceView;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import com.evmetia.sdk.map.manager.MapEventListener;
import com.visioglobe.libVisioMove.VgILicenseManager;
import java.io.FileOutputStream;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implements the surface view, layer-camera and nearby-place callback interfaces so the view and
 * the stacked layer handler can call back into this manager. loadMap adds it as surface view
 * listener, and setupAppBlocksGL registers it as layer-camera listener only for maps with more
 * than one layer. The callbacks are onSurfaceChanged and onSurfaceDestroyed for the view, and
 * layerWillChangeFrom, layerChangedTo, modeWillChange and modeDidChange for the handler.
 */
public class IndoorMapManagerVisioglobe extends IndoorMapManager implements VgMySurfaceView.VgMySurfaceViewListener,
            VgMyLayerAndCameraListener, VgMyNavigationHelper.NearbyPlaceProvider
{
    private static final String mscConfigPreferencesKey = "configPreferencesKey";
    private static final String mapDownloadPrefixKey = "mapDL_";

    /**
     * Default route-following thresholds. The distances are compared with GeoHelper.calcDistanceM
     * results or with scene-unit distances inside getRecommendedNavigationInstruction9 and the
     * off-route tests. The two long values are milliseconds, compared with differences of
     * System.currentTimeMillis in updateRouteNavigation. Each default seeds a mutable field below
     * that the public setters can change at run time.
     */
    private static final double DEFAULT_NEXT_INSTRUCTION_THRESHOLD = 1.0;
    private static final double DEFAULT_PREV_INSTRUCTION_THRESHOLD = 3.0;
    private static final double DEFAULT_LAST_INSTRUCTION_THRESHOLD = 4.0;
    private static final double DEFAULT_OFF_ROUTE_DISTANCE_THRESHOLD = 12.0;
    private static final long DEFAULT_OFF_ROUTE_DISTANCE_TIME_THRESHOLD = 6000;
    private static final double DEFAULT_OFF_ROUTE_WRONG_FLOOR_DISTANCE_THRESHOLD = 7.0;
    private static final long DEFAULT_OFF_ROUTE_WRONG_FLOOR_TIME_THRESHOLD = 8000;

    /**
     * Pitch and altitude used by the two shorter animateCameraTo overloads; gotoRouteInstruction
     * and updateRouteNavigation pass the same -70 and 15 as literals rather than through these
     * constants.
     */
    private static final double DEFAULT_CAMERA_PITCH = -70.0;
    private static final double DEFAULT_CAMERA_ALTITUDE = 15.0;

    /**
     * Module name queried from the engine's module manager in getLayerIndexFromPositionGL; both
     * calculateRouteDistance overloads pass the same string as a literal.
     */
    private static final String VG_ROUNTING_MODULE = "Routing";

    /**
     * True until the first loadMap whose setup succeeds has logged the engine version and cleared
     * it; isMapStarted returns its negation, so it reports whether such a load has happened.
     */
    private boolean mIsStartUp = true;

    /**
     * @brief Attribute for parameters loading
     */
    private VgMyParametersLoader mParametersLoader;

    /**
     * @brief Attribute for exploration solving
     */
    private VgMyExploreSolver mExploreSolver;

    /**
     * @brief Basic application controller
     */
    private VgMyBasicApplicationController mBasicAppController = null;

    /**
     * @brief Layer and camera handler
     */
    private VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler = null;

    /**
     * Texture loader used for asynchronous texture loading (for 3D markers)
     */
    private VgMyTextureLoader mTextureLoader = null;

    /**
     * Geometry manager: add/remove/update consistently geometries
     */
    private VgMyGeometryManager mGeometryManager = null;

    /**
     * Place listener in order to add 3D markers on Places
     */
    private VgIPlaceListenerRefPtr mPlaceListener = null;

    /**
     * The map selected by the constructor or initMap(int). getMapId and the configuration, license
     * and secret getters fall back to -1, null or 0 while it is null; hackBackgroundColor and
     * prepareMap also read it.
     */
    private MapInfo mMapInfo = null;


    /**
     * <p>
     * The {@link LocalBroadcastManager} instance used to receive map interaction events.
     * </p>
     */
    protected final LocalBroadcastManager localBroadcastManager;
    /**
     * Forwards touch events that the hosting activity broadcasts under the "mapInteraction" action
     * to the map interaction listener. It is registered in the constructor with the view's local
     * broadcast manager and unregistered and nulled in onDestroy.
     */
    private BroadcastReceiver mapInteractionReceiver = new BroadcastReceiver()
    {
        /**
         * Receives the MotionEvent broadcast by the hosting activity and passes it on to the
         * map interaction listener. Events older than 100 ms are ignored.
         * **/
        public void onReceive(Context context, Intent intent)
        {
            Bundle bundle = intent.getExtras();
            MotionEvent event = null;
            long timeStamp = -1;
            if(bundle!=null)
            {
                event = (MotionEvent)bundle.get("motion_event");
                if(event!=null)
                {
                    timeStamp = event.getEventTime();
                }
            }
            // Both a MotionEvent extra named "motion_event" and its time are needed. A missing
            // bundle or event leaves the time at -1, and the broadcast is then dropped without any
            // log.
            if(event!=null && timeStamp!=-1)
            {
                // getEventTime uses the SystemClock.uptimeMillis time base, so the difference is
                // the event's age in milliseconds. An event stamped 5000 that arrives at 5080 is
                // 80 ms old and forwarded; one arriving at 5150 is 150 ms old and only logged.
                long deltaTime = SystemClock.uptimeMillis()-timeStamp;

                if(deltaTime<100)
                {
                    if(mapInteractionEventListener!=null)
                    {
                        mapInteractionEventListener.onMapAction(event);
                    }
                }
                else
                {
                    Log.e(Config.TAG,"MapInteractionReceiver.onReceive: map action event ignored");
                }
            }
        }
    };

    /**
     * <p>
     * A {@link Map} to keep track of the markers added to the map.
     * </p>
     */
    private Map<Marker, ImageMarker> mapImageMarkers = Collections.synchronizedMap(new HashMap<>());

    /**
     * <p>
     * {@link LocationCoordinate} instance to represent the last user location we received.
     * </p>
     */
    private LocationCoordinate lastUserLocation = null;

    /**
     * <p>
     * Layer index of the last user location we received.
     * </p>
     */
    private int lastUserLocationLayerIndex = -1;

    /**
     * Start times in milliseconds of the current off-route spell, one for the distance case and
     * one for the wrong-floor case; -1 means no spell is running. updateRouteNavigation starts
     * both together, restarts both after either notification and clears both as soon as an update
     * is on route or display changes are off.
     */
    private long offRouteTimer = -1;
    private long offRouteWrongFloorTimer = -1;

    /**
     * nextInstructionThreshold is the threshold distance between instructionFirst and user to switch following instructionFirst to next instructionFirst.
     */
    private double nextInstructionThreshold = DEFAULT_NEXT_INSTRUCTION_THRESHOLD;

    /**
     * prevInstructionThreshold is the threshold distance between instructionFirst and user to switch following instructionFirst to previous instructionFirst.
     */
    private double prevInstructionThreshold = DEFAULT_PREV_INSTRUCTION_THRESHOLD;

    /**
     * lastInstructionThreshold is the threshold distance between instructionLast and user to trigger arrival instructionFirst
     */
    private double lastInstructionThreshold = DEFAULT_LAST_INSTRUCTION_THRESHOLD;

    /**
     * offrouteDistanceThreshold is the distance between user and path to trigger off route
     */
    private double offrouteDistanceThreshold = DEFAULT_OFF_ROUTE_DISTANCE_THRESHOLD;

    /**
     * offrouteDistanceTimeThreshold is the time to trigger an offroute
     */
    private long offrouteDistanceTimeThreshold = DEFAULT_OFF_ROUTE_DISTANCE_TIME_THRESHOLD;

    /**
     * offrouteWrongFloorTimeThreshold is the time to trigger an offroute for wrong floor
     */
    private long offrouteWrongFloorTimeThreshold = DEFAULT_OFF_ROUTE_WRONG_FLOOR_TIME_THRESHOLD;

    /**
     * offrouteWrongFloorDistanceThreshold is the distance between user and path to trigger off route for wrong floor
     */
    private double offrouteWrongFloorDistanceThreshold = DEFAULT_OFF_ROUTE_WRONG_FLOOR_DISTANCE_THRESHOLD;

    /**
     * <p>
     * A map with all the texture files we have added to the map, so that the textures
     * can be referred to by name later.
     * </p>
     */
    private Map<String, Integer> textureMap = new HashMap<>();

    /**
     * Provider name that filters the SDK map list in getMapWithId, and that decides in
     * initMap(MapInfo) whether Visioglobe configuration keys are copied into the shared
     * configuration.
     */
    private String mapProvider = "VISIOGLOBE";

    /**
     * The path argument is a map id: -1 skips map selection, and an id missing from this
     * provider's list leaves mMapInfo null without error. The touch receiver is registered through
     * the view's context, so the view passed in must not be null.
     */
    public IndoorMapManagerVisioglobe(View view, int path)
    {
        mapView = view;

        if(path!=-1)
        {
            mMapInfo = getMapWithId(path);

            if(mMapInfo!=null)
            {
                initMap(mMapInfo);
            }
        }

        mapProvider = "VISIOGLOBE";
        {
            // The local broadcast manager is taken from the view's context. onDestroy unregisters
            // the receiver from this same instance.
            localBroadcastManager = LocalBroadcastManager.getInstance(mapView.getContext());
            localBroadcastManager.registerReceiver(mapInteractionReceiver, new IntentFilter("mapInteraction"));
        }

    }

    /**
     * Returns the managed view only when it is a VgMySurfaceView. After onDestroy clears mapView
     * this returns null, which turns every query wrapper into a no-op that returns its preset
     * store value.
     */
    private VgMySurfaceView getSurfaceView()
    {
        if(mapView==null)
        {
            return null;
        }

        if(!(mapView instanceof VgMySurfaceView))
        {
            return null;
        }

        return (VgMySurfaceView)mapView;
    }

    /**
     * Bounds-checked lookup of a layer's name by its position in the engine's layer vector. It
     * returns null when there is no surface view, no layers, or the index is out of range: with
     * three layers, index 2 gives the third name and index 3 logs and returns null.
     */
    private String getLayerNameFromLayerIndexGL(int layerIndex)
    {
        VgMySurfaceView vgMySurfaceView = getSurfaceView();
        if(vgMySurfaceView==null)
        {
            return null;
        }

        VgLayerVector layerVector = getSurfaceViewLayersGL();
        if(layerVector!=null)
        {
            long size = layerVector.size();
            if((size>0)&&(layerIndex>=0)&&(layerIndex<size))
            {
                VgLayerRefPtr layerRefPtr = layerVector.get(layerIndex);
                if(layerRefPtr!=null)
                {
                    return layerRefPtr.getName();
                }
            }
            else
            {
                Log.e(Config.TAG,"getLayerNameFromLayerIndexGL: layer index ("+layerIndex+") out of bounds.");
            }
        }

        return null;
    }

    /**
     * Resolves the layer through the routing graph: the solver's routing node for the position
     * carries a layer name, which is then matched against the engine's layers by name. It returns
     * -1 when there is no application, no routing module, no valid node or no layer of that name.
     */
    private int getLayerIndexFromPositionGL(VgPosition position)
    {
        VgIApplication vgIApplication = getSurfaceViewApplicationGL();
        if(vgIApplication==null)
        {
            return -1;
        }

        int layerIndex = -1;

        // The routing solver knows on which layer the nearest routing node lies
        VgIModule vgIModule = vgIApplication.editModuleManager().queryModule(VG_ROUNTING_MODULE);
        if(vgIModule!=null)
        {
            VgIRoutingModule routingModule = libVisioMove.castToIRoutingModule(vgIModule);
            if(routingModule!=null)
            {
                VgIRoutingNodeRefPtr routingNode = routingModule.getRoutingSolver().getRoutingNode(position);
                if((routingNode!=null)&&(routingNode.isValid()))
                {
                    String layerName = routingNode.getLayerName();
                    if(layerName!=null)
                    {
                        layerIndex = getLayerIndexFromLayerNameGL(layerName);
                    }
                }
            }
        }

        return layerIndex;
    }

    @Override
    public double getLayerAltitudeByName(String layerName)
    {
        return getLayerAltitudeByNameGL(layerName);
    }

    /**
     * Takes the midpoint of the layer's height range from the map module: a layer spanning 10 to
     * 14 gives 12. If the range query fails, for example for an unknown name, 0.0 is returned. The
     * controller created by loadMap must exist when this runs.
     */
    private double getLayerAltitudeByNameGL(String layerName)
    {
        float arrMin[]=new float[1];
        float arrMax[]=new float[1];

        boolean success = mBasicAppController.getMapModule().getHeightRangeForLayer(layerName, arrMin, arrMax);

        if(success)
        {
            return (arrMin[0]+arrMax[0])/2.0f;
        }
        else
        {
            return 0.0;
        }

    }

    @Override
    public String getLayerName(int layerIndex)
    {
        // Query wrappers like this one pass a one-element array as the result store. The task
        // writes slot 0 on the surface view thread, and getEventResult returns it once the task
        // has finished, or the preset null when there is no surface view.
        final String[] layerNameStore = new String[1];
        layerNameStore[0] = null;

        SurfaceViewEventQuery<String> query = new SurfaceViewEventQuery<String>(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        layerNameStore[0] = getLayerNameFromLayerIndexGL(layerIndex);
                    }
                }, layerNameStore);

        return query.getEventResult();
    }

    /**
     * The checks run in this order so the vector is never indexed out of range: empty or missing
     * vector first, then an index outside 0..size-1, then the layer's own validity. Each failure
     * logs a different message.
     */
    private boolean isLayerValidGL(int layerIndex)
    {
        VgLayerVector layerVector = getSurfaceViewLayersGL();

        if((layerVector==null)||(layerVector.isEmpty()))
        {
            Log.e(this.getClass().getSimpleName(), "isLayerValidGL: no layers");
            return false;
        }

        if((layerIndex<0)||(layerVector.size()<=layerIndex))
        {
            Log.e(this.getClass().getSimpleName(), "isLayerValidGL: Out of range layer index "+layerIndex);
            return false;
        }

        if(!layerVector.get(layerIndex).isValid())
        {
            Log.e(this.getClass().getSimpleName(), "isLayerValidGL: Invalid layer index "+layerIndex);
            return false;
        }

        return true;
    }

    @Override
    public boolean isLayerValid(int layerIndex)
    {
        final Boolean[] layerValidStore = new Boolean[1];
        layerValidStore[0] = false;

        // Returns false, the preset store value, when there is no surface view to run the check
        // on.
        SurfaceViewEventQuery<Boolean> query = new SurfaceViewEventQuery<Boolean>(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        layerValidStore[0] = isLayerValidGL(layerIndex);
                    }
                }, layerValidStore);

        return query.getEventResult();
    }

    private void setPlaceNameGL(String placeId, String name)
    {
        mBasicAppController.getMapModule().setPlaceName(placeId, name);
    }

    @Override
    public void setPlaceName(String placeId, String name)
    {
        // Null ids or names are rejected with a log. The rename is applied directly on the calling
        // thread through the controller's map module, not queued.
        if((placeId == null)||(name == null))
        {
            Log.e(MapKit.TAG,"IndoorMapManagerVisioglobe.setPlaceName("+placeId+", "+name+")");
            return ;
        }

        setPlaceNameGL(placeId, name);
    }

    @Override
    public LocationCoordinate getPlacePosition(final String mapId)
    {
        final LocationCoordinate[] locationCoordinateStore = new LocationCoordinate[1];
        locationCoordinateStore[0] = null;

        // Looks up every place the map module knows, then picks mapId from the result. The answer
        // is null when the id is unknown, when its place has no viewpoint position, or when its
        // descriptor query failed; that last case leaves it in neither collection, and the final
        // branch logs it.
        SurfaceViewEventQuery<LocationCoordinate> query = new SurfaceViewEventQuery<LocationCoordinate>(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // One descriptor object is reused for every place; each successful
                        // queryPlaceDescriptor overwrites it before it is read, and a failed query
                        // skips the place.
                        VgPlaceDescriptor vgPlaceDescriptor = new VgPlaceDescriptor();
                        VgStringVector placeNames = new VgStringVector();
                        mBasicAppController.getMapModule().queryAllPlaceIDs(placeNames);

                        List<String> placeNamesVector = new ArrayList<String>();

                        for(int i=0; i<placeNames.size(); i++)
                        {
                            placeNamesVector.add(placeNames.get(i));
                        }

                        Map<String, LocationCoordinate> locationCoordinateMap = new HashMap<String, LocationCoordinate>();
                        List<String> undefinedLocations = new ArrayList<String>();

                        for(String vgPlaceName : placeNamesVector)
                        {
                            boolean success = mBasicAppController.getMapModule().queryPlaceDescriptor(vgPlaceName, vgPlaceDescriptor);
                            if(!success)
                            {
                                continue;
                            }
                            VgPosition vgPosition = vgPlaceDescriptor.getMViewpoint().getMPosition();
                            if(vgPosition!=null)
                            {
                                // The place position is taken as is; its altitude comes from its layer
                                String vgLayerName = vgPlaceDescriptor.getMLayerName();
                                double altitude = getLayerAltitudeByNameGL(vgLayerName);
                                // The viewpoint's Y and X fill the coordinate's first two slots
                                // without conversion, and the altitude is replaced by the midpoint
                                // of the place's layer height range.
                                LocationCoordinate locationCoordinate = new LocationCoordinate(vgPosition.getMYOrLatitude(),vgPosition.getMXOrLongitude(), altitude,false);
                                locationCoordinateMap.put(vgPlaceName, locationCoordinate);
                            }
                            else
                            {
                                undefinedLocations.add(vgPlaceName);
                            }
                        }

                        if(!placeNamesVector.contains(mapId))
                        {
                            Log.e(Config.TAG, "getPlacePosition: unknown location "+mapId);
                            return ;
                        }

                        if(undefinedLocations.contains(mapId))
                        {
                            Log.e(Config.TAG, "getPlacePosition: no position for "+mapId);
                            return ;
                        }

                        if(locationCoordinateMap.containsKey(mapId))
                        {
                            locationCoordinateStore[0] = locationCoordinateMap.get(mapId);
                        }
                        else
                        {
                            Log.e(Config.TAG, "getPlacePosition: undefined location for "+mapId);
                        }
                    }
                }, locationCoordinateStore);

        LocationCoordinate coordinates = query.getEventResult();

        return coordinates;
    }

    /**
     * Sends the camera to a viewpoint derived from a target position and a heading. Nothing
     * happens without an application, an engine, or a layer of the given name. The target is
     * converted into the camera's SRS with its altitude pinned to 5.0; offsetPosition then moves
     * from it along the heading with a -89 pitch and the negated altitude, and the controller goes
     * to that viewpoint on the named layer.
     */
    private void gotoLookAtPositionWithHeadingPitchAltitudeGL(VgPosition position, double heading, double pitch, double altitude, String layerName, boolean animate)
    {
        VgIApplication vgIApplication = getSurfaceViewApplicationGL();

        if(vgIApplication==null)
        {
            return ;
        }

        VgIEngine vgIEngine = vgIApplication.editEngine();

        if(vgIEngine==null)
        {
            return ;
        }

        if(vgIEngine.editLayerManager().editLayer(layerName)==null)
        {
            return;
        }

        VgICamera camera = vgIEngine.editCamera();
        VgPositionToolbox positionToolbox = vgIEngine.getPositionToolbox();


        // Working on a copy keeps the caller's position unchanged by the SRS conversion and the
        // altitude override.
        VgPosition vgPosition = new VgPosition(position);
        positionToolbox.convert(vgPosition, new VgSRSConstRefPtr(camera.getPosition().getMSRS()));
        vgPosition.setMZOrAltitude(5.0);

        VgIViewPoint vgIViewPoint = new VgIViewPoint();
        VgPosition p = positionToolbox.offsetPosition(vgPosition, heading, -89.0, -altitude);
        p = new VgPosition(p);
        vgIViewPoint.setMPosition(p);
        vgIViewPoint.setMHeading(heading);
        vgIViewPoint.setMPitch(pitch);

        mBasicAppController.gotoViewpoint(vgIViewPoint, layerName, animate);

    }

    /**
     * Geo coordinates become longitude and latitude in the geo-referenced SRS, others become X and
     * Y in the scene SRS; the altitude is taken as given in both cases. It returns null without a
     * position toolbox.
     */
    private VgPosition vgPosFromLocationCoordinateGL(LocationCoordinate locationCoordinate)
    {
        VgPositionToolbox vgPositionToolbox = getPositionToolboxGL();

        if(vgPositionToolbox==null)
        {
            return null;
        }

        double x,y,z;
        VgPosition position;

        if(locationCoordinate.isUsingGeoCoordinates())
        {
            x=locationCoordinate.getLongitude();
            y=locationCoordinate.getLatitude();
            z=locationCoordinate.getAltitude();
            position = new VgPosition(x,y,z,vgPositionToolbox.getGeoReferencedSRS());
        }
        else
        {
            x=locationCoordinate.getX();
            y=locationCoordinate.getY();
            z=locationCoordinate.getAltitude();
            position = new VgPosition(x,y,z,vgPositionToolbox.getSceneSRS());
        }

        return position;
    }

    /**
     * Names a place near an instruction for segment start and end labels: onSameLayer true uses
     * the instruction's first position, false its last. getPlaceName in this class returns null,
     * so the name comes from the instruction's first near place through the map module. It stays
     * null, with a log, when the instruction has no near places.
     */
    private String getNearbyPlaceForInstructionGL(VgINavigationInstructionConstRefPtr vgINavigationInstructionConstRefPtr, boolean onSameLayer)
    {
        VgPositionVector positionVector = vgINavigationInstructionConstRefPtr.getInstructionPositions();

        VgPosition position;
        if(onSameLayer)
        {
            position = positionVector.get(0);
        }
        else
        {
            position = positionVector.get((int)positionVector.size()-1);
        }

        String layerName = vgINavigationInstructionConstRefPtr.getLayer();
        int layerIndex = getLayerIndexFromLayerNameGL(layerName);
        String posName = getPlaceName(position,layerIndex);

        if(posName==null)
        {
            VgNearPlaceVector nearVector = vgINavigationInstructionConstRefPtr.getNearPlaces();
            if(nearVector.isEmpty())
            {
                Log.e(Config.TAG, "NO NEARBY PLACES NEAR INSTRUCTION #"+vgINavigationInstructionConstRefPtr.getIndex());
            }
            else
            {
                String[] abc = new String[1];
                String mid = nearVector.get(0).getMID();
                mBasicAppController.getMapModule().getPlaceName(mid,abc);
                posName = abc[0];
            }
        }
        return posName;
    }

    /**
     * Computes the heading from position1 towards position2 with the toolbox. A copy of position1
     * shifted 0.1 along Y serves as the second reference point. It returns NaN when there is no
     * toolbox.
     */
    private float getHeadingAngleGL(VgPosition position1, VgPosition position2)
    {
        VgPositionToolbox vgPositionToolbox = getPositionToolboxGL();

        if(vgPositionToolbox==null)
        {
            return Float.NaN;
        }

        VgPosition viewVgPosition = new VgPosition(position1);
        VgPosition sideVgPosition = new VgPosition(position1);
        sideVgPosition.setMYOrLatitude(sideVgPosition.getMYOrLatitude()+0.1);
        VgPosition targetVgPosition = new VgPosition(position2);
        return (float)(vgPositionToolbox.computeHeadingAngle(viewVgPosition, sideVgPosition, targetVgPosition));
    }

    private String vgPosToStringGL(VgPosition position)
    {
        if(position==null)
        {
            return "(x,y,z) = NULL";
        }

        return String.format("(x,y,z) = (%f, %f, %f)", position.getMXOrLongitude(), position.getMYOrLatitude(), position.getMZOrAltitude());
    }

    @Override
    public void setCamera(final double x, final double y, final double z, final double pitch, final double heading)
    {

        // Sets the camera at once, without animation, and blocks until the surface view thread has
        // done it. The new position takes the SRS of the camera's current position, so x, y and z
        // must be expressed in that system.
        SurfaceViewEventQuery<Object> query = new SurfaceViewEventQuery<Object>(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        VgIApplication vgIApplication = getSurfaceViewApplicationGL();
                        if(vgIApplication!=null)
                        {
                            VgPosition position = vgIApplication.editEngine().editCamera().getPosition();
                            VgPosition vgPosition = new VgPosition(position.getMSRS())       ;
                            vgPosition.setMXOrLongitude(x);
                            vgPosition.setMYOrLatitude(y);
                            vgPosition.setMZOrAltitude(z);
                            vgIApplication.editEngine().editCamera().setPosition(vgPosition);
                            vgIApplication.editEngine().editCamera().setPitch(pitch);
                            vgIApplication.editEngine().editCamera().setHeading(heading);
                        }
                    }
                });

        query.runEvent();
    }

    @Override
    public void setCamera(final LocationCoordinate position, final double pitch, final double heading)
    {
        // A geo location is built from longitude, latitude and altitude without an explicit SRS, a
        // scene location in the scene SRS. Nothing happens without an application or camera, and
        // the caller blocks until the task has run.
        SurfaceViewEventQuery<Object> query = new SurfaceViewEventQuery<Object>(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        VgIApplication vgIApplication = getSurfaceViewApplicationGL();
                        if(vgIApplication==null)
                        {
                            return ;
                        }

                        VgPosition vgPosition = null;
                        if(position.isUsingGeoCoordinates())
                        {
                            vgPosition = new VgPosition(position.getLongitude(),position.getLatitude(),position.getAltitude());
                        }
                        else
                        {
                            VgPositionToolbox vgPositionToolbox = vgIApplication.editEngine().getPositionToolbox();
                            vgPosition =  new VgPosition(position.getX(),position.getY(),position.getAltitude(),vgPositionToolbox.getSceneSRS());
                        }

                        VgICamera vgICamera = vgIApplication.editEngine().editCamera();
                        if(vgICamera!=null)
                        {
                            vgICamera.setPosition(vgPosition);
                            vgICamera.setPitch(pitch);
                            vgICamera.setHeading(heading);
                        }
                    }
                });

        query.runEvent();
    }

    @Override
    public void animateCameraTo(LocationCoordinate coordinates, final int layerIndex)
    {
        // Keeps the camera's current heading and applies the default -70 pitch and 15 altitude.
        // The heading is read on the caller's thread before the animation is queued; without a
        // surface view nothing happens.
        VgICamera vgICamera = getVgCameraGL();

        if(vgICamera==null)
        {
            return ;
        }

        animateCameraTo(coordinates,layerIndex, DEFAULT_CAMERA_PITCH,vgICamera.getHeading(),DEFAULT_CAMERA_ALTITUDE);
    }

    @Override
    public void animateCameraTo(LocationCoordinate coordinates, final int layerIndex, final double roll, final double heading)
    {
        animateCameraTo(coordinates,layerIndex,roll,heading,DEFAULT_CAMERA_ALTITUDE);
    }

    @Override
    public void animateCameraTo(final LocationCoordinate position, final int layerIndex, final double roll, final double heading, final double altitude)
    {
        // Queued without waiting, so this returns before the camera moves. The request is dropped
        // rather than delayed when a viewpoint animation is already playing, and also when a scene
        // location has no toolbox to convert it. The roll argument fills the pitch slot of the
        // handler's look-at call, and an invalid layer index yields a null layer name.
        queueSurfaceViewEvent(
            new Runnable()
            {
                @Override
                public void run()
                {
                    VgPosition vgPosition = null;
                    if(position.isUsingGeoCoordinates())
                    {
                        vgPosition = new VgPosition(position.getLongitude(),position.getLatitude(),position.getAltitude());
                    }
                    else
                    {
                        VgPositionToolbox vgPositionToolbox = getPositionToolboxGL();
                        if(vgPositionToolbox!=null)
                        {
                            vgPosition =  new VgPosition(position.getX(),position.getY(),position.getAltitude(),vgPositionToolbox.getSceneSRS());
                        }
                    }

                    if(vgPosition!=null)
                    {
                        if(!mLayerAndCameraHandler.isViewpointAnimationPlaying())
                        {
                            String layerName = getLayerNameFromLayerIndexGL(layerIndex);
                            mLayerAndCameraHandler.gotoLookAtPositionWithHeadingPitchAltitude(vgPosition, heading, roll,altitude, layerName, true);
                        }
                    }
                }
            }
        );
    }

    @Override
    public double getUserLocationDistanceFromCamera() {
        // Distance between the last user location and the camera, computed only when both are on
        // the same layer; the camera's layer is the handler's focused layer. A geo user position
        // is converted to the scene SRS first, so both points are in scene units before
        // GeoHelper.calcDistanceM is applied. Each failed check returns NaN.
        if (lastUserLocation == null) {
            Log.d(Config.TAG, "getUserLocationDistanceFromCamera: lastUserLocation == NULL");
            return Double.NaN;
        } else if (lastUserLocationLayerIndex == -1) {
            Log.d(Config.TAG, "getUserLocationDistanceFromCamera: lastUserLocationLayerIndex == -1");
            return Double.NaN;
        } else {
            final VgMySurfaceView surfaceView = getSurfaceView();
            if (surfaceView == null) {
                Log.d(Config.TAG, "getUserLocationDistanceFromCamera: surfaceView is NULL");
                return Double.NaN;
            } else {
                final Double[] resultStore = new Double[1];
                SurfaceViewEventQuery<Double> eventQuery = new SurfaceViewEventQuery<>(new Runnable() {
                    @Override
                    public void run() {
                        VgIApplication application = getSurfaceViewApplicationGL();
                        if (application == null) {
                            Log.d(Config.TAG, "getUserLocationDistanceFromCamera.run: VgIApplication == NULL");
                            resultStore[0] = Double.NaN;
                            return;
                        }
                        VgICamera camera = application.editEngine().editCamera();
                        if (camera == null) {
                            Log.d(Config.TAG, "getUserLocationDistanceFromCamera.run: camera == NULL");
                            resultStore[0] = Double.NaN;
                            return;
                        }
                        VgPosition cameraPosition = camera.getPosition();
                        if (cameraPosition == null) {
                            Log.d(Config.TAG, "getUserLocationDistanceFromCamera.run: cameraPosition == NULL");
                            resultStore[0] = Double.NaN;
                            return;
                        }
                        // camera layer is taken from the focused layer; no focused layer never matches
                        String focusedLayerName = mLayerAndCameraHandler.getFocusedLayerName();
                        int cameraLayerIndex = focusedLayerName != null
                                ? getLayerIndexFromLayerNameGL(focusedLayerName)
                                : Integer.MIN_VALUE;
                        if (cameraLayerIndex != lastUserLocationLayerIndex) {
                            Log.e(Config.TAG, "getUserLocationDistanceFromCamera.run: cameraLayerIndex != lastUserLocationLayerIndex");
                            resultStore[0] = Double.NaN;
                            return;
                        }
                        double userLatitude, userLongitude;
                        if (lastUserLocation.isUsingGeoCoordinates()) {
                            VgPosition userPos = convertLatLngToScenePosGL(new VgPosition(lastUserLocation.getLongitude(), lastUserLocation.getLatitude(), lastUserLocation.getAltitude(), application.editEngine().getPositionToolbox().getGeoReferencedSRS()));
                            if (userPos == null) {
                                Log.e(Config.TAG, "getUserLocationDistanceFromCamera.run: convertLatLngToScenePosGL == NULL");
                                resultStore[0] = Double.NaN;
                                return;
                            }
                            userLongitude = userPos.getMXOrLongitude();
                            userLatitude = userPos.getMYOrLatitude();
                        }
                        else {
                            userLongitude = lastUserLocation.getX();
                            userLatitude = lastUserLocation.getY();
                        }
                        double cameraLongitude = cameraPosition.getMXOrLongitude();
                        double cameraLatitude = cameraPosition.getMYOrLatitude();
                        double distance = GeoHelper.calcDistanceM(userLatitude, userLongitude, cameraLatitude, cameraLongitude);
                        resultStore[0] = distance;
                    }
                }, resultStore);
                return eventQuery.getEventResult().doubleValue();
            }
        }
    }

    @Override
    public double getCameraHeading() {
        // Reads the camera heading on the surface view thread; NaN without a view or camera.
        // getCameraPitch below works the same way for the pitch.
        final VgMySurfaceView surfaceView = getSurfaceView();
        if (surfaceView == null) {
            Log.d(Config.TAG, "getCameraHeading: surfaceView is NULL");
            return Double.NaN;
        } else {
            final Double[] resultStore = new Double[1];
            SurfaceViewEventQuery<Double> eventQuery = new SurfaceViewEventQuery<>(new Runnable() {
                @Override
                public void run() {
                    VgICamera camera = getVgCameraGL();
                    if (camera == null) {
                        Log.d(Config.TAG, "getCameraHeading.run: camera == NULL");
                        resultStore[0] = Double.NaN;
                        return;
                    }
                    resultStore[0] = (Double) camera.getHeading();
                }
            }, resultStore);
            return eventQuery.getEventResult().doubleValue();
        }
    }

    @Override
    public double getCameraPitch() {
        final VgMySurfaceView surfaceView = getSurfaceView();
        if (surfaceView == null) {
            Log.d(Config.TAG, "getCameraPitch: surfaceView is NULL");
            return Double.NaN;
        } else {
            final Double[] resultStore = new Double[1];
            SurfaceViewEventQuery<Double> eventQuery = new SurfaceViewEventQuery<>(new Runnable() {
                @Override
                public void run() {
                    VgICamera camera = getVgCameraGL();
                    if (camera == null) {
                        Log.d(Config.TAG, "getCameraPitch.run: camera == NULL");
                        resultStore[0] = Double.NaN;
                        return;
                    }
                    resultStore[0] = (Double) camera.getPitch();
                }
            }, resultStore);
            return eventQuery.getEventResult().doubleValue();
        }
    }

    @Override
    public int getCameraLayer() {
        // Asks the handler directly on the caller's thread; -1 is returned only when there is no
        // surface view.
        if (getSurfaceView() == null) return -1;

        return (int) mLayerAndCameraHandler.getCurrentLayerIndex();
    }

    @Override
    public LocationCoordinate getCameraPosition() {
        // Returns the camera's raw position: X fills longitude, Y latitude and Z altitude, and the
        // coordinate is flagged as not geo, so its values are in scene units.
        final VgMySurfaceView surfaceView = getSurfaceView();
        if (surfaceView == null) {
            Log.d(Config.TAG, "getCameraPosition: surfaceView is NULL");
            return null;
        } else {
            final LocationCoordinate[] resultStore = new LocationCoordinate[1];
            SurfaceViewEventQuery<LocationCoordinate> eventQuery = new SurfaceViewEventQuery<>(new Runnable() {
                @Override
                public void run() {
                    final VgICamera camera = getVgCameraGL();
                    if (camera == null) {
                        Log.d(Config.TAG, "getCameraPosition.run: camera == NULL");
                        resultStore[0] = null;
                        return;
                    }
                    VgPosition position = camera.getPosition();
                    LocationCoordinate cameraPosition = new LocationCoordinate();
                    cameraPosition.setLatitude(position.getMYOrLatitude());
                    cameraPosition.setLongitude(position.getMXOrLongitude());
                    cameraPosition.setAltitude(position.getMZOrAltitude());
                    cameraPosition.setUsingGeoCoordinates(false);
                    resultStore[0] = cameraPosition;
                }
            }, resultStore);
            return eventQuery.getEventResult();
        }
    }

    @Override
    public boolean updateLayerIndex(LocationCoordinate lastUserLocation) {
        // Fills in the layer index of the given location object itself, using
        // getLayerIndexFromPosition. The location needs both a position and an altitude, and the
        // result reports whether a layer was found.
        if (lastUserLocation == null || !lastUserLocation.hasLocation() || !lastUserLocation.hasAltitude()) {
            return false;
        }
        lastUserLocation.setLayerIndex(getLayerIndexFromPosition(lastUserLocation));
        return lastUserLocation.hasLayerIndex();
    }

    @Override
    public void showGlobalView(final boolean isAnimated) {
        // Queued without waiting. Maps with fewer than two layers are left as they are, and the
        // handler keeps its active building and focused layer.
        queueSurfaceViewEvent(new Runnable() {
            @Override
            public void run() {
                VgLayerVector layers = getSurfaceViewLayersGL();
                if (layers == null || layers.size() <= 1) return;
                mLayerAndCameraHandler.goTo(
                        VgMyLayerAndCameraHandler.VgMyViewMode.eVgViewModeBuilding,
                        (mLayerAndCameraHandler.getActiveBuilding() == null) ? null : mLayerAndCameraHandler.getActiveBuilding().mId,
                        mLayerAndCameraHandler.getFocusedLayerName(),
                        isAnimated);
            }
        });
    }

    @Override
    public void showBuildingView(final boolean isAnimated) {
        queueSurfaceViewEvent(new Runnable() {
            @Override
            public void run() {
                VgLayerVector layers = getSurfaceViewLayersGL();
                if (layers == null || layers.size() <= 1) return;
                mLayerAndCameraHandler.goTo(
                        VgMyLayerAndCameraHandler.VgMyViewMode.eVgViewModeBuilding,
                        (mLayerAndCameraHandler.getActiveBuilding() == null) ? null : mLayerAndCameraHandler.getActiveBuilding().mId,
                        mLayerAndCameraHandler.getFocusedLayerName(),
                        isAnimated);
            }
        });
    }

    @Override
    public void showVenueView(final boolean isAnimated) {
        // Venue view is the handler's global mode; isVenueView checks the same mode. Like the
        // other view switches it is queued and skips maps with fewer than two layers.
        queueSurfaceViewEvent(new Runnable() {
            @Override
            public void run() {
                VgLayerVector layers = getSurfaceViewLayersGL();
                if (layers == null || layers.size() <= 1) return;
                mLayerAndCameraHandler.goTo(
                        VgMyLayerAndCameraHandler.VgMyViewMode.eVgViewModeGlobal,
                        (mLayerAndCameraHandler.getActiveBuilding() == null) ? null : mLayerAndCameraHandler.getActiveBuilding().mId,
                        mLayerAndCameraHandler.getFocusedLayerName(),
                        isAnimated);
            }
        });
    }

    @Override
    public void showDetailedView(boolean isAnimated) {
        showFloorView(isAnimated);
    }

    @Override
    public void showFloorView(final boolean isAnimated) {
        // Switches to floor mode on the active building and the focused layer, and blocks until
        // the request has been made. The logs record the building fields the handler works from.
        SurfaceViewEventQuery<Void> eventQuery = new SurfaceViewEventQuery<>(new Runnable() {
            @Override
            public void run() {
                VgMyVenueLayout.VgMyBuilding building = mLayerAndCameraHandler.getActiveBuilding();
                if(building!=null) {
                    Log.d(Config.TAG, "showFloorView: activeBuilding.mId=" + building.mId);
                    Log.d(Config.TAG, "showFloorView: activeBuilding.mDefaultFloorId=" + building.mDefaultFloorId);
                    Log.d(Config.TAG, "showFloorView: activeBuilding.mGroundFloorId=" + building.mGroundFloorId + mLayerAndCameraHandler);
                }
                else
                {
                    Log.d(Config.TAG, "showFloorView: activeBuilding=NULL");
                }
                Log.d(Config.TAG, "showFloorView: mLayerAndCameraHandler.focusedLayer=" + mLayerAndCameraHandler.getFocusedLayerName());
                mLayerAndCameraHandler.goTo(VgMyLayerAndCameraHandler.VgMyViewMode.eVgViewModeFloor, building != null ? building.mId : null, mLayerAndCameraHandler.getFocusedLayerName(), isAnimated);
            }
        });
        // run event on SurfaceView thread
        eventQuery.runEvent();
    }

    @Override
    public boolean isGlobalView() {
        return mLayerAndCameraHandler.getViewMode() == VgMyLayerAndCameraHandler.VgMyViewMode.eVgViewModeBuilding;
    }

    @Override
    public boolean isBuildingView() {
        return mLayerAndCameraHandler.getViewMode() == VgMyLayerAndCameraHandler.VgMyViewMode.eVgViewModeBuilding;
    }

    @Override
    public boolean isVenueView() {
        return mLayerAndCameraHandler.getViewMode() == VgMyLayerAndCameraHandler.VgMyViewMode.eVgViewModeGlobal;
    }

    @Override
    public boolean isFloorView() {
        return mLayerAndCameraHandler.getViewMode() == VgMyLayerAndCameraHandler.VgMyViewMode.eVgViewModeFloor;
    }

    @Override
    public void setCameraLayer(final int layerIndex, final boolean animated) {
        // An index with no layer name does nothing. Otherwise the handler goes to floor mode on
        // that layer within the active building, or with no building when none is active, and the
        // caller waits until the request is made.
        SurfaceViewEventQuery<Void> eventQuery = new SurfaceViewEventQuery<>(new Runnable() {
            @Override
            public void run() {
                String layerFocusId = getLayerNameFromLayerIndexGL(layerIndex);
                if (layerFocusId != null) {
                    VgMyVenueLayout.VgMyBuilding building = mLayerAndCameraHandler.getActiveBuilding();
                    if (building != null) {
                        Log.d(Config.TAG, "setCameraLayer: activeBuilding.mId=" + building.mId);
                        Log.d(Config.TAG, "setCameraLayer: activeBuilding.mDefaultFloorId=" + building.mDefaultFloorId);
                        Log.d(Config.TAG, "setCameraLayer: activeBuilding.mGroundFloorId=" + building.mGroundFloorId);
                    } else {
                        Log.d(Config.TAG, "setCameraLayer: activeBuilding=NULL");
                    }
                    Log.d(Config.TAG, "setCameraLayer: mLayerAndCameraHandler.focusedLayer=" + mLayerAndCameraHandler.getFocusedLayerName());
                    mLayerAndCameraHandler.goTo(
                            VgMyLayerAndCameraHandler.VgMyViewMode.eVgViewModeFloor,
                            building != null ? building.mId : null,
                            layerFocusId, animated
                    );
                }
            }
        });
        // run event on SurfaceView thread
        eventQuery.runEvent();
    }

    @Override
    public void setCameraLayer(final String layerName, final boolean animated) {
        // The layer name is passed to the handler unchecked, unlike the index overload, which
        // first resolves the index to a name.
        SurfaceViewEventQuery<Void> eventQuery = new SurfaceViewEventQuery<>(new Runnable() {
            @Override
            public void run() {
                VgMyVenueLayout.VgMyBuilding building = mLayerAndCameraHandler.getActiveBuilding();
                if (building != null) {
                    Log.d(Config.TAG, "setCameraLayer: activeBuilding.mId=" + building.mId);
                    Log.d(Config.TAG, "setCameraLayer: activeBuilding.mDefaultFloorId=" + building.mDefaultFloorId);
                    Log.d(Config.TAG, "setCameraLayer: activeBuilding.mGroundFloorId=" + building.mGroundFloorId);
                } else {
                    Log.d(Config.TAG, "setCameraLayer: activeBuilding=NULL");
                }
                Log.d(Config.TAG, "setCameraLayer: mLayerAndCameraHandler.focusedLayer=" + mLayerAndCameraHandler.getFocusedLayerName());
                mLayerAndCameraHandler.goTo(
                        VgMyLayerAndCameraHandler.VgMyViewMode.eVgViewModeFloor,
                        building != null ? building.mId : null,
                        layerName, animated
                );
            }
        });
        // run event on SurfaceView thread
        eventQuery.runEvent();
    }

    @Override
    public int getLayerCount() {
        // -1 when there is no surface view or no layer vector.
        final Integer[] resultStore = {-1};
        SurfaceViewEventQuery<Integer> eventQuery = new SurfaceViewEventQuery<>(new Runnable() {
            @Override
            public void run() {
                VgLayerVector layers = getSurfaceViewLayersGL();
                if (layers != null) {
                    resultStore[0] = (int) layers.size();
                }
            }
        }, resultStore);
        return eventQuery.getEventResult();
    }

    /**
     * Linear scan returning the first layer whose name equals layerName exactly. A null name
     * matches nothing and gives -1. For layers named A, B and C, "B" gives 1 and "b" gives -1.
     */
    private int getLayerIndexFromLayerNameGL(String layerName) {
        VgLayerVector layers = getSurfaceViewLayersGL();
        if (layers == null) return -1;

        long layerCount = layers.size();
        for (int layerIndex = 0; layerIndex < layerCount; layerIndex++) {
            VgLayerRefPtr layer = layers.get(layerIndex);
            if (layer != null) {
                String name = layer.getName();
                if (name != null) {
                    if (name.equals(layerName)) {
                        return layerIndex;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public int getLayerIndexFromLayerName(final String layerName) {
        final Integer[] resultStore = {-1};
        SurfaceViewEventQuery<Integer> eventQuery = new SurfaceViewEventQuery<>(new Runnable() {
            @Override
            public void run() {
                resultStore[0] = getLayerIndexFromLayerNameGL(layerName);
            }
        }, resultStore);
        return eventQuery.getEventResult();
    }

    @Override
    public int getLayerIndexFromPosition(final LocationCoordinate location) {
        // Geo locations are passed without an explicit SRS, scene locations in the scene SRS; the
        // layer then comes from the routing graph. The result is -1 for a null location, a missing
        // application or no matching layer.
        if (location == null) return -1;
        final Integer[] resultStore = {-1};
        SurfaceViewEventQuery<Integer> eventQuery = new SurfaceViewEventQuery<>(new Runnable() {
            @Override
            public void run() {
                final VgPosition position;
                if (location.isUsingGeoCoordinates()) {
                    position = new VgPosition(location.getLongitude(), location.getLatitude(), location.getAltitude());
                } else {
                    VgIApplication app = getSurfaceViewApplicationGL();
                    if (app == null) return;
                    VgPositionToolbox positionToolbox = app.editEngine().getPositionToolbox();
                    position = new VgPosition(location.getX(), location.getY(), location.getAltitude(), positionToolbox.getSceneSRS());
                }
                resultStore[0] = getLayerIndexFromPositionGL(position);
            }
        }, resultStore);
        return eventQuery.getEventResult();
    }

    @Override
    public Building getActiveBuilding() {
        // Matches the handler's active building to the DAO's building list by map id. It returns
        // null when there is no view, no active building, an empty list or no match.
        if (getSurfaceView() == null) return null;
        VgMyVenueLayout.VgMyBuilding activeBuilding = mLayerAndCameraHandler.getActiveBuilding();
        if (activeBuilding == null) return null;
        List<Building> buildingList = new MapDao().getBuildings();
        if (buildingList.isEmpty()) return null;
        for (Building building : buildingList) {
            if (building.getMapId() != null && building.getMapId().equals(activeBuilding.mId)) {
                return building;
            }
        }
        return null;
    }

    @Override
    public void showBuilding(final String buildingMapId, final boolean isAnimated) {
        // Both showBuilding overloads are queued without waiting. This one passes a null layer,
        // leaving the choice of floor to the handler.
        queueSurfaceViewEvent(new Runnable() {
            @Override
            public void run() {
                mLayerAndCameraHandler.goTo(VgMyLayerAndCameraHandler.VgMyViewMode.eVgViewModeBuilding, buildingMapId, null, isAnimated);
            }
        });
    }

    @Override
    public void showBuilding(final String buildingMapId, final String layerName, final boolean isAnimated) {
        queueSurfaceViewEvent(new Runnable() {
            @Override
            public void run() {
                mLayerAndCameraHandler.goTo(VgMyLayerAndCameraHandler.VgMyViewMode.eVgViewModeBuilding, buildingMapId, layerName, isAnimated);
            }
        });
    }

    @Override
    public void setLayersVisible(boolean isVisible) {
        // Only records the flag in the shared configuration under VG_LAYER_VISIBLE; nothing on the
        // map is changed here.
        CoreKit.config().put("VG_LAYER_VISIBLE", Boolean.valueOf(isVisible));
    }

    @Override
    public boolean drawRoute(Route route)
    {
        ////////////////////////////////////////////////////////////
        // Convert Route model into a routing request
        ////////////////////////////////////////////////////////////
        Boolean[] result = {false};
        // Computes and draws the route synchronously on the surface view thread, fills its step
        // and segment lists, and notifies the navigation listener of the outcome. It returns false
        // when the start or destination is missing, when a location cannot be converted, when the
        // controller yields no navigation, or when there is no surface view. A route whose path
        // turns straight back on itself loses its waypoint and is computed again without it.
        SurfaceViewEventQuery<Boolean> querier = new SurfaceViewEventQuery<>(new Runnable()
        {
            // Route points are set by slot: 0 for the start, 1 for the waypoint and 7 for the
            // destination, each given either as a place map id or as a position in the geo or
            // scene SRS. Earlier route and instruction displays are cleared first, and the request
            // type, short-turn flag and algorithm type are set before any point.
            private void drawRouteGL()
            {
                VgPositionToolbox positionToolbox = getPositionToolboxGL();
                // Clear the current route display
                mBasicAppController.clearRouteDisplay();
                // Clear the instruction displays
                mBasicAppController.clearInstructionDisplays();

                // Only FASTEST maps to the fastest request; every other type, including a null
                // one, becomes shortest.
                VgIRouteRequestType requestType = (route.getRouteRequestType() == RouteRequestType.FASTEST) ? VgIRouteRequestType.eFastest : VgIRouteRequestType.eShortest;

                mBasicAppController.getRoutingHelper().editRoutingRequestParameters().setMRequestType(requestType);

                // get if we should ignore short turns
                boolean ignoreShortTurns = route.doesIgnoreShortTurns();

                // lets set the configuration setting that does this
                CoreKit.config().put("VG_CONFIG_ROUTE_IGNORE_SHORT_TURNS", ignoreShortTurns);

                // lets fetch the route algorithm type
                RouteAlgorithmType routeAlgorithmType = route.getRouteAlgorithmType();

                // lets set the route algorithm type setting
                CoreKit.config().put("VG_CONFIG_ROUTE_ALGORITHM_TYPE", routeAlgorithmType.getType());

                // See if the waypoint was specified
                if(route.getWaypoint() != null)
                {
                    // See if we need to get a proxy route point (POI)
                    if(route.getWaypoint().getPlace() != null)
                    {

                        // A waypoint given as a place is passed by map id. A waypoint location
                        // needs the position toolbox and is built in the geo or scene SRS
                        // according to its own flag.
                        mBasicAppController.setRoutePoint(1, route.getWaypoint().getPlace().getMapID());

                    }
                    else
                    {
                        // Make sure we can convert it
                        if(positionToolbox == null)
                        {
                            // Returning here keeps any route points already set on the controller;
                            // only the result records the failure.
                            result[0] = false;
                            return;
                        }

                        VgPosition waypoint;

                        waypoint = new VgPosition(
                                route.getWaypoint().getLocation().getLongitude(),
                                route.getWaypoint().getLocation().getLatitude(),
                                route.getWaypoint().getLocation().getAltitude(),
                                (route.getWaypoint().getLocation().isUsingGeoCoordinates() ? positionToolbox.getGeoReferencedSRS(): positionToolbox.getSceneSRS()));

                        mBasicAppController.setRoutePoint(1, waypoint);

                    }
                }

                // Set the route parameters
                mBasicAppController.setAvoidStairs(route.isHandicappedAccessibleMode());

                // Set our start position
                if(route.getStart() != null)
                {
                    mBasicAppController.setRoutePoint(0, route.getStart().getMapID());
                }
                else
                {
                    // Make sure we specified a start location
                    if(route.getStartLocation() == null)
                    {
                        result[0] = false;
                        return;
                    }

                    // Make sure we can convert it
                    if(positionToolbox == null)
                    {
                        result[0] = false;
                        return;
                    }

                    VgPosition startLoc;

                    startLoc = new VgPosition(
                            route.getStartLocation().getLongitude(),
                            route.getStartLocation().getLatitude(),
                            route.getStartLocation().getAltitude(),
                            (route.getStartLocation().isUsingGeoCoordinates() ? positionToolbox.getGeoReferencedSRS(): positionToolbox.getSceneSRS()));

                    mBasicAppController.setRoutePoint(0, startLoc);
                }

                // Set our destination
                if(route.getDestination() != null)
                {
                    // The destination uses slot 7, the same slot the location branch below fills.
                    // A place destination takes precedence over a destination location.
                    mBasicAppController.setRoutePoint(7, route.getDestination().getMapID());
                }
                else
                {
                    // Make sure we specified a destination location
                    if(route.getDestinationLocation() == null)
                    {
                        result[0] = false;
                        return;
                    }

                    // Make sure we can convert it
                    if(positionToolbox == null)
                    {
                        result[0] = false;
                        return;
                    }

                    VgPosition destLoc;

                    // Parse the destination into a map point
                    destLoc = new VgPosition(
                            route.getDestinationLocation().getLongitude(),
                            route.getDestinationLocation().getLatitude(),
                            route.getDestinationLocation().getAltitude(),
                            (route.getDestinationLocation().isUsingGeoCoordinates() ? positionToolbox.getGeoReferencedSRS() : positionToolbox.getSceneSRS()));

                    mBasicAppController.setRoutePoint(7, destLoc);
                }

                // Clear route
                route.getStepList().clear();
                route.getSegmentList().clear();

                // Make sure we're valid ...
                if(mBasicAppController.getVgNavigation() == null)
                {
                    result[0] = false;
                    return;
                }
                else
                {
                    // Steps are built first, and segments only when at least one step exists;
                    // result is true even when the navigation yields no steps.
                    buildRouteStepListGL(route);
                    if(!route.getStepList().isEmpty())
                    {
                        buildRouteSegmentListGL(route);

                        // Clear the floor changes
                        Log.d(Config.TAG, "REMOVING FLOOR CHANGES");

                        // Floor-change segments are removed in place and the others renumbered
                        // from 0. i advances only when a segment is kept, so the element that
                        // slides into a removed slot is examined next: segments A, change, B
                        // become A at 0 and B at 1.
                        int i = 0;
                        while(i < route.getSegmentList().size())
                        {
                            RouteSegment segment = route.getSegmentList().get(i);
                            if(segment.isFloorChange())
                            {
                                route.getSegmentList().remove(i);
                            }
                            else
                            {
                                segment.setIndex(i);
                                i++;

                                // Log the segment
                                Log.d(Config.TAG, String.format("%d. Instruction %d..%d | [%s] -> [%s] | Floor %s | Time=%f | Dist=%f | %s", segment.getIndex(), segment.getStartInstructionIndex(), segment.getEndInstructionIndex(), segment.getStartPlace(), segment.getEndPlace(), segment.getFloorName(), segment.getDuration(), segment.getDistance(), segment.isFloorChange() ? "FLOOR CHANGE" : ""));
                            }
                        }
                    }
                    result[0] = true;
                }
            } // END drawRouteGL()

            // Draw the route, then redraw it without the waypoint if the route turns back on itself
            @Override
            public void run()
            {
                // Draw the route
                drawRouteGL();

                // If the draw was successful, see if the route goes back to the point it came from
                if(result[0] && route.getWaypoint() != null && !route.getWaypoint().isRegistrationWaypoint())
                {
                    // The scan walks every step position in order, ignoring repeats of the same
                    // point, and flags the route when a new point equals the point two distinct
                    // points back, as in P, Q, P. Comparisons are exact on latitude, longitude and
                    // altitude. Registration waypoints are excluded from this check.
                    boolean duplicate = false;
                    LocationCoordinate prevPrevPoint = null;
                    LocationCoordinate prevPoint = null;
                    for(RouteStep step : route.getStepList())
                    {
                        if(duplicate)
                        {
                            break;
                        }

                        for(LocationCoordinate pt : step.getPositionList())
                        {
                            if(prevPoint != null && (prevPoint.getLatitude() != pt.getLatitude() || prevPoint.getLongitude() != pt.getLongitude() || prevPoint.getAltitude() != pt.getAltitude()))
                            {
                                // A new point equal to the one before the previous one means the route turns back
                                if(prevPrevPoint != null && prevPrevPoint.getLatitude() == pt.getLatitude() && prevPrevPoint.getLongitude() == pt.getLongitude() && prevPrevPoint.getAltitude() == pt.getAltitude())
                                {
                                    duplicate = true;
                                    break;
                                }
                                prevPrevPoint = prevPoint;
                            }
                            prevPoint = pt;
                        }
                    }

                    // Indicate whether there was a duplicate of not
                    if(duplicate)
                    {
                        // The second pass runs with the waypoint removed from the caller's Route
                        // object, so the caller sees that change. result then holds the outcome of
                        // the second pass.
                        route.getStepList().clear();
                        route.getSegmentList().clear();

                        // remove the waypoint
                        route.setWaypoint(null);

                        // Redraw the route without the waypoint
                        drawRouteGL();
                    }
                }
            } // END Runnable.run()
        }, result);
        // Wait for the result of the route calculation.
        Boolean eventResult = querier.getEventResult();

        // Notify listeners (if any)
        if (navigationEventListener != null)
        {
            // Listeners hear of success or failure only after the blocking query returns, on the
            // caller's thread.
            if (eventResult.booleanValue())
            {
                navigationEventListener.onRouteCalculated();
            }
            else
            {
                navigationEventListener.onRouteNotCalculated();
            }
        }
        return eventResult.booleanValue();
    }

    /*****************************************************************************************
     * Helper Functions
     *****************************************************************************************/
    /**
     * Prepare steps shown in the routes panel
     */
    private void buildRouteStepListGL(Route route)
    {
        // Get the language
        String language = Locale.getDefault().getLanguage();
        // Builds one RouteStep per navigation instruction, in instruction order. Each step carries
        // scene and geo copies of every instruction position, rounded distance and duration, text
        // translated for the device language, a maneuver, the layer and a floor-change kind. It
        // returns early, keeping the steps built so far, if the application disappears during the
        // loop.
        int langID = VgMyNavigationHelper.getLangId(language);

        long numInstructions = mBasicAppController.getVgNavigation().getNumInstructions();
        if (numInstructions > 0)
        {
            // Now we're going to prepare each of the steps ...
            for (long i = 0; i < numInstructions; i++)
            {

                VgINavigationInstructionConstRefPtr vgInstruction = mBasicAppController.getVgNavigation().getInstruction(i);
                RouteStep step = new RouteStep();

                // Positions
                List<LocationCoordinate> positionList = new ArrayList<LocationCoordinate>();
                List<LocationCoordinate> geoPositionList = new ArrayList<LocationCoordinate>();

                // grab the altitude
                double altitude = getLayerAltitudeByNameGL(vgInstruction.getLayer());
                int layerIndex = getLayerIndexFromLayerNameGL(vgInstruction.getLayer());
                Log.d(Config.TAG, "Instruction " + i + ", pos=" + vgPosToStringGL(vgInstruction.getPosition()) + ", layer=" + vgInstruction.getLayer() + ", layerIndex=" + layerIndex + ", layerAlt=" + altitude + ", height=" + vgInstruction.getHeight() + ", maneuver=" + vgInstruction.getManeuverType());

                // loop over all of the positions
                VgPositionVector positionVector = vgInstruction.getInstructionPositions();
                for (int j = 0; j < positionVector.size(); j++)
                {
                    // Grab the position
                    VgPosition vgPosition = positionVector.get(j);
                    if (vgPosition != null)
                    {
                        Log.d(Config.TAG, "  " + j + ". " + vgPosToStringGL(vgPosition));

                        // scene
                        LocationCoordinate coordinate = new LocationCoordinate();
                        coordinate.setLatitude(vgPosition.getMYOrLatitude());
                        coordinate.setLongitude(vgPosition.getMXOrLongitude());
                        coordinate.setAltitude(altitude);
                        coordinate.setLayerIndex(layerIndex);
                        // The scene copy keeps the SRS flag of the instruction position; the geo
                        // copy below is first converted through the toolbox.
                        coordinate.setUsingGeoCoordinates(vgPosition.getMSRS().isGeoReferenced());
                        coordinate.setInside(true);
                        positionList.add(coordinate);

                        // geo
                        vgPosition = convertSceneToLatLngPosGL(vgPosition);
                        coordinate = new LocationCoordinate();
                        coordinate.setLatitude(vgPosition.getMYOrLatitude());
                        coordinate.setLongitude(vgPosition.getMXOrLongitude());
                        coordinate.setAltitude(altitude);
                        coordinate.setLayerIndex(layerIndex);
                        coordinate.setUsingGeoCoordinates(vgPosition.getMSRS().isGeoReferenced());
                        coordinate.setInside(true);
                        geoPositionList.add(coordinate);

                    }
                }

                // and store all of the positions
                step.setPositionList(positionList);
                step.setGeoPositionList(geoPositionList);

                VgMyNavigationHelper.VgTranslatedInstruction translatedInstruction = new VgMyNavigationHelper.VgTranslatedInstruction();

                VgIApplication surfaceViewApplication = getSurfaceViewApplicationGL();
                if (surfaceViewApplication == null)
                {
                    return;
                }

                // Translate the instruction
                VgMyNavigationHelper.translateInstruction(
                        vgInstruction,
                        new VgINavigationConstRefPtr(mBasicAppController.getVgNavigation().get()),
                        translatedInstruction,
                        mBasicAppController.getMapModule(),
                        surfaceViewApplication,
                        langID,
                        null);

                // set the distance and used the one that Visioglobe has calculated
                step.setDistanceInstruction(vgInstruction.getLength());
                // Rounds the engine's length up to the next multiple of 5 strictly above it: 12.3
                // gives 5 * (1 + 2) = 15, and exactly 10.0 also gives 15. The raw length stays
                // available as the instruction distance.
                step.setDistance((int)(5.0 * (1.0 + Math.floor(step.getDistanceInstruction() / 5.0))));

                // set the duration and use the one that Visioglobe has calculated
                step.setDurationInstruction(vgInstruction.getDuration());
                // Same rule with steps of 30 for the duration: 45 gives 60, 0 gives 30 and 60
                // gives 90.
                step.setDuration((int)(30.0 * (1.0 + Math.floor(step.getDurationInstruction() / 30.0))));

                // now lets set the instruction pieces
                step.setBrief(replaceFloorFormattingInInstruction(translatedInstruction.mBrief));
                step.setInstruction(replaceFloorFormattingInInstruction(translatedInstruction.mMessage));

                step.setStepNumber((int) vgInstruction.getIndex());

                // Normally the maneuver type is a simple mapping
                int maneuverType = vgInstruction.getManeuverType().swigValue();

                // Going up or down is turned into a layer change when the outside layer is involved
                if (maneuverType == VgManeuverType.eVgManeuverTypeGoUp.swigValue()
                 || maneuverType == VgManeuverType.eVgManeuverTypeGoDown.swigValue())
                {
                    // Like to see the layer of this instruction that contains the maneuver
                    String currentLayer = vgInstruction.getLayer();

                    // The check is a case-insensitive match on the literal layer name "outside". A
                    // GoUp or GoDown on that layer, or one followed by an instruction on it, is
                    // reported as a layer change. The following-instruction check is skipped for
                    // the last instruction.
                    if (currentLayer.equalsIgnoreCase("outside"))
                    {
                        // The level change happens on the outside layer
                        maneuverType = VgManeuverType.eVgManeuverTypeChangeLayer.swigValue();
                        Log.e(Config.TAG, "  maneuver changed to "+VgManeuverType.eVgManeuverTypeChangeLayer.toString());
                    }

                    // Otherwise check whether the following instruction is on the outside layer
                    else if (i < (numInstructions-1) && mBasicAppController.getVgNavigation().getInstruction(i+1).getLayer().equalsIgnoreCase("outside"))
                    {

                        maneuverType = VgManeuverType.eVgManeuverTypeChangeLayer.swigValue();
                        Log.e(Config.TAG, "  maneuver changed to "+VgManeuverType.eVgManeuverTypeChangeLayer.toString());
                    }
                }

                // If the waypoint location is at a place, drop the waypoint placeholder
                if(route.getWaypoint() != null && route.getWaypoint().getLocation() != null)
                {

                    // The DAO and venue are looked up again for every step. The text is left alone
                    // when the map id has no venue or no place lies at the waypoint location.
                    int mapId = getMapId();

                    MapDao mapDAO = new MapDao(mapId);

                    Venue venue = mapDAO.getVenueByMapId(mapId);
                    if(venue != null && mapDAO.getPlaceInVenueAtLocation(venue.getID(), route.getWaypoint().getLocation()) != null)
                    {
                        step.setInstruction(step.getInstruction().replace("at [%W]:", "at:"));
                    }
                }

                step.setManeuver(ManeuverTypeEnum.fromInt(maneuverType));
                step.setFloorName(vgInstruction.getLayer());
                step.setLayerIndex(layerIndex);

                // Determine the floor change type from the turn modality..
                int turnModality = translatedInstruction.floorChangeMode;
                switch (turnModality)
                {
                    case 1:
                        step.setFloorChangeType(FloorChangeType.STAIRS);
                        break;

                    case 2:
                        step.setFloorChangeType(FloorChangeType.ELEVATOR);
                        break;

                    case 3:
                        step.setFloorChangeType(FloorChangeType.ESCALATOR);

                        break;
                    default:
                        step.setFloorChangeType(null);
                        break;
                }

                Log.d(Config.TAG, "  " + step.getInstruction());
                route.getStepList().add(step);
            }
        }
    }

    /**
     * Replaces each "floor [code]" marker, including the word floor, with the display name of the
     * floor with that code in this map's venue: "Go to floor [L2]" with a floor named Level 2
     * becomes "Go to Level 2". If any lookup fails or gives an empty name, the whole original text
     * is returned, even after earlier markers were replaced. A marker without a closing bracket
     * ends the scan.
     */
    private String replaceFloorFormattingInInstruction(String instruction)
    {
        int position = instruction.indexOf("floor [");
        String result = instruction;
        while (position >= 0)
        {
            // See if we can find the other position
            int nextPos = result.indexOf("]", position);
            if (nextPos >= 0)
            {
                // See if we can find the floor code in the mapping
                String floorCode = result.substring(position + "floor [".length(), nextPos);
                String preText = result.substring(0, position);
                String postText = "";
                if (nextPos < result.length())
                {
                    postText = result.substring(nextPos + 1);
                }

                // Get the floor
                Floor floor = null;

                int mapId = getMapId();
                MapDao mapDAO = new MapDao(mapId);

                Venue venue = mapDAO.getVenueByMapId(mapId);
                if(venue != null)
                {
                    floor = mapDAO.getFloorInVenueByMapId(venue.getID(), floorCode);
                }
                if (floor == null)
                {
                    return instruction;
                }

                // See if we have a valid name to display
                if (TextUtils.isEmpty(floor.getName()))
                {
                    return instruction;
                }

                // Formulate the result
                result = preText + floor.getName() + postText;
            }
            else
            {
                // No closing bracket, nothing more to replace
                break;
            }

            // Update indexs
            position = result.indexOf("floor [");
        }
        return result;
    }

    /**
     * Starts a new segment at instruction 0, at every layer change, and at every GoUp, GoDown,
     * ChangeLayer or ChangeModality instruction. For instructions on layers 0, 0, a GoUp on 0,
     * then 1, 1, segments start at 0, 2 and 3, so they cover 0..1, 2..2 and 3..4, with the middle
     * one flagged as a floor change. Ends, totals and places are filled in afterwards.
     */
    private void buildRouteSegmentListGL(Route route)
    {
        // parse all of the instructions in order to build the segments
        int currentFloorIndex = -1;

        // Loop over all the instructions
        int segmentIndex = 0;

        for (int i = 0; i < mBasicAppController.getVgNavigation().getNumInstructions(); i++)
        {
            // grab the instruction
            VgINavigationInstructionConstRefPtr instruction = mBasicAppController.getVgNavigation().getInstruction(i);

            // See if this is a floor change
            float time = instruction.getTotalTime();
            int floorIndex = getLayerIndexFromLayerNameGL(instruction.getLayer());
            boolean isFloorChange = false;
            VgManeuverType maneuverType = instruction.getManeuverType();
            if (maneuverType == VgManeuverType.eVgManeuverTypeGoDown || maneuverType == VgManeuverType.eVgManeuverTypeGoUp || maneuverType == VgManeuverType.eVgManeuverTypeChangeLayer || maneuverType == VgManeuverType.eVgManeuverTypeChangeModality)
            {
                isFloorChange = true;
            }

            // See if we are a floor change of if we have a different floor
            if (floorIndex != currentFloorIndex || isFloorChange)
            {
                // Create a new segment
                RouteSegment segment = new RouteSegment();
                segment.setIndex(segmentIndex);
                segment.setStartInstructionIndex(i);
                segment.setFloorName(instruction.getLayer());
                segment.setLayerIndex(floorIndex);
                segment.setFloorChange(isFloorChange);
                // The segment keeps the total time the engine reports for its first instruction.
                segment.setTotalTime(time);

                // Add the segment
                route.getSegmentList().add(segment);

                // Update
                segmentIndex++;
                currentFloorIndex = floorIndex;
            }
        }

        // Attempt to calculate the distance and duration of each segment
        calculateRouteDistanceAndDurationPerSegment(route);

    }

    /**
     * Each segment ends one instruction before the next segment starts, and the last one at the
     * final instruction. Distance and duration sum that inclusive range, so segments starting at
     * 0, 2 and 3 over five instructions cover 0..1, 2..2 and 3..4. Start and end labels come from
     * the start instruction's first position and the end instruction's last position, and are
     * empty when no place is found.
     */
    private void calculateRouteDistanceAndDurationPerSegment(Route route)
    {
        // Now we need to calculate the distance and stop positions of each segment. In order to do this, we need
        // to look at all of the instructions for a given segment.
        for (int i = 0; i < route.getSegmentList().size(); i++)
        {
            // Grab the segment
            RouteSegment segment = route.getSegmentList().get(i);
            int endInstructionIndex = 0;
            int startInstructionIndex = segment.getStartInstructionIndex();
            if (i == (route.getSegmentList().size() - 1))
            {
                // This is the last instruction, so the last instruction index is the index of the
                // last instruction
                endInstructionIndex = (int) (mBasicAppController.getVgNavigation().getNumInstructions() - 1);
            }
            else
            {
                // This is not the last instruction, so we need to find the index of the next segment (minus 1)
                RouteSegment nextSegment = route.getSegmentList().get(i + 1);
                endInstructionIndex = nextSegment.getStartInstructionIndex() - 1;
            }

            // Update the end position
            segment.setEndInstructionIndex(endInstructionIndex);

            // Now look through all of the instructions between the start and end to calculate
            // the distance and duration
            float dist = 0.0f;
            float duration = 0.0f;
            for (int j = startInstructionIndex; j <= endInstructionIndex; j++)
            {
                VgINavigationInstructionConstRefPtr step = mBasicAppController.getVgNavigation().getInstruction(j);

                // Update distance and time
                duration += step.getDuration();
                dist += step.getLength();
            }

            // Update dist and time
            segment.setDistance(dist);
            segment.setDuration(duration);

            // Now get the start and ending place
            String placeName;
            placeName = getNearbyPlaceForInstructionGL(mBasicAppController.getVgNavigation().getInstruction(startInstructionIndex), true);
            if (TextUtils.isEmpty(placeName))
            {
                placeName = "";
            }
            segment.setStartPlace(placeName);

            placeName = getNearbyPlaceForInstructionGL(mBasicAppController.getVgNavigation().getInstruction(endInstructionIndex), false);
            if (TextUtils.isEmpty(placeName))
            {
                placeName = "";
            }
            segment.setEndPlace(placeName);

            Log.d(Config.TAG, String.format("%d. Instruction %d..%d | [%s] -> [%s] | Floor %s | Time=%f | Dist=%f | %s", segment.getIndex(), segment.getStartInstructionIndex(), segment.getEndInstructionIndex(), segment.getStartPlace(), segment.getEndPlace(), segment.getFloorName(), segment.getDuration(), segment.getDistance(), segment.isFloorChange() ? "FLOOR CHANGE" : ""));
        }
    }

    @Override
    public void gotoRouteInstruction(Route route, int index, boolean pAnimated)
    {
        // Uses the same -70 pitch and 15 altitude defaults as animateCameraTo; the overload below
        // keeps the given pitch and uses altitude 15.
        gotoRouteInstruction(route, index, -70.0, 15.0, pAnimated);
    }

    @Override
    public void gotoRouteInstruction( Route route, int index, double pPitch, boolean pAnimated )
    {
        gotoRouteInstruction( route, index, pPitch, 15.0, pAnimated );
    }

    @Override
    public void gotoRouteInstruction( final Route route, final int index, final double pPitch, final double pAltitude, final boolean pAnimated )
    {
        // Run on gl thread
        SurfaceViewEventQuery<Boolean> querier = new SurfaceViewEventQuery<>(new Runnable()
        {
            @Override
            public void run()
            {
                // The controller moves to the instruction index, and the listener is notified from
                // the surface view thread; the caller waits until both have happened.
                mBasicAppController.goToInstruction(index, pAnimated, pPitch, pAltitude);
                if (navigationEventListener != null)
                {
                    navigationEventListener.onRouteInstructionDisplay(index);
                }
            }
        });
        querier.runEvent();
    }

    /**
     * Geometry callback attached to each image marker's point in addMarker. On an event it logs
     * the marker and the event point, then calls the marker's click listener when one is set.
     */
    private class MarkerEventCallback extends VgIGeometryCallback {
        private Marker marker;

        public MarkerEventCallback(Marker marker) {
            this.marker = marker;
        }

        @Override
        public void handleGeometryEvent(VgIGeometryEvent vgIGeometryEvent) {
            VgPosition vgPosition = vgIGeometryEvent.getGeometry().getPosition();
            Log.d(Config.TAG, "Marker.handleGeometryEvent/location=" + marker.getLocation().getDetails());
            Log.d(Config.TAG, "Marker.handleGeometryEvent/mapId=" + marker.getMapID());
            Log.d(Config.TAG, "Marker.handleGeometryEvent/position.x=" + vgPosition.getMXOrLongitude());
            Log.d(Config.TAG, "Marker.handleGeometryEvent/position.y=" + vgPosition.getMYOrLatitude());
            Log.d(Config.TAG, "Marker.handleGeometryEvent/position.z=" + vgPosition.getMZOrAltitude());
            if (marker.getOnClickListener() != null) {
                marker.getOnClickListener().onClick(marker);
            }
        }
    }

    @Override
    public void gotoRouteSegmentInstruction(final Route route, final int segmentIndex, final boolean animated) {
        // Shows a segment starting from its first instruction. The target is the following
        // instruction for a floor-change segment, the start itself for a one-instruction segment,
        // and the segment's last instruction otherwise. When the target lies after the start, the
        // camera looks from the start position toward the target at pitch -50 and altitude 25, and
        // the controller's navigation listener hears of the new instruction. Otherwise the
        // controller's default goToInstruction is used.
        SurfaceViewEventQuery query = new SurfaceViewEventQuery(new Runnable() {
            @Override
            public void run() {
                RouteSegment rs = route.getSegmentList().get(segmentIndex);
                int startIndex = rs.getStartInstructionIndex();
                VgINavigationRefPtr vgNavigation = mBasicAppController.getVgNavigation();
                VgINavigationInstructionConstRefPtr vgInstruction = vgNavigation.getInstruction(startIndex);
                VgPosition vgPosition = vgInstruction.getPosition();
                int targetIndex;
                if (rs.isFloorChange()) {
                    targetIndex = startIndex + 1;
                } else if (rs.getStartInstructionIndex() == rs.getEndInstructionIndex()) {
                    targetIndex = startIndex;
                } else {
                    targetIndex = rs.getEndInstructionIndex();
                }
                VgINavigationInstructionConstRefPtr vgAdjustInstruction = mBasicAppController.getVgNavigation().getInstruction(targetIndex);
                // Nothing is shown, and no listener is notified, when the target instruction is
                // invalid.
                if (vgAdjustInstruction.isValid()) {
                    if (targetIndex > startIndex) {
                        VgPosition vgAdjustPosition = vgAdjustInstruction.getPosition();
                        float heading = getHeadingAngleGL(vgPosition, vgAdjustPosition);
                        mBasicAppController.mNavigationListener.notifyNewInstruction(new VgINavigationConstRefPtr(mBasicAppController.getVgNavigation().get()), startIndex);
                        gotoLookAtPositionWithHeadingPitchAltitudeGL(vgPosition, heading, -50.0, 25.0, vgInstruction.getLayer(), animated);
                    } else {
                        mBasicAppController.goToInstruction(startIndex, animated);
                    }
                    if (navigationEventListener != null) {
                        navigationEventListener.onRouteInstructionDisplay(startIndex);
                    }
                }
            }
        });
        query.runEvent();
    }

    @Override
    public void clearRoute() {
        // Removes the drawn route and instruction displays on the surface view thread; the Route
        // object's own step and segment lists are left untouched.
        SurfaceViewEventQuery query = new SurfaceViewEventQuery(new Runnable() {
            @Override
            public void run() {
                if (mBasicAppController != null) {
                    mBasicAppController.clearRouteDisplay();
                    mBasicAppController.clearInstructionDisplays();
                }
            }
        });
        query.runEvent();
    }

    /**
     * Builds a point geometry carrying the named icon marker at an absolute altitude. Horizontal
     * markers get fixed roll and pitch and a centered anchor, vertical ones a bottom-center
     * anchor, and other types keep the descriptor defaults; the constant-size distance is set to
     * 0. The point is attached to the layer at layerIdx only when that layer is valid; otherwise
     * null is returned.
     */
    private ImageMarker createImageMarker(VgMySurfaceView surfaceView, VgPosition position, String imageName, double scale, int layerIdx, MarkerOrientationType orientationType, boolean drawOnTop) {
        VgIApplication vgApp = surfaceView.getApplication();
        VgPointDescriptorRefPtr descPoint = VgPointDescriptor.create();
        descPoint.setMPosition(position);
        descPoint.setMAltitudeMode(VgAltitudeMode.eAbsolute);
        if (orientationType == MarkerOrientationType.HORIZONTAL) {
            descPoint.setMRollOrientationType(VgOrientationType.eVgOrientationFixed);
            descPoint.setMPitchOrientationType(VgOrientationType.eVgOrientationFixed);
            descPoint.setMAnchorPosition(VgAnchorMode.eVgCenter);
        } else if (orientationType == MarkerOrientationType.VERTICAL) {
            descPoint.setMAnchorPosition(VgAnchorMode.eVgBottomCenter);
        }
        descPoint.setMGeometryConstantSizeDistance(0f);
        descPoint.setMDrawOnTop(drawOnTop);
        VgIconMarkerDescriptorRefPtr iconMarkerDesc = mTextureLoader.getIconMarker(imageName);
        iconMarkerDesc.setMScale((float)scale);
        VgMarkerDescriptorRefPtr markerDesc = new VgMarkerDescriptorRefPtr(iconMarkerDesc.get());
        descPoint.getMMarkerDescriptors().add(markerDesc);

        VgPointRefPtr point = vgApp.editEngine().editInstanceFactory().instantiate(descPoint);
        VgLayerRefPtr layer = vgApp.editEngine().editLayerManager().getLayers().get(layerIdx);
        if (layer.isValid()) {
            point.setLayer(layer);
            return new ImageMarker(point, layer);
        }
        Log.d(Config.TAG, "! layer " + layer.getName() + " is not valid");
        return null;
    }

    @Override
    public void addMarker(final Marker marker, final int layerIdx) {
        if (marker == null) {
            return;
        }
        // Queued without waiting, so markerExist can still report false right after this returns.
        // A marker already in the map is left alone. Its image is registered once per name from a
        // drawable resource of that name, and also as a marker under the same name; a missing
        // resource (identifier 0) logs and adds nothing.
        queueSurfaceViewEvent(new Runnable() {
            @Override
            public void run() {
                ImageMarker vgImageMarker = mapImageMarkers.get(marker);
                if (vgImageMarker == null) {
                    final String imageName = marker.getImageName();
                    VgMySurfaceView surfaceView = getSurfaceView();
                    if (surfaceView == null) {
                        return;
                    }
                    if (!mTextureLoader.isImageSet(imageName)) {
                        Context context = surfaceView.getContext();
                        if (context == null) {
                            return;
                        }
                        int id = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
                        if (id == 0) {
                            Log.e(this.getClass().getSimpleName(), "Image " + marker.getImageName() + " not found.");
                            return;
                        }
                        mTextureLoader.setImage(imageName, id);
                    }
                    if (!mTextureLoader.isMarkerSet(imageName)) {
                        mTextureLoader.setMarker(imageName, imageName);
                    }
                    VgPosition position = vgPosFromLocationCoordinateGL(marker.getLocation());
                    double scale = marker.getScale();
                    boolean drawOnTop = marker.isDrawOnTop();
                    vgImageMarker = createImageMarker(surfaceView, position, imageName, scale, layerIdx, marker.getOrientationType(), drawOnTop);
                    // Only a marker whose point was created gets its click callback, its
                    // location's layer index and its map entry; a null from an invalid layer
                    // leaves nothing behind.
                    if (vgImageMarker != null) {
                        vgImageMarker.addPointListener(new VgIGeometryCallbackRefPtr(new MarkerEventCallback(marker)));
                        marker.getLocation().setLayerIndex(layerIdx);
                        mapImageMarkers.put(marker, vgImageMarker);
                    }
                }
            }
        });
    }

    @Override
    public boolean markerExist(Marker marker) {
        return mapImageMarkers.get(marker) != null;
    }

    @Override
    public void showMarker(Marker marker) {
        if (marker != null) {
            // The lookup happens now on the caller's thread, and the visibility change later on
            // the surface view thread; an unknown marker is ignored. hideMarker below works the
            // same way.
            ImageMarker vgImageMarker = mapImageMarkers.get(marker);
            setImageMarkerVisible(vgImageMarker, true);
        }
    }

    @Override
    public void hideMarker(Marker marker) {
        if (marker != null) {
            ImageMarker vgImageMarker = mapImageMarkers.get(marker);
            setImageMarkerVisible(vgImageMarker, false);
        }
    }

    private void setImageMarkerVisible(final ImageMarker imageMarker, final boolean isVisible) {
        if (imageMarker == null) {
            return;
        }
        queueSurfaceViewEvent(new Runnable() {
            @Override
            public void run() {
                imageMarker.vgPoint.setVisible(isVisible);
            }
        });
    }

    @Override
    public void setMarkerPosition(final Marker marker, final LocationCoordinate location, final int layerIdx) {
        if ((marker == null) || (location == null)) {
            return;
        }
        // Moves a known marker without animation. The layer index, the marker entry, the layer
        // vector and the point must all be valid or nothing changes. On success the point's layer
        // and the Marker model's location and layer index follow as well.
        queueSurfaceViewEvent(new Runnable() {
            @Override
            public void run() {
                if (isLayerValidGL(layerIdx)) {
                    ImageMarker vgImageMarker = mapImageMarkers.get(marker);
                    if (vgImageMarker != null) {
                        VgLayerVector vgLayerVector = getSurfaceViewLayersGL();
                        if (vgLayerVector == null) {
                            return;
                        }
                        if (vgImageMarker.vgPoint.isValid()) {
                            VgLayerRefPtr layer = vgLayerVector.get(layerIdx);
                            vgImageMarker.vgPoint.setPosition(vgPosFromLocationCoordinateGL(location));
                            vgImageMarker.vgPoint.setLayer(layer);
                            vgImageMarker.vgLayer = layer;
                            marker.setLocation(location);
                            marker.getLocation().setLayerIndex(layerIdx);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void animateMarkerTo(final Marker marker, final LocationCoordinate location, final int layerIdx, final double seconds) {
        if ((marker == null) || (location == null)) {
            return;
        }
        // Interpolates the marker's point linearly from its current position to the new one over
        // the given seconds, through an animation stored on the point under "positionAnim". A
        // request arriving while that animation still plays is ignored. The Marker model is
        // updated when the animation starts, not when it ends, and layerIdx is recorded only in
        // the model; the point stays on its current layer.
        queueSurfaceViewEvent(new Runnable() {
            @Override
            public void run() {
                ImageMarker vgImageMarker = mapImageMarkers.get(marker);
                VgIApplication vgApplication = getSurfaceViewApplicationGL();
                if ((vgImageMarker == null) || (vgApplication == null)) {
                    return;
                }
                VgAnimationConstRefPtr animation = vgImageMarker.vgPoint.getAnimation("positionAnim");
                if (animation.isValid() && animation.isPlaying()) {
                    return;
                }
                VgAnimationDescriptorRefPtr animDesc = VgAnimationDescriptor.create();
                VgVectorInterpolationFunctorDescriptorRefPtr functor = VgVectorInterpolationFunctorDescriptor.create();
                functor.setMStartTime(0);
                functor.setMStartPosition(vgImageMarker.vgPoint.getPosition());
                functor.setMEndPosition(vgPosFromLocationCoordinateGL(location));
                // The same seconds value sets both the functor's end time and the animation's
                // duration, so 2.5 moves the marker over 2.5 seconds.
                functor.setMEndTime((float) seconds);
                functor.setMCubic(false);
                animDesc.getMFunctorDescriptors().set(VgAnimationChannels.getMscPositionChannel(), new VgFunctorDescriptorRefPtr(functor.get()));
                animDesc.setMDuration((float) seconds);

                VgAnimationRefPtr anim = vgApplication.editEngine().editInstanceFactory().instantiate(animDesc);
                vgImageMarker.vgPoint.setAnimation("positionAnim", anim);
                anim.start();

                marker.setLocation(location);
                marker.getLocation().setLayerIndex(layerIdx);
            }
        });
    }

    @Override
    public void setUserLocation(LocationCoordinate loc) {
        // The layer lookup blocks on the surface view thread. The location is stored even when no
        // layer is found, leaving the index at -1, which makes updateRouteNavigation return -1
        // until a later call resolves a layer.
        int layerIndex = getLayerIndexFromPosition(loc);
        if (layerIndex == -1) {
            Log.w(Config.TAG, "setUserLocation(" + loc.toString() + "): can't find layer index");
        }
        lastUserLocation = loc;
        lastUserLocationLayerIndex = layerIndex;
    }

    @Override
    public LocationCoordinate getUserLocation() {
        return lastUserLocation;
    }

    // =========================================== Route off-route test ==========================================

    // off route when the detour via the user's position is longer than the step plus the threshold
    protected boolean testForOffrouteDistance(Route route, int stepIndex, LocationCoordinate loc, int layerIndex) {
        if ((route == null) || (route.getStepList() == null)) {
            return false;
        }
        // The last step, and any index past it, is never off route by distance here, because it
        // has no following step to measure against.
        if (stepIndex >= route.getStepList().size()-1) {
            return false;
        }
        final RouteStep currentStep = route.getStepList().get(stepIndex);
        final RouteStep nextStep = route.getStepList().get(stepIndex+1);

        LocationCoordinate startPos = currentStep.getPositionList().get(0);
        LocationCoordinate endPos;
        // The end point is the next step's first position on the same layer, or this step's own
        // last position when the next step is on another layer.
        if (nextStep.getLayerIndex() != currentStep.getLayerIndex()) {
            endPos = currentStep.getPositionList().get(currentStep.getPositionList().size()-1);
        } else {
            endPos = nextStep.getPositionList().get(0);
        }
        LocationCoordinate convertedPos = loc;
        if (loc.isUsingGeoCoordinates()) {
            convertedPos = convertLatLngToScenePos(loc);
        }

        double distance = GeoHelper.calcDistanceM(convertedPos.getY(), convertedPos.getX(), startPos.getY(), startPos.getX())
                + GeoHelper.calcDistanceM(convertedPos.getY(), convertedPos.getX(), endPos.getY(), endPos.getX());
        // Worked numbers: with the user 8 m from the start and 9 m from the end, a step distance
        // of 5 (already rounded up in buildRouteStepListGL) and the 12 default, 17 is not above
        // 17, so the user is on route; 1 m more makes it off route.
        return distance > currentStep.getDistance() + getOffrouteDistanceThreshold();
    }

    // old method of off-route test for going up/down routes
    @SuppressWarnings("unused")
    private boolean testForOffrouteFloor_OLD(Route route, int stepIndex, LocationCoordinate loc, int layerIndex) {
        if ((route == null) || (route.getStepList() == null)) {
            Log.d(Config.TAG, "testForOffrouteFloor: false (1)");
            return false;
        }
        if (stepIndex >= route.getStepList().size()-1) {
            Log.d(Config.TAG, "testForOffrouteFloor: false (2)");
            return false;
        }
        final RouteStep currentStep = route.getStepList().get(stepIndex);
        final RouteStep nextStep = route.getStepList().get(stepIndex+1);

        Log.d(Config.TAG, "testForOffrouteFloor.layerIndex: " + layerIndex);
        Log.d(Config.TAG, "testForOffrouteFloor.currentStep.layerIndex: " + currentStep.getLayerIndex());
        Log.d(Config.TAG, "testForOffrouteFloor.nextStep.layerIndex: " + nextStep.getLayerIndex());

        if (layerIndex == currentStep.getLayerIndex()) {
            Log.d(Config.TAG, "testForOffrouteFloor: false (3)");
            return false;
        } else if (layerIndex == nextStep.getLayerIndex()) {
            Log.d(Config.TAG, "testForOffrouteFloor: false (4)");
            return false;
        }

        boolean nextStepIsFloorChange = false;
        if ((currentStep.getManeuver().getType() == ManeuverTypeEnum.GO_UP.getType()) || (currentStep.getManeuver().getType() == ManeuverTypeEnum.GO_DOWN.getType())) {
            nextStepIsFloorChange = true;
        } else {
            if ((nextStep.getManeuver().getType() == ManeuverTypeEnum.GO_UP.getType()) || (nextStep.getManeuver().getType() == ManeuverTypeEnum.GO_DOWN.getType())) {
                nextStepIsFloorChange = true;
            }
            Log.d(Config.TAG, "testForOffrouteFloor: false (4-a): " + nextStepIsFloorChange);
        }
        if (!nextStepIsFloorChange) {
            Log.d(Config.TAG, "testForOffrouteFloor: true (5)");
            return true;
        }

        // on route test
        LocationCoordinate convertedPos = loc;
        if (loc.isUsingGeoCoordinates()) {
            convertedPos = convertLatLngToScenePos(loc);
        }
        LocationCoordinate currentPos = currentStep.getPositionList().get(0);
        LocationCoordinate nextPos = nextStep.getPositionList().get(0);

        Log.d(Config.TAG, "testForOffrouteFloor.currentPos: " + currentPos.getDetails());
        Log.d(Config.TAG, "testForOffrouteFloor.nextPos: " + nextPos.getDetails());

        double instructionDistance = GeoHelper.calcDistanceM(currentPos.getY(), currentPos.getX(), nextPos.getY(), nextPos.getX());
        Log.d(Config.TAG, "testForOffrouteFloor: instructionDistance = " + instructionDistance);
        Log.d(Config.TAG, "testForOffrouteFloor: instructionDistance(half) = " + (instructionDistance / 2.0));
        double midY;
        if (currentPos.getY() > nextPos.getY()) {
            midY = currentPos.getY() - ((currentPos.getY() - nextPos.getY()) / 2.0);
        } else {
            midY = nextPos.getY() - ((nextPos.getY() - currentPos.getY()) / 2.0);
        }
        double midX;
        if (currentPos.getX() > nextPos.getX()) {
            midX = currentPos.getX() - ((currentPos.getX() - nextPos.getX()) / 2.0);
        } else {
            midX = nextPos.getX() - ((nextPos.getX() - currentPos.getX()) / 2.0);
        }
        Log.d(Config.TAG, "testForOffrouteFloor [midX, midY] = [" + midX + ", " + midY + "]");

        double positionDistance = GeoHelper.calcDistanceM(convertedPos.getY(), convertedPos.getX(), midY, midX);
        Log.d(Config.TAG, "testForOffrouteFloor: positionDistance = " + positionDistance);

        boolean isWrongFloor = false;
        if (positionDistance > getOffrouteWrongFloorDistanceThreshold()) {
            isWrongFloor = true;
        }

        Log.d(Config.TAG, "testForOffrouteWrongFloor.isWrongFloor: " + isWrongFloor);

        return isWrongFloor;
    }

    /**
     * Off route by floor only when the user's layer matches neither the current step's layer nor
     * the next step's; the last step never counts. A user on layer 3 while the current and next
     * steps are on layers 0 and 1 is off route, while one on layer 1 is not.
     */
    private boolean testForOffrouteFloor(Route route, int stepIndex, LocationCoordinate loc, int layerIndex) {
        if ((route == null) || (route.getStepList() == null)) {
            Log.d(Config.TAG, "testForOffrouteFloor: false (1)");
            return false;
        }
        if (stepIndex >= route.getStepList().size()-1) {
            Log.d(Config.TAG, "testForOffrouteFloor: false (2)");
            return false;
        }
        final RouteStep currentStep = route.getStepList().get(stepIndex);
        final RouteStep nextStep = route.getStepList().get(stepIndex+1);

        Log.d(Config.TAG, "testForOffrouteFloor.layerIndex: " + layerIndex);
        Log.d(Config.TAG, "testForOffrouteFloor.currentStep.layerIndex: " + currentStep.getLayerIndex());
        Log.d(Config.TAG, "testForOffrouteFloor.nextStep.layerIndex: " + nextStep.getLayerIndex());

        if (layerIndex == currentStep.getLayerIndex()) {
            Log.d(Config.TAG, "testForOffrouteFloor: false (3)");
            return false;
        } else if (layerIndex == nextStep.getLayerIndex()) {
            Log.d(Config.TAG, "testForOffrouteFloor: false (4)");
            return false;
        }

        // the user is on a layer other than the current and the next step's
        Log.d(Config.TAG, "testForOffrouteFloor: true (5)");
        return true;
    }

    /**
     * A candidate pairing a step index with a distance from the user.
     * getRecommendedNavigationInstruction9 builds one per sampled point of the current step and
     * one per eligible step start, then sorts them by distance.
     */
    private static class StepDistance {
        double distance;
        int stepIndex;
    }

    @Override
    public int updateRouteNavigation(Route selectedRoute, int currentInstruction,
            boolean makeDisplayChanges) {
        // Defaults of -70 pitch and 15 altitude for the camera when a new instruction is shown;
        // the overload below keeps the given pitch with altitude 15.
        return updateRouteNavigation(selectedRoute, currentInstruction, makeDisplayChanges, -70,
                15);
    }

    @Override
    public int updateRouteNavigation(Route selectedRoute, int currentInstruction,
            boolean makeDisplayChanges, double newInstructionViewAngle) {
        return updateRouteNavigation(selectedRoute, currentInstruction, makeDisplayChanges,
                newInstructionViewAngle, 15);
    }

    /**
     * Updates the route navigation with the current position of the user in the route
     * navigation.
     * @param selectedRoute Selected route.
     * @param currentInstruction Selected instruction.
     * @param makeDisplayChanges If true, the view will update to new the respective instruction.
     * @param newInstructionViewAngle Desired angle of view when the browser view changes to the
     *            new intruction.
     * @param newInstructionViewAltitude Desired altitude of view when the browser view changes to
     *            the new instruction.
     * @return The index of the chosen instruction, or -1 if none could be determined.
     */
    @Override
    public int updateRouteNavigation(final Route selectedRoute, int currentInstruction,
            boolean makeDisplayChanges, final double newInstructionViewAngle,
            final double newInstructionViewAltitude) {
        // Needs a surface view and a last user location with a resolved layer, otherwise -1. The
        // index only moves forward: a recommendation at or below currentInstruction returns
        // currentInstruction. The method blocks on the surface view thread for coordinate
        // conversions and, when makeDisplayChanges is set, for the camera move.
        if (getSurfaceView() == null) {
            return -1;
        }

        if ((lastUserLocation == null) || (lastUserLocationLayerIndex == -1)) {
            return -1;
        }
        long currentTime = System.currentTimeMillis();

        // currentInstruction must index an existing step, because it is read before any size
        // check.
        RouteStep selectedRouteStep = selectedRoute.getStepList().get(currentInstruction);
        boolean offRouteByDistance = false;
        boolean offRouteByFloor = false;

        // Check for currently parked escalator
        boolean parkedOnEscalator = false;
        // A GO_UP or GO_DOWN step taken by escalator skips both off-route tests, so the timers
        // below are cleared for as long as the user is on it.
        if (selectedRouteStep.getManeuver().getType() == ManeuverTypeEnum.GO_UP.getType() ||
                selectedRouteStep.getManeuver().getType() == ManeuverTypeEnum.GO_DOWN.getType()) {
            parkedOnEscalator = true;
        }

        if (parkedOnEscalator &&
                selectedRouteStep.getFloorChangeType() == FloorChangeType.ESCALATOR) {
            Log.d(Config.TAG, "updateClosestInstruction: IGNORING ESCALATOR");
        } else {
            offRouteByDistance = testForOffrouteDistance(selectedRoute, currentInstruction, lastUserLocation, lastUserLocationLayerIndex);
            offRouteByFloor = testForOffrouteFloor(selectedRoute, currentInstruction, lastUserLocation, lastUserLocationLayerIndex);
        }

        Log.d(Config.TAG, "updateClosestInstruction: isOffRouteDistance=" + offRouteByDistance);
        Log.d(Config.TAG, "updateClosestInstruction: isOffRouteWrongFloor=" + offRouteByFloor);

        // The timers only run while display changes are requested. Distance case: a first
        // detection at t = 0 starts both timers, a detection at 7000 ms exceeds the 6000 default,
        // notifies and restarts both timers at 7000, so the next notice comes after 13000 at the
        // earliest. Any on-route update clears both timers to -1.
        if (makeDisplayChanges && (offRouteByDistance || offRouteByFloor)) {
            if (offRouteTimer == -1) {
                offRouteTimer = currentTime;
            }
            if (offRouteWrongFloorTimer == -1) {
                offRouteWrongFloorTimer = currentTime;
            }
            long offRouteWrongFloorElapsedTime = (currentTime - offRouteWrongFloorTimer);
            long offRouteElapsedTime = (currentTime - offRouteTimer);

            Log.d(Config.TAG, "offRouteWrongFloor time: " + offRouteWrongFloorElapsedTime);
            Log.d(Config.TAG, "offRoute time: " + offRouteElapsedTime);

            // For the wrong-floor notice the spell must also exceed its 8000 ms default and the
            // user must be farther than the wrong-floor distance threshold (7 by default) from the
            // current step's start. When the floor test is true, the distance branch is not tried
            // in the same update.
            double distanceFromInstruction = getDistanceFromCurrentStep(selectedRouteStep, lastUserLocation);

            Log.d(Config.TAG, "offRoute distance from current step: " + distanceFromInstruction);

            if (offRouteByFloor) {
                if ((offRouteWrongFloorElapsedTime > getOffrouteWrongFloorTimeThreshold()) &&
                        (distanceFromInstruction > getOffrouteWrongFloorDistanceThreshold())) {
                    Log.e(Config.TAG, "OFFROUTE NOTIFICATION (WRONG FLOOR)");
                    if (navigationEventListener != null) {
                        navigationEventListener.onUserOffRoute(true);
                    }
                    offRouteWrongFloorTimer = currentTime;
                    offRouteTimer = currentTime;
                }
            } else if (offRouteElapsedTime > getOffrouteDistanceTimeThreshold()) {
                Log.e(Config.TAG, "OFFROUTE NOTIFICATION (DISTANCE)");
                if (navigationEventListener != null) {
                    navigationEventListener.onUserOffRoute(false);
                }
                offRouteTimer = currentTime;
                offRouteWrongFloorTimer = currentTime;
            }
        } else {
            offRouteWrongFloorTimer = -1;
            offRouteTimer = -1;
        }
        if (currentInstruction == 1) {
            Log.d("x", "X");
        }

        // Find candidate instruction steps
        Log.d(Config.TAG, "updateClosestInstruction IN: current=" + currentInstruction +
                ", user.layerIndex=" + lastUserLocationLayerIndex +
                ", user.position=" + posToString(lastUserLocation));

        // getRecommendedNavigationInstruction9 picks the step; -1 from it is passed on, and a
        // result at or below the current index counts as no change.
        final int recommendedInstructionChange =
                getRecommendedNavigationInstruction9(
                        selectedRoute,
                        lastUserLocation,
                        lastUserLocationLayerIndex,
                        currentInstruction
                );


        if (recommendedInstructionChange == -1) {
            Log.e(Config.TAG, "updateClosestInstruction OUT: unable to find closest instruction");
            return -1;

        } else if (recommendedInstructionChange <= currentInstruction) {
            Log.d(Config.TAG, "updateClosestInstruction OUT: no change");
            return currentInstruction;

        } else {

            // When the chosen step is on a different layer from the user, the camera jumps without
            // animation; on the same layer it animates. The listener is notified from the surface
            // view thread.
            if (makeDisplayChanges) {
                // Must be performed on the same thread of the surface view.
                SurfaceViewEventQuery<Void> updateInstructionView =
                        new SurfaceViewEventQuery<Void>(new Runnable() {
                            @Override
                            public void run() {
                                RouteStep currentRoute = selectedRoute.getStepList().get(recommendedInstructionChange);
                                if (currentRoute.getLayerIndex() != lastUserLocationLayerIndex) {
                                    mBasicAppController.goToInstruction(recommendedInstructionChange,
                                            false, newInstructionViewAngle,
                                            newInstructionViewAltitude);
                                } else {
                                    mBasicAppController.goToInstruction(recommendedInstructionChange,
                                            true, newInstructionViewAngle,
                                            newInstructionViewAltitude);
                                }
                                // Notify listener
                                if (navigationEventListener != null) {
                                    navigationEventListener.onRouteInstructionDisplay(recommendedInstructionChange);
                                }
                            }
                        });

                updateInstructionView.runEvent();
            }

            return recommendedInstructionChange;
        }
    }

    /**
     * Returns the closest instruction id to the given user Location; ties are solved in
     * chronological order.
     * @deprecated Must use getRecommendedNavigationInstruction6() for accurate calculation.
     */
    @Deprecated
    private int getRecommendedNavigationInstruction5(
            Route route,
            LocationCoordinate userPos,
            int userLayerIndex,
            int currentInstruction) {

        final int instructionListSize = route.getStepList().size();
        final double userPosX = userPos.getLongitude();
        final double userPosY = userPos.getLatitude();

        // Short route handling
        if (instructionListSize == 0) {
            Log.d(Config.TAG, "getRecommendedNavigationInstruction5-x1");
            return (-1);

        } else if (instructionListSize == 1) {
            if (currentInstruction == 0) {
                Log.d(Config.TAG, "getRecommendedNavigationInstruction5-x2");
                return (0);
            } else {
                Log.d(Config.TAG, "getRecommendedNavigationInstruction5-x2b");
                return (-1);
            }

        } else if (instructionListSize == 2) {
            LocationCoordinate instructionPos = route.getStepList().get(1).getPositionList().get(0);
            final double instructionPosX = instructionPos.getLongitude();
            final double instructionPosY = instructionPos.getLatitude();

            double diffX = userPosX - instructionPosX;
            double diffY = userPosY - instructionPosY;

            double sqrDiffXY = diffX * diffX + diffY * diffY + 0;
            double diffXY = Math.sqrt(sqrDiffXY);

            if (diffXY < 4) {
                return (1);
            } else {
                return (0);
            }
        }
        // Arbitrary route handling
        List<StepDistance> distances = new ArrayList<StepDistance>();

        RouteStep curInstruction = route.getStepList().get(currentInstruction);

        /*
         * Check local distances
         */
        List<LocationCoordinate> positions = getRouteStepCoordinates(
                route.getStepList().get(currentInstruction),
                1000,
                2);
        for (int i = 1; i < (positions.size() - 1); i++) {
            LocationCoordinate instructionPos = positions.get(i);

            double diffXY = GeoHelper.calcDistanceM(instructionPos.getY(), instructionPos.getX(), userPosY, userPosX);

            StepDistance diff = new StepDistance();
            diff.stepIndex = currentInstruction;
            diff.distance = diffXY;
            distances.add(diff);
        }

        /*
         * Global distance computation (excluding non-neighbor layers)
         */
        boolean dontConsiderLayerIndex = (curInstruction.getManeuver() == ManeuverTypeEnum.CHANGE_LAYER);
        for (int i = 0; i < route.getStepList().size(); i++) {
            RouteStep instruction = route.getStepList().get(i);

            // Exclusive neighbourhood
            if (dontConsiderLayerIndex || (instruction.getLayerIndex() == userLayerIndex)) {
                LocationCoordinate instructionPos = instruction.getPositionList().get(0);
                double instructionPosX = instructionPos.getLongitude();
                double instructionPosY = instructionPos.getLatitude();

                double diffX = userPosX - instructionPosX;
                double diffY = userPosY - instructionPosY;

                double sqrDiffXY = diffX * diffX + diffY * diffY + 0;
                double diffXY = Math.sqrt(sqrDiffXY);

                // The last step only counts when the user is close to it
                if (i == (route.getStepList().size() - 1) && diffXY > 4) {
                    diffXY = 999999;
                }

                StepDistance diff = new StepDistance();
                diff.stepIndex = i;
                diff.distance = diffXY;
                distances.add(diff);
            }
        }

        // Not found
        if (distances.isEmpty()) {
            Log.e(Config.TAG, "getRecommendedNavigationInstruction5-x4");
            return (-1);
        }
        // Initialize
        int chosenInstruction = -1;
        // Deduce order
        List<StepDistance> sorteddistances = (ArrayList<StepDistance>) ((ArrayList<StepDistance>) distances).clone();
        Collections.sort(sorteddistances, new Comparator<StepDistance>() {
            public int compare(StepDistance p1, StepDistance p2) {
                if (p1.distance == p2.distance) {
                    return (0);
                } else if (p1.distance > p2.distance) {
                    return (1);
                } else {
                    return (-1);
                }
            }
        });

        /*
         * 1.
         * Choose the minimal distance stepIndex.
         * If there are no ties...:
         */
        StepDistance minDiff = sorteddistances.get(0);
        if ( (minDiff.stepIndex == (currentInstruction + 1)) && (currentInstruction < (route.getStepList().size() - 1)) )
        {
            // IMPORTANT: minDiff.distance represents the distance between the current position and the next instruction position
            if(minDiff.distance < 4) {
                // UNTIE: Accept
                chosenInstruction = minDiff.stepIndex;
            } else {
                int chosenCount = 0;
                for(int i = 0; i < sorteddistances.size(); ++i) {
                    if(sorteddistances.get(i).stepIndex == minDiff.stepIndex) {
                        ++chosenCount;
                    }
                }
                if(chosenCount == 1) {
                    chosenInstruction = minDiff.stepIndex;
                } else {
                    chosenInstruction = currentInstruction;
                }
            }
        }

        if( (chosenInstruction == -1)
            && (minDiff.stepIndex == (currentInstruction - 1)) && (currentInstruction > 0) )
        {
            // IMPORTANT: minDiff.distance represents the distance between the current position and the previous instruction position
            if(minDiff.distance < 4) {
                // Before assigning, check for untie
                for(int i = 1; (i < sorteddistances.size()); ++i) {
                    if(sorteddistances.get(i).stepIndex == currentInstruction) {
                        if(sorteddistances.get(i).distance < 4) {
                            chosenInstruction = currentInstruction;
                            break;
                        }
                    }
                }
                if(chosenInstruction == -1) {
                    // Untie with current
                    chosenInstruction = currentInstruction;
                }
            } else {
                // Minimal distance is big, consequently there is statistically more sure that
                // we stick with the current instruction and not minDiff.stepIndex
                chosenInstruction = currentInstruction;
            }
        }

        /*
         * 2.
         * Choose the nearest neighbor stepIndex with distance less than the snapping threshold
         */
        if (chosenInstruction == -1) {
            for (int i = 0; i < sorteddistances.size(); ++i) {
                final StepDistance it = sorteddistances.get(i);
                if ((it.distance < 4) && (it.stepIndex != currentInstruction)) {
                    // Choose
                    chosenInstruction = it.stepIndex;
                    break;
                }
            }
        }
        /*
         * 3.
         * Choose the best candiate without check
         */
        if (chosenInstruction == -1) {
            chosenInstruction = minDiff.stepIndex;
        }
        // Return
        return (chosenInstruction);
    }

    /**
     * Returns the closest instruction id to the given user Location; ties are solved in
     * chronological order.
     */
    private int getRecommendedNavigationInstruction6(
            Route route,
            LocationCoordinate userPos,
            int userLayerIndex,
            int currentInstruction) {

        final int instructionListSize = route.getStepList().size();
        final double userPosX;
        final double userPosY;

        if (userPos.isUsingGeoCoordinates()) {
            LocationCoordinate pos = convertLatLngToScenePos(userPos);
            userPosX = pos.getLongitude();
            userPosY = pos.getLatitude();
        } else {
            userPosX = userPos.getLongitude();
            userPosY = userPos.getLatitude();
        }

        // Short route handling
        if (instructionListSize == 0) {
            Log.d(Config.TAG, "getRecommendedNavigationInstruction6-x1");
            return (-1);

        } else if (instructionListSize == 1) {
            if (currentInstruction == 0) {
                Log.d(Config.TAG, "getRecommendedNavigationInstruction6-x2");
                return (0);
            } else {
                Log.d(Config.TAG, "getRecommendedNavigationInstruction6-x2b");
                return (-1);
            }

        } else if (instructionListSize == 2) {
            LocationCoordinate instructionPos = route.getStepList().get(1).getPositionList().get(0);
            final double instructionPosX = instructionPos.getLongitude();
            final double instructionPosY = instructionPos.getLatitude();

            double diffX = userPosX - instructionPosX;
            double diffY = userPosY - instructionPosY;

            double sqrDiffXY = diffX * diffX + diffY * diffY + 0;
            double diffXY = Math.sqrt(sqrDiffXY);

            if (diffXY < getLastInstructionThreshold()) {
                return (1);
            } else {
                return (0);
            }
        }
        // Arbitrary route handling
        List<StepDistance> distances = new ArrayList<StepDistance>();

        RouteStep curInstruction = route.getStepList().get(currentInstruction);

        /*
         * Check local distances
         */
        List<LocationCoordinate> positions = getRouteStepCoordinates(
                route.getStepList().get(currentInstruction),
                1000,
                2);
        for (int i = 1; i < (positions.size() - 1); i++) {
            LocationCoordinate instructionPos = positions.get(i);

            double diffXY = GeoHelper.calcDistanceM(instructionPos.getY(), instructionPos.getX(), userPosY, userPosX);

            StepDistance diff = new StepDistance();
            diff.stepIndex = currentInstruction;
            diff.distance = diffXY;
            distances.add(diff);
        }

        /*
         * Global distance computation (excluding non-neighbor layers)
         */
        boolean dontConsiderLayerIndex = (curInstruction.getManeuver() == ManeuverTypeEnum.CHANGE_LAYER);
        for (int i = 0; i < route.getStepList().size(); i++) {
            RouteStep instruction = route.getStepList().get(i);

            // Exclusive neighbourhood
            if (dontConsiderLayerIndex || (instruction.getLayerIndex() == userLayerIndex)) {
                LocationCoordinate instructionPos = instruction.getPositionList().get(0);
                double instructionPosX = instructionPos.getLongitude();
                double instructionPosY = instructionPos.getLatitude();

                double diffX = userPosX - instructionPosX;
                double diffY = userPosY - instructionPosY;

                double sqrDiffXY = diffX * diffX + diffY * diffY + 0;
                double diffXY = Math.sqrt(sqrDiffXY);

                // The last step only counts when the user is close to it
                if (i == (route.getStepList().size() - 1) && diffXY > getLastInstructionThreshold()) {
                    diffXY = 999999;
                }

                StepDistance diff = new StepDistance();
                diff.stepIndex = i;
                diff.distance = diffXY;
                distances.add(diff);
            }
        }

        // Not found
        if (distances.isEmpty()) {
            Log.e(Config.TAG, "getRecommendedNavigationInstruction6-x4");
            return (-1);
        }
        // Initialize
        int chosenInstruction = -1;
        // Deduce order
        List<StepDistance> sorteddistances = (ArrayList<StepDistance>) ((ArrayList<StepDistance>) distances).clone();
        Collections.sort(sorteddistances, new Comparator<StepDistance>() {
            public int compare(StepDistance p1, StepDistance p2) {
                if (p1.distance == p2.distance) {
                    return (0);
                } else if (p1.distance > p2.distance) {
                    return (1);
                } else {
                    return (-1);
                }
            }
        });

        /*
         * 1.
         * Choose the minimal distance stepIndex.
         * If there are no ties...:
         */
        StepDistance minDiff = sorteddistances.get(0);
        if ( (minDiff.stepIndex == (currentInstruction + 1)) && (currentInstruction < (route.getStepList().size() - 1)) )
        {
            // IMPORTANT: minDiff.distance represents the distance between the current position and the next instruction position
            if(minDiff.distance < getNextInstructionThreshold()) {
                // UNTIE: Accept
                chosenInstruction = minDiff.stepIndex;
            } else {
                int chosenCount = 0;
                for(int i = 0; i < sorteddistances.size(); ++i) {
                    if(sorteddistances.get(i).stepIndex == minDiff.stepIndex) {
                        ++chosenCount;
                    }
                }
                if(chosenCount == 1) {
                    chosenInstruction = minDiff.stepIndex;
                } else {
                    chosenInstruction = currentInstruction;
                }
            }
        }

        if( (chosenInstruction == -1)
                && (minDiff.stepIndex == (currentInstruction - 1)) && (currentInstruction > 0) )
        {
            // IMPORTANT: minDiff.distance represents the distance between the current position and the previous instruction position
            if(minDiff.distance < getPrevInstructionThreshold()) {
                // Before assigning, check for untie
                for(int i = 1; (i < sorteddistances.size()); ++i) {
                    if(sorteddistances.get(i).stepIndex == currentInstruction) {
                        if(sorteddistances.get(i).distance < getPrevInstructionThreshold()) {
                            chosenInstruction = currentInstruction;
                            break;
                        }
                    }
                }
                if(chosenInstruction == -1) {
                    // Untie with previous
                    chosenInstruction = minDiff.stepIndex;
                }
            } else {
                // Minimal distance is big, consequently there is statistically more sure that
                // we stick with the current instruction and not minDiff.stepIndex
                chosenInstruction = currentInstruction;
            }
        }

        /*
         * 2.
         * Choose the nearest following stepIndex with distance less than the next instruction threshold
         */
        if (chosenInstruction == -1) {
            for (int i = 0; i < sorteddistances.size(); ++i) {
                final StepDistance it = sorteddistances.get(i);
                if ((it.distance < getNextInstructionThreshold()) && (it.stepIndex >= currentInstruction)) {
                    // Choose
                    chosenInstruction = it.stepIndex;
                    break;
                }
            }
        }
        /*
         * 3.
         * Choose the best candiate without check
         */
        if (chosenInstruction == -1) {
            chosenInstruction = minDiff.stepIndex;
        }
        // Return
        return (chosenInstruction);
    }
    /**
     * Used by updateRouteNavigation for the wrong-floor notice. Every mid expression resolves to
     * the step's own first-position Y or X, so the result is the calcDistanceM distance from the
     * user, converted to scene coordinates, to that first position, and the logged instruction
     * distance is 0.
     */
    private double getDistanceFromCurrentStep(RouteStep step, LocationCoordinate pos) {
        LocationCoordinate cPos = pos;
        if (cPos.isUsingGeoCoordinates()) {
            cPos = convertLatLngToScenePos(cPos);
        }

        LocationCoordinate stepPos = step.getPositionList().get(0);

        Log.d(Config.TAG, "testForOffrouteFloor.currentPos: " + stepPos.getDetails());
        Log.d(Config.TAG, "testForOffrouteFloor.nextPos: " + stepPos.getDetails());
        double instructionDistance = GeoHelper.calcDistanceM(stepPos.getY(), stepPos.getX(), stepPos.getY(), stepPos.getX());
        Log.d(Config.TAG, "testForOffrouteFloor: instructionDistance = " + instructionDistance);
        Log.d(Config.TAG, "testForOffrouteFloor: instructionDistance(half) = " + (instructionDistance / 2.0));

        double midY = ((stepPos.getY() > stepPos.getY()) ? stepPos.getY() : stepPos.getY())
                - (((stepPos.getY() > stepPos.getY()) ? stepPos.getY() : stepPos.getY())
                    - ((stepPos.getY() > stepPos.getY()) ? stepPos.getY() : stepPos.getY())
                  ) / 2.0;
        double midX = ((stepPos.getX() > stepPos.getX()) ? stepPos.getX() : stepPos.getX())
                - (((stepPos.getX() > stepPos.getX()) ? stepPos.getX() : stepPos.getX())
                    - ((stepPos.getX() > stepPos.getX()) ? stepPos.getX() : stepPos.getX())
                  ) / 2.0;
        Log.d(Config.TAG, "testForOffrouteFloor [midX, midY] = [" + midX + ", " + midY + "]");

        double positionDistance = GeoHelper.calcDistanceM(cPos.getY(), cPos.getX(), midY, midX);
        Log.d(Config.TAG, "testForOffrouteFloor: positionDistance = " + positionDistance);

        return positionDistance;
    }

    private int getRecommendedNavigationInstruction7(Route route, LocationCoordinate userPos, int currentLayerIndex, int currentStepIndex) {
        List<RouteStep> stepList = route.getStepList();
        long stepCount = stepList.size();
        double xx, yy;
        if (userPos.isUsingGeoCoordinates()) {
            LocationCoordinate scenePos = convertLatLngToScenePos(userPos);
            xx = scenePos.getX();
            yy = scenePos.getY();
        } else {
            xx = userPos.getX();
            yy = userPos.getY();
        }
        if (stepCount == 0) {
            Log.d(Config.TAG, "getRecommendedNavigationInstruction7-x1");
            return -1;
        }
        if (stepCount == 1) {
            if (currentStepIndex == 0) {
                Log.d(Config.TAG, "getRecommendedNavigationInstruction7-x2");
                return 0;
            }
            Log.d(Config.TAG, "getRecommendedNavigationInstruction7-x2b");
            return -1;
        }
        if (stepCount == 2) {
            LocationCoordinate pos1 = stepList.get(1).getPositionList().get(0);
            double xPos1 = pos1.getX();
            double yPos1 = pos1.getY();
            double dToGoalM = Math.sqrt(((xx - xPos1) * (xx - xPos1)) + ((yy - yPos1) * (yy - yPos1)) + (0.0));
            if (dToGoalM < getLastInstructionThreshold()) {
                return 1;
            }
            return 0;
        }
        int finalStepIndex = route.getStepList().size() - 1;
        RouteStep finalStep = route.getStepList().get(finalStepIndex);
        if (currentLayerIndex == finalStep.getLayerIndex()) {
            LocationCoordinate finalStepGoalPos = finalStep.getPositionList().get(0);
            double xVal = finalStepGoalPos.getX();
            double yVal = finalStepGoalPos.getY();
            double dToGoalM = Math.sqrt(((xx - xVal) * (xx - xVal)) + ((yy - yVal) * (yy - yVal)) + (0.0));
            if (dToGoalM < getLastInstructionThreshold()) {
                return finalStepIndex;
            }
        }
        ArrayList<StepDistance> distList = new ArrayList<>();
        List<LocationCoordinate> nearbyPosList = getRouteStepCoordinates(route.getStepList().get(currentStepIndex), 1000d, 2);
        for (int i = 1; i < nearbyPosList.size() - 1; i++) {
            LocationCoordinate stepPos = nearbyPosList.get(i);
            double dDistXYM = GeoHelper.calcDistanceM(stepPos.getY(), stepPos.getX(), yy, xx);

            StepDistance entry = new StepDistance();
            entry.stepIndex = currentStepIndex;
            entry.distance = dDistXYM;
            distList.add(entry);
        }
        RouteStep currentStep = route.getStepList().get(currentStepIndex);
        for (int sIdx = 0; sIdx < route.getStepList().size(); sIdx++) {
            RouteStep futureStep = route.getStepList().get(sIdx);
            if ((currentStep.getManeuver() != ManeuverTypeEnum.CHANGE_LAYER) && (futureStep.getLayerIndex() != currentLayerIndex)) {
                continue;
            }
            LocationCoordinate futureStepGoalPos = futureStep.getPositionList().get(0);
            double xVal = futureStepGoalPos.getX();
            double yVal = futureStepGoalPos.getY();
            double dToGoalM = Math.sqrt(((xx - xVal) * (xx - xVal)) + ((yy - yVal) * (yy - yVal)) + (0.0));
            if (sIdx == route.getStepList().size() - 1) {
                if (dToGoalM > getLastInstructionThreshold()) {
                    dToGoalM = 999999;
                }
            }

            StepDistance entry = new StepDistance();
            entry.stepIndex = sIdx;
            entry.distance = dToGoalM;
            distList.add(entry);
        }
        if (distList.isEmpty()) {
            Log.e(Config.TAG, "getRecommendedNavigationInstruction7-x4");
            return -1;
        }
        ArrayList<StepDistance> distListSorted = (ArrayList<StepDistance>) distList.clone();
        Collections.sort(distListSorted, new Comparator<StepDistance>() {
            @Override
            public int compare(StepDistance s1, StepDistance s2) {
                if (s1.distance == s2.distance) {
                    return 0;
                }
                return s1.distance > s2.distance ? 1 : -1;
            }
        });

        StepDistance shortestDistStep = distListSorted.get(0);

        int newStepIndex = -1;

        if (shortestDistStep.stepIndex == currentStepIndex + 1 && (currentStepIndex < route.getStepList().size() - 1)) {
            if (shortestDistStep.distance < getNextInstructionThreshold()) {
                newStepIndex = shortestDistStep.stepIndex;
            } else {
                int sameIdxCount = 0;
                for (int i = 0; i < distListSorted.size(); i++) {
                    if (distListSorted.get(i).stepIndex == shortestDistStep.stepIndex) {
                        sameIdxCount++;
                    }
                }
                if (sameIdxCount == 1) {
                    // Only step that will result in the shortest distance --> accept
                    newStepIndex = shortestDistStep.stepIndex;
                } else {
                    // Next step is not close enough and has several entries --> keep current step
                    newStepIndex = currentStepIndex;
                }
            }
        }
        if ((newStepIndex == -1) && (shortestDistStep.stepIndex == currentStepIndex - 1) && (currentStepIndex > 0)) {
            if (shortestDistStep.distance < getPrevInstructionThreshold()) {
                for (int i = 1; i < distListSorted.size(); i++) {
                    if (distListSorted.get(i).stepIndex == currentStepIndex) {
                        if (distListSorted.get(i).distance < getPrevInstructionThreshold()) {
                            newStepIndex = currentStepIndex;
                            // Current step is also below the threshold ---> keep current step text
                            break;
                        }
                    }
                }
                if (newStepIndex == -1) {
                    // No other step is anywhere close to the prev step --> recommend it
                    newStepIndex = shortestDistStep.stepIndex;
                }
            } else {
                // Prev step is not close enough --> keep current step
                newStepIndex = currentStepIndex;
            }
        }

        if (newStepIndex == -1) {
            for (int i = 0; i < distListSorted.size(); i++) {
                StepDistance stepDist = distListSorted.get(i);
                if (stepDist.distance < getNextInstructionThreshold()) {
                    // Go to first route step that is close enough
                    if (stepDist.stepIndex >= currentStepIndex) {
                        newStepIndex = stepDist.stepIndex;
                        break;
                    }
                }
            }
        }

        if (newStepIndex == -1) {
            newStepIndex = shortestDistStep.stepIndex;
        }
        return newStepIndex;
    }

    private int getRecommendedNavigationInstruction8(Route route, LocationCoordinate userPosOrig, int currentLayerIndex, int currentStepIndex) {
        List<RouteStep> stepList = route.getStepList();
        long stepCount = stepList.size();
        LocationCoordinate userPos = userPosOrig;
        if (lastUserLocationLayerIndex == 17) {
            Log.d(Config.TAG, "getRecommendedNavigationInstruction8: layerIndex=" + currentLayerIndex);
        }

        if (userPos.isUsingGeoCoordinates()) {
            userPos = convertLatLngToScenePos(userPos);
        }
        userPos.setAltitude(0);

        if (stepCount == 0) {
            Log.d(Config.TAG, "getRecommendedNavigationInstruction8-x1");
            return -1;
        }
        if (stepCount == 1) {
            if (currentStepIndex == 0) {
                Log.d(Config.TAG, "getRecommendedNavigationInstruction8-x2");
                return 0;
            }
            Log.d(Config.TAG, "getRecommendedNavigationInstruction8-x2b");
            return -1;
        }
        int finalStepIndex = route.getStepList().size() - 1;
        RouteStep finalStep = route.getStepList().get(finalStepIndex);
        if (currentLayerIndex == finalStep.getLayerIndex()) {
            LocationCoordinate finalStepEndPos = new LocationCoordinate(finalStep.getPositionList().get(0));
            finalStepEndPos.setAltitude(0);
            double dToGoalM = GeoHelper.calcDistanceM(userPos.getY(), userPos.getX(), finalStepEndPos.getY(), finalStepEndPos.getX());
            if (dToGoalM < getLastInstructionThreshold()) {
                return finalStepIndex;
            }
        }
        ArrayList<StepDistance> distList = new ArrayList<>();
        for (int stepIdx = 0; stepIdx < route.getStepList().size(); stepIdx++) {
            List<LocationCoordinate> nearbyPosList = getRouteStepCoordinates(route.getStepList().get(stepIdx), 1000d, 2);
            if (nearbyPosList.isEmpty()) {
                continue;
            }
            for (int i = 0; i < nearbyPosList.size() - 1; i++) {
                LocationCoordinate stepPosOrig = nearbyPosList.get(i);
                LocationCoordinate stepPos = stepPosOrig;
                double dDistXYM = GeoHelper.calcDistanceM(stepPos.getY(), stepPos.getX(), userPos.getY(), userPos.getX());

                StepDistance entry = new StepDistance();
                entry.stepIndex = stepIdx;
                entry.distance = dDistXYM;
                distList.add(entry);
            }
        }

        ArrayList<StepDistance> distListSorted = (ArrayList<StepDistance>) distList.clone();
        Collections.sort(distListSorted, new Comparator<StepDistance>() {
            @Override
            public int compare(StepDistance s1, StepDistance s2) {
                if (s1.distance == s2.distance) {
                    return 0;
                }
                return s1.distance > s2.distance ? 1 : -1;
            }
        });

        List<StepDistance> distListCurrentLayer = new ArrayList<>();
        List<StepDistance> distListNotCurrentLayer = new ArrayList<>();

        for (StepDistance sd : distListSorted) {
            if (route.getStepList().get(sd.stepIndex).getLayerIndex() == currentLayerIndex) {
                distListCurrentLayer.add(sd);
            } else {
                distListNotCurrentLayer.add(sd);
            }
        }

        int newStepIndex = -1;
        if (!distListCurrentLayer.isEmpty()) {
            for (StepDistance sd : distListCurrentLayer) {
                if ((sd.stepIndex == stepCount - 1) && (sd.distance <= getLastInstructionThreshold())) {
                    newStepIndex = sd.stepIndex;
                    break;
                }
            }
            if (newStepIndex == -1) {
                for (StepDistance sd : distListCurrentLayer) {
                    if (sd.distance <= getNextInstructionThreshold()) {
                        newStepIndex = sd.stepIndex;
                        break;
                    }
                }
            }

            if (newStepIndex != -1) {
                return newStepIndex;
            }
        }
        if (!distListNotCurrentLayer.isEmpty()) {
            for (StepDistance sd : distListNotCurrentLayer) {
                if (sd.distance <= getNextInstructionThreshold()) {
                    newStepIndex = sd.stepIndex;
                    break;
                }

            }
        }

        if (newStepIndex == -1) {
            newStepIndex = currentStepIndex;
        }

        return newStepIndex;
    }

    /**
     * Chooses the step the user is most likely on. Short routes are settled directly, and being
     * near the final step on its layer wins next. Otherwise the candidates are sampled points of
     * the current step plus the first position of each step on the user's layer, or of every step
     * when the current step is CHANGE_LAYER. Rules are tried in order: next step, previous step,
     * first later close step on this layer, nearest step on this layer, nearest candidate overall.
     */
    private int getRecommendedNavigationInstruction9(Route route, LocationCoordinate userPos, int currentLayerIndex, int currentStepIndex) {
        List<RouteStep> stepList = route.getStepList();
        long stepCount = stepList.size();
        double xx, yy;
        // The user's position is converted to scene coordinates with a blocking query, since step
        // positions are compared by their X and Y.
        if (userPos.isUsingGeoCoordinates()) {
            LocationCoordinate scenePos = convertLatLngToScenePos(userPos);
            xx = scenePos.getX();
            yy = scenePos.getY();
        } else {
            xx = userPos.getX();
            yy = userPos.getY();
        }
        // No steps give -1; a one-step route gives 0 only while the current index is 0, otherwise
        // -1.
        if (stepCount == 0) {
            Log.d(Config.TAG, "getRecommendedNavigationInstruction7-x1");
            return -1;
        }
        if (stepCount == 1) {
            if (currentStepIndex == 0) {
                Log.d(Config.TAG, "getRecommendedNavigationInstruction7-x2");
                return 0;
            }
            Log.d(Config.TAG, "getRecommendedNavigationInstruction7-x2b");
            return -1;
        }
        // A two-step route only chooses between 0 and 1: within the last-instruction threshold (4
        // by default) of step 1's first position gives 1, anything farther gives 0, whatever the
        // current index.
        if (stepCount == 2) {
            LocationCoordinate pos1 = stepList.get(1).getPositionList().get(0);
            double xPos1 = pos1.getX();
            double yPos1 = pos1.getY();
            double dToGoalM = Math.sqrt((xx - xPos1) * (xx - xPos1) + (yy - yPos1) * (yy - yPos1) + (0.0));
            if (dToGoalM < getLastInstructionThreshold()) {
                return 1;
            }
            return 0;
        }
        int finalStepIndex = route.getStepList().size() - 1;
        RouteStep finalStep = route.getStepList().get(finalStepIndex);
        // Arrival check: on the final step's layer and closer than the last-instruction threshold
        // to its first position, the final index is returned at once.
        if (currentLayerIndex == finalStep.getLayerIndex()) {
            LocationCoordinate finalStepGoalPos = finalStep.getPositionList().get(0);
            double xVal = finalStepGoalPos.getX();
            double yVal = finalStepGoalPos.getY();
            double dToGoalM = Math.sqrt((xx - xVal) * (xx - xVal) + (yy - yVal) * (yy - yVal) + (0.0));
            if (dToGoalM < getLastInstructionThreshold()) {
                return finalStepIndex;
            }
        }
        ArrayList<StepDistance> distList = new ArrayList<>();
        // Samples every 2 units along the current step (1000 / 1000 * 2) and skips the first and
        // last samples, which sit on the step's own ends, so a user near the middle of a long step
        // still counts as on it.
        List<LocationCoordinate> nearbyPosList = getRouteStepCoordinates(route.getStepList().get(currentStepIndex), 1000d, 2);
        for (int i = 1; i < nearbyPosList.size() - 1; i++) {
            LocationCoordinate stepPos = nearbyPosList.get(i);
            double dDistXYM = GeoHelper.calcDistanceM(stepPos.getY(), stepPos.getX(), yy, xx);

            StepDistance entry = new StepDistance();
            entry.stepIndex = currentStepIndex;
            entry.distance = dDistXYM;
            distList.add(entry);
        }
        RouteStep currentStep = route.getStepList().get(currentStepIndex);
        for (int sIdx = 0; sIdx < route.getStepList().size(); sIdx++) {
            RouteStep futureStep = route.getStepList().get(sIdx);
            // Steps on other layers are skipped unless the current step is a layer change, in
            // which case every step start competes.
            if ((currentStep.getManeuver() != ManeuverTypeEnum.CHANGE_LAYER) && (futureStep.getLayerIndex() != currentLayerIndex)) {
                continue;
            }
            LocationCoordinate futureStepGoalPos = futureStep.getPositionList().get(0);
            double xVal = futureStepGoalPos.getX();
            double yVal = futureStepGoalPos.getY();
            double dToGoalM = Math.sqrt((xx - xVal) * (xx - xVal) + (yy - yVal) * (yy - yVal) + (0.0));
            // The final step stays a real candidate only within the last-instruction threshold;
            // farther away its distance becomes 999999, so it sorts behind every ordinary
            // candidate.
            if (sIdx == route.getStepList().size() - 1) {
                if (dToGoalM > getLastInstructionThreshold()) {
                    dToGoalM = 999999;
                }
            }

            StepDistance entry = new StepDistance();
            entry.stepIndex = sIdx;
            entry.distance = dToGoalM;
            distList.add(entry);
        }
        if (distList.isEmpty()) {
            Log.e(Config.TAG, "getRecommendedNavigationInstruction7-x4");
            return -1;
        }
        ArrayList<StepDistance> distListSorted = (ArrayList<StepDistance>) distList.clone();
        // Sorted by ascending distance. Collections.sort is stable, so equal distances keep list
        // order, with the current step's samples ahead of the step starts.
        Collections.sort(distListSorted, new Comparator<StepDistance>() {
            @Override
            public int compare(StepDistance s1, StepDistance s2) {
                if (s1.distance == s2.distance) {
                    return 0;
                }
                return s1.distance > s2.distance ? 1 : -1;
            }
        });

        // Rules 1 and 2 look only at the single nearest candidate; when neither applies,
        // newStepIndex stays -1 and the later rules scan the whole sorted list.
        StepDistance shortestDistStep = distListSorted.get(0);

        int newStepIndex = -1;

        // Rule 1: the nearest candidate is the next step on the user's layer. It is taken when
        // closer than the next threshold (1.0 by default), or else when it is its step's only
        // entry; otherwise the current step is kept. Example: current step 2, step 3's start is
        // 0.6 away and nearest, so the answer is 3.
        if (shortestDistStep.stepIndex == currentStepIndex + 1 && (currentStepIndex < route.getStepList().size() - 1)) {
            if (route.getStepList().get(shortestDistStep.stepIndex).getLayerIndex() == currentLayerIndex) {
                if (shortestDistStep.distance < getNextInstructionThreshold()) {
                    newStepIndex = shortestDistStep.stepIndex;
                } else {
                    int sameIdxCount = 0;
                    for (int i = 0; i < distListSorted.size(); i++) {
                        if (distListSorted.get(i).stepIndex == shortestDistStep.stepIndex) {
                            sameIdxCount++;
                        }
                    }
                    if (sameIdxCount == 1) {
                        // Only step that will result in the shortest distance --> accept
                        newStepIndex = shortestDistStep.stepIndex;
                    } else {
                        // Next step is not close enough and has several entries --> keep current step
                        newStepIndex = currentStepIndex;
                    }
                }
            }
        }
        // Rule 2: the nearest candidate is the previous step on the user's layer. Below the
        // previous threshold (3.0 by default) it wins unless a current-step entry is also below
        // it; at or above the threshold the current step is kept. updateRouteNavigation ignores a
        // smaller index, so there this rule only ever keeps the current step.
        if ((newStepIndex == -1) && (shortestDistStep.stepIndex == currentStepIndex - 1) && (currentStepIndex > 0)) {
            if (route.getStepList().get(shortestDistStep.stepIndex).getLayerIndex() == currentLayerIndex) {
                if (shortestDistStep.distance < getPrevInstructionThreshold()) {
                    for (int i = 1; i < distListSorted.size(); i++) {
                        if (distListSorted.get(i).stepIndex == currentStepIndex) {
                            if (distListSorted.get(i).distance < getPrevInstructionThreshold()) {
                                newStepIndex = currentStepIndex;
                                // Current step is also below the threshold ---> keep current step text
                                break;
                            }
                        }
                    }
                    if (newStepIndex == -1) {
                        // No other step is anywhere close to the prev step --> recommend it
                        newStepIndex = shortestDistStep.stepIndex;
                    }
                } else {
                    // Prev step is not close enough --> keep current step
                    newStepIndex = currentStepIndex;
                }
            }
        }

        // Rule 3: the first sorted candidate below the next threshold that is a later step on the
        // user's layer. Example: current step 2, step 3 at 2.0 and step 4 at 0.8 with step 4
        // nearest; rules 1 and 2 do not apply, so the answer is 4.
        if (newStepIndex == -1) {
            for (int i = 0; i < distListSorted.size(); i++) {
                StepDistance stepDist = distListSorted.get(i);
                if (stepDist.distance < getNextInstructionThreshold()) {
                    if (route.getStepList().get(stepDist.stepIndex).getLayerIndex() == currentLayerIndex) {
                        // Go to first later route step on this layer that is close enough
                        if (stepDist.stepIndex > currentStepIndex) {
                            newStepIndex = stepDist.stepIndex;
                            break;
                        }
                    }
                }
            }
        }

        // Rule 4 takes the nearest candidate on the user's layer, which may be the current or an
        // earlier step; rule 5 then falls back to the nearest candidate on any layer.
        if (newStepIndex == -1) {
            for (int i = 0; i < distListSorted.size(); i++) {
                StepDistance stepDist = distListSorted.get(i);
                if (route.getStepList().get(stepDist.stepIndex).getLayerIndex() == currentLayerIndex) {
                    // Go to the nearest route step on the current layer
                    newStepIndex = stepDist.stepIndex;
                    break;
                }
            }
        }

        if (newStepIndex == -1) {
            newStepIndex = shortestDistStep.stepIndex;
        }
        return newStepIndex;
    }

    // Samples points along the step's polyline every (intervalM / 1000 * intervalScale) units,
    // then drops consecutive points that are nearly identical.
    private List<LocationCoordinate> getRouteStepCoordinates(RouteStep routeStep, double intervalM, double intervalScale) {
        // For each pair of consecutive positions, points are emitted at offsets 0, s, 2s and so on
        // below the pair's length, then at the pair's end. With s = 2 and a pair from (0,0) to
        // (5,0) that gives (0,0), (2,0), (5,0). A zero-length pair emits nothing, and the next
        // pair's first point repeats the previous end, which the pass below removes.
        List<LocationCoordinate> nearbyPosList = new ArrayList<>();
        for (int i = 0; i < routeStep.getPositionList().size() - 1; i++) {
            LocationCoordinate pos1 = routeStep.getPositionList().get(i);
            LocationCoordinate pos2 = routeStep.getPositionList().get(i + 1);

            double x1 = pos1.getX();
            double y1 = pos1.getY();
            double x2 = pos2.getX();
            double y2 = pos2.getY();
            double dDiffX = x1 - x2;
            double dDiffY = y1 - y2;
            double dDistXYM = Math.sqrt((dDiffX * dDiffX) + (dDiffY * dDiffY));

            double dProcessedDist = 0.0;
            while (dProcessedDist < dDistXYM) {
                double currentDist;
                double frac;
                double newX;
                double newY;
                if (dProcessedDist + ((intervalM / 1000d) * intervalScale) >= dDistXYM) {
                    newX = x2;
                    newY = y2;
                    dProcessedDist = dDistXYM;
                } else {
                    currentDist = (intervalM / 1000d) * intervalScale;
                    frac = dProcessedDist / dDistXYM;
                    newX = x1 + frac * (x2 - x1);
                    newY = y1 + frac * (y2 - y1);
                    dProcessedDist += currentDist;
                }
                // Each sample is built from pos1, so it keeps pos1's altitude, layer and other
                // fields; only X and Y are replaced.
                LocationCoordinate newPos = new LocationCoordinate(pos1);
                newPos.setX(newX);
                newPos.setY(newY);
                nearbyPosList.add(newPos);
            }
        }

        // Removes a point lying within 0.001 in both X and Y of the point before it at the same
        // altitude. The index advances only when a point is kept, so a run of duplicates collapses
        // to its first point.
        for (int i = 1; i < nearbyPosList.size(); ) {
            LocationCoordinate pos1 = nearbyPosList.get(i - 1);
            LocationCoordinate pos2 = nearbyPosList.get(i);
            if ((Math.abs(pos1.getY() - pos2.getY()) < 0.001) && (Math.abs(pos1.getX() - pos2.getX()) < 0.001) && (pos1.getAltitude() == pos2.getAltitude())) {
                nearbyPosList.remove(i);
            } else {
                i++;
            }
        }

        return nearbyPosList;
    }

    @Override
    public List<LocationCoordinate> getRouteCoordinates(Route mRoute, double routeInterval, double distanceInterval) {
        // Builds an evenly spaced path over the whole route with spacing routeInterval / 1000 *
        // distanceInterval, so 1000 and 2 give 2 units. It returns null for a null route or step
        // list and an empty list when fewer than two positions are collected.
        if (mRoute == null || mRoute.getStepList() == null) {
            return null;
        }
        List<RouteStep> routeStepList = mRoute.getStepList();
        // Get all the endpoints of each cluster:
        List<LocationCoordinate> routePositions = new ArrayList<>();
        for (int i = 0; i < routeStepList.size(); i++) {
            RouteStep routeStep = mRoute.getStepList().get(i);
            int clusterSize = routeStep.getPositionList().size(); // Cluster size
            // Points in each cluster:
            for (int j = 0; j < clusterSize; j++) {
                // From each step every position except its last is kept, unless the step has a
                // single position; the last position normally repeats as the next step's first.
                // Each copy is tagged with its step's layer index.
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

            // Pairs on different layers emit no points, so the path jumps across a layer change.
            // Interpolated points keep A's altitude, and only the final point of a pair takes B's
            // X, Y and altitude.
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

            boolean xyEqualTo = Math.abs(coordA.getX() - coordB.getX()) < 0.001 && Math.abs(coordA.getY() - coordB.getY()) < 0.001;
            boolean zEqualTo = coordA.getAltitude() == coordB.getAltitude();
            if (xyEqualTo && zEqualTo) {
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
        // Checks that a configuration, secret and license location can be loaded by creating a
        // separate VgMySurfaceView and loading the configuration into its engine. The task itself
        // is queued on the managed map view's thread, so without a map view the result is false
        // and no load is tried. A failure shows a long toast with the engine's error text on the
        // UI thread unless the activity is finishing.
        Log.d(Config.TAG, "IndoorMapManagerVisioglobe.verifyMap()");

        VgMySurfaceView lSurfaceView = new VgMySurfaceView(activity.getApplicationContext());

        final VgMySurfaceView lFinalSurfaceView = lSurfaceView;
        final Boolean[] lResultStore = new Boolean[] {false};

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

    // Replaces the <background .../> element of the map configuration with the map's own colors
    private void hackBackgroundColor(Context context, String configFile) {
        // Needs mMapInfo and both colors non-empty. Only the first "<background" element is
        // rewritten, up to its "/>", and any other attributes it had are dropped: <background
        // image="x"/> becomes <background color1="C1" color2="C2" />. A missing file, element or
        // closing "/>" leaves the file unchanged.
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

        int end = content.indexOf("/>", start);

        if (end == -1) {
            return;
        }

        String head = content.substring(0, start) + String.format("%s color1=\"%s\" color2=\"%s\" %s", "<background", color1, color2, "/>");
        FileHelper.writeTextFile(null, configFile, head + content.substring(end + 2));
    }

    private String getMapVgConfigurationFile(Context context) {
        // The configuration path is derived from the alternate config directory MapUtils gives for
        // this map id; null when no map is selected or that directory is empty.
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
            return 0;
        }

        return mMapInfo.getSecretCode();
    }


    private boolean prepareMap(Context context) {
        // A map counts as ready when its configuration file exists. If it does not and the map
        // ships as a bundled asset, the bundle is unzipped into the map's alternate config
        // directory and the check is repeated; an unzip failure is only logged and shows up as a
        // false result.
        String configFile = getMapVgConfigurationFile(context);
        boolean mapReady = !TextUtils.isEmpty(configFile) && new File(configFile).exists();

        if (mapReady) {
            Log.d(Config.TAG, "IndoorMapManagerVisioglobe.prepareMap: map ready");
        } else {
            Log.d(Config.TAG, "IndoorMapManagerVisioglobe.prepareMap: map not ready");

            if (MapUtils.doesBundleExist(context, getMapId())) {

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
        // Order: the files must be in place before the background colors are rewritten, and this
        // manager is added as surface view listener and the view made visible before the blocking
        // setup task runs. The method returns true once the task has run, even when setup failed;
        // a successful load is signalled through onMapLoaded.
        if (prepareMap(activity.getApplicationContext()) == false) {
            Log.e(Config.TAG, "IndoorMapManagerVisioglobe.loadMap: map not ready, loading failed");
            return false;
        }

        final VgMySurfaceView surfaceView = getSurfaceView();

        if (surfaceView == null) {
            return false;
        }

        hackBackgroundColor(activity.getApplicationContext(), getMapVgConfigurationFile(activity.getApplicationContext()));

        Log.d(Config.TAG, "IndoorMapManagerVisioglobe.loadMap()");

        surfaceView.addSurfaceViewListener(this);

        surfaceView.setVisibility(View.VISIBLE);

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

                    // With APP_DETAILED_MODE_CUSTOM set, the camera starts at the configured
                    // position, pitch and heading, each defaulting to 0.0; the position is given
                    // without an explicit SRS.
                    if (CoreKit.config().getBoolean("APP_DETAILED_MODE_CUSTOM", false) == true) {
                        double x = CoreKit.config().getDouble("APP_DETAILED_MODE_CUSTOM_X", 0.0);
                        double y = CoreKit.config().getDouble("APP_DETAILED_MODE_CUSTOM_Y", 0.0);
                        double z = CoreKit.config().getDouble("APP_DETAILED_MODE_CUSTOM_Z", 0.0);
                        double pitch = CoreKit.config().getDouble("APP_DETAILED_MODE_CUSTOM_PITCH", 0.0);
                        double heading = CoreKit.config().getDouble("APP_DETAILED_MODE_CUSTOM_HEADING", 0.0);

                        VgIViewPoint viewPoint = new VgIViewPoint();
                        viewPoint.setMPosition(new VgPosition(x, y, z));
                        viewPoint.setMPitch(pitch);
                        viewPoint.setMHeading(heading);

                        application.editEngine().editCamera().setViewpoint(viewPoint);
                    }
                    // Only the first successful load logs the engine version and revision and
                    // clears mIsStartUp, which isMapStarted reports.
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
            // Altitude is five times the floor weight when the weight is all digits: weight "3"
            // gives 15.0, while a missing floor or a non-numeric weight leaves 0. The place's own
            // location object is modified before the search.
            zValue = (double)Integer.parseInt(floor.getWeight()) * 5;
        }

        place.getLocation().setAltitude(zValue);

        // so we have a start point for the closest parking space
        return getClosestParkingFromLocation(place.getLocation());
    }

    @Override
    public Place getClosestParkingFromLocation(LocationCoordinate location) {
        // A single parking space is returned without any routing, and an empty list gives null;
        // only two or more spaces are compared by route distance.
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
     * space, and a space with a route distance of -1 is returned only when none can be reached.
     */
    @Override
    public Place getClosestParkingSpace(LocationCoordinate currentLocation, List<Place> parkingSpaces) {
        int index = 0;
        double distance = calculateRouteDistance(currentLocation, parkingSpaces.get(0).getLocation());
        for (int i = 1; i < parkingSpaces.size(); i++) {
            double newDistance = calculateRouteDistance(currentLocation, parkingSpaces.get(i).getLocation());
            // Worked example for route distances -1, 20 and 15: the first sets -1, 20 replaces it
            // because -1 counts as unreachable, then 15 beats 20, so the space at index 2 is
            // returned.
            if (newDistance != -1 && (distance == -1 || newDistance < distance)) {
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
        // Unreachable places, with a route distance of -1, are skipped; the result is null when
        // none is reachable or the input is null or empty.
        if (location == null || places == null || places.isEmpty()) {
            return null;
        }

        int placeIndex = -1;
        double minDistance = Double.MAX_VALUE;

        for (int i = 0; i < places.size(); i++) {
            double placeDistance = calculateRouteDistance(location, places.get(i).getLocation());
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

    private double calculateRouteDistance(final LocationCoordinate start, final LocationCoordinate destination) {
        // Routes from the solver's node for the start to its node for the destination and returns
        // the route length. The result is -1 when there is no surface view, application, routing
        // module, solver or toolbox, or when the computation reports failure. The length is read
        // right after computeRoute returns, so only a notification made during that call is seen;
        // otherwise the callback's initial 0 is stored.
        if (getSurfaceView() == null) return -1;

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
                            final VgPositionToolbox positionToolbox = getPositionToolboxGL();
                            if (positionToolbox == null) return;
                            final VgPosition src = start.isUsingGeoCoordinates() ? new VgPosition(start.getLongitude(), start.getLatitude(), start.getAltitude(), positionToolbox.getGeoReferencedSRS()) : new VgPosition(start.getX(), start.getY(), start.getAltitude(), positionToolbox.getSceneSRS());
                            final VgPosition dest = destination.isUsingGeoCoordinates() ? new VgPosition(destination.getLongitude(), destination.getLatitude(), destination.getAltitude(), positionToolbox.getGeoReferencedSRS()) : new VgPosition(destination.getX(), destination.getY(), destination.getAltitude(), positionToolbox.getSceneSRS());
                            final VgIRoutingNodeRefPtr originNode = solver.getRoutingNode(src);
                            final VgIRoutingNodeRefPtr destinationNode = solver.getRoutingNode(dest);

                            VgIRouteRequestParameters parms = new VgIRouteRequestParameters();
                            parms.setMOrigin(originNode);
                            VgIRoutingNodeRefPtrVector destinations = new VgIRoutingNodeRefPtrVector();
                            destinations.add(destinationNode);
                            parms.setMDestinations(destinations);
                            parms.setMDestinationsOrder(VgIRouteDestinationsOrder.eOptimalFinishOnLast);
                            final RouteCalculateCallback routeCallback = new RouteCalculateCallback();
                            parms.setMCallback(new VgIRouteCallbackRefPtr(routeCallback));
                            solver.computeRoute(parms);
                            if(routeCallback.getRouteLength () != -1) {
                                resultStore[0] = routeCallback.getRouteLength();
                            }
                        }
                    }
                }
            }
        }, resultStore).getEventResult();
    }

    private double calculateRouteDistance(final String startMapId, final String destinationMapId) {
        // Same request built from routing nodes looked up by place map id. There is no early
        // surface view check, but a missing view still yields the preset -1.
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

    private void createLocalObjectsGL(Activity activity) {
        Log.d(Config.TAG, "IndoorMapManagerVisioglobe.createLocalObjectsGL()");

        // The texture loader must exist before the controller, which receives it; the default
        // route textures are registered last.
        mTextureLoader = new VgMyTextureLoader(activity, getSurfaceView());

        mGeometryManager = new VgMyGeometryManager(getSurfaceView());

        mBasicAppController = new VgMyBasicApplicationController(activity, mTextureLoader, getSurfaceView());

        loadTexturesGL();
    }

    private void loadTexturesGL() {
        // Registers three route dot drawables under their names, each as an image and as a marker
        // of the same name, and keeps the name-to-resource mapping in textureMap.
        textureMap.put("nav_route_blue_dot", R.drawable.nav_route_blue_dot);
        textureMap.put("nav_route_red_dot", R.drawable.nav_route_red_dot);
        textureMap.put("nav_route_green_dot", R.drawable.nav_route_green_dot);

        for (Map.Entry<String, Integer> entry : textureMap.entrySet()) {
            mTextureLoader.setImage(entry.getKey(), entry.getValue());
            mTextureLoader.setMarker(entry.getKey(), entry.getKey());
        }
    }

    private void setupAppBlocksGL(Activity activity) {
        Log.d(Config.TAG, "IndoorMapManagerVisioglobe.setupAppBlocksGL()");

        // Runs only when the controller reports a valid engine and the view exists, and builds
        // nothing for a map without layers. The layer-camera listener, which delivers the floor
        // change callbacks to this manager, is added only for maps with more than one layer.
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
                // The handler is sized from the view's width and height at this moment;
                // onSurfaceChanged passes later sizes through refreshParameters.
                mLayerAndCameraHandler = new VgMyStackedLayerAndCameraHandler(this.getSurfaceView(), mBasicAppController, surfaceView.getWidth(), surfaceView.getHeight());
                mBasicAppController.setLayerAndCameraHandler(mLayerAndCameraHandler);

                String mapFilePathName = this.getMapVgConfigurationFile(activity.getApplicationContext());
                // The parameters loader gets the directory two levels above the configuration
                // file: for a/b/c/config.xml that is a/b.
                String mapFileContainerPath = new File(mapFilePathName).getParentFile().getParent();
                mParametersLoader = new VgMyParametersLoader(activity, application, mapFileContainerPath);

                mParametersLoader.loadParameters();

                // Re-do defaults using stuff from coreKit
                configureStackedLayerAndCameraHandlerGL();

                // Configure places and the place listener
                if (mBasicAppController.hasMapModule()) {
                    final VgMyPlaceConfigurationSetter vgPlaceConfigSetter = new VgMyPlaceConfigurationSetter(this.getSurfaceView(), mTextureLoader, activity);
                    vgPlaceConfigSetter.configurePlaces();
                    vgPlaceConfigSetter.release();

                    // The place listener is kept so onDestroy can remove it from the map module
                    // before the controller is released.
                    mPlaceListener = new VgIPlaceListenerRefPtr(new VgMyPlaceListener());
                    mBasicAppController.getMapModule().addListener(mPlaceListener);
                }

                if (mBasicAppController.hasRoutingModule()) {
                    // The routing helper both creates and displays routes. Navigation helpers are
                    // only set up when a routing module is present as well.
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
                // Runs after the place configuration, so points it created are included; markers
                // added later set draw-on-top themselves in createImageMarker.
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

    private void configureStackedLayerAndCameraHandlerGL() {
        Log.d(Config.TAG, "IndoorMapManagerVisioglobe.configureStackedLayerAndCameraHandler()");

        // Applies four layout parameters from the shared configuration, defaulting to 700, 30,
        // -98.4 and 170 when a key is absent, then refreshes the handler's view. It does nothing
        // before setupAppBlocksGL has created the handler.
        if (mLayerAndCameraHandler != null) {
            double layerMaxSize;
            double layerDistance;
            double stackViewHeading;
            double layerDistanceFromCurrent;

            layerMaxSize = CoreKit.config().getDouble("VG_PARAM_LAYER_MAX_SIZE", 700.0);
            layerDistance = CoreKit.config().getDouble("VG_PARAM_LAYER_DISTANCE", 30.0);
            stackViewHeading = CoreKit.config().getDouble("VG_PARAM_STACK_VIEW_HEADING", -98.4);
            layerDistanceFromCurrent = CoreKit.config().getDouble("VG_PARAM_LAYER_DISTANCE_FROM_CURRENT", 170.0);

            mLayerAndCameraHandler.setParam(VgMyStackedLayerAndCameraHandler.VgMyConfigurableParam.eLayerMaxSize, layerMaxSize);
            mLayerAndCameraHandler.setParam(VgMyStackedLayerAndCameraHandler.VgMyConfigurableParam.eLayerDistance, layerDistance);
            mLayerAndCameraHandler.setParam(VgMyStackedLayerAndCameraHandler.VgMyConfigurableParam.eStackViewHeading, stackViewHeading);
            mLayerAndCameraHandler.setParam(VgMyStackedLayerAndCameraHandler.VgMyConfigurableParam.eLayerDistanceFromCurrent, layerDistanceFromCurrent);

            mLayerAndCameraHandler.refreshView(false, false);
        }
    }

    @Override
    public void onResume() {
        // Rendering is resumed before the view's own onResume; onPause likewise pauses rendering
        // before the view's own onPause.
        final VgSurfaceView surfaceView = getSurfaceView();
        if (surfaceView != null) {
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

    /**
     * Registered on the map module in setupAppBlocksGL and removed in onDestroy; both
     * notifications are ignored.
     */
    class VgMyPlaceListener extends VgIPlaceListener {
        @Override
        public void notifyMapDatabaseLoaded(VgIApplication vgIApplication) {

        }

        @Override
        public void notifyPlaceSelected(VgIApplication vgIApplication, String s, VgPosition vgPosition) {

        }
    }

    /**
     * routeLength stays 0 until a notification arrives, then becomes the route length on success
     * and -1 for any other status. calculateRouteDistance reads it right after computeRoute.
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
        // The place listener is removed while the controller still provides the map module,
        // markers are released before the map is cleared, and the configuration is unloaded before
        // the view is detached from its parent, which must be a ViewGroup. Clearing mapView makes
        // getSurfaceView return null, so later query calls return their preset store values.
        localBroadcastManager.unregisterReceiver(mapInteractionReceiver);
        mapInteractionReceiver = null;

        if (mBasicAppController != null) {
            mBasicAppController.hideAnchoredDisplay();
            mBasicAppController.clearRouteDisplay();
            mBasicAppController.clearInstructionDisplays();
        }

        if (mPlaceListener != null) {
            if (mPlaceListener.isValid()) {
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

        // Each marker's point listener and layer link are released, and its entry set to null,
        // before the whole map is cleared.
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
        // Logs building, layer and camera state; it reads the engine directly on the caller's
        // thread.
        VgIApplication application = getSurfaceViewApplicationGL();
        if (application != null) {
            VgICamera camera = application.editEngine().editCamera();
            Building building = getActiveBuilding();
            Log.d(Config.TAG, "active building = " + (building == null ? "NULL" : building.getMapId()));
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
        // Reads X, Y and altitude as scene coordinates and returns a new coordinate flagged as geo
        // with converted longitude, latitude and altitude; its other fields come from the input.
        // The result is null when there is no application or toolbox.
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
        // Mirror of convertSceneToLatLngPos: the input's longitude, latitude and altitude are read
        // as geo, and a new coordinate flagged as scene receives the converted X, Y and altitude.
        final LocationCoordinate[] resultStore = {null};
        return new SurfaceViewEventQuery<LocationCoordinate>(new Runnable() {
            @Override
            public void run() {
                final VgIApplication app = getSurfaceViewApplicationGL();
                if (app == null) return;
                VgPositionToolbox positionToolbox = app.editEngine().getPositionToolbox();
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
        // Scene inputs are converted to geo first with blocking queries, so both helpers are given
        // geo coordinates. computeDistance below does the same before calling
        // GeoHelper.calcDistanceLatLng.
        if (!orig.isUsingGeoCoordinates()) orig = this.convertSceneToLatLngPos(orig);
        if (!dest.isUsingGeoCoordinates()) dest = this.convertSceneToLatLngPos(dest);
        return MathHelper.computeHeading(orig, dest);
    }

    @Override
    public double computeDistance(LocationCoordinate orig, LocationCoordinate dest) {
        if (!orig.isUsingGeoCoordinates()) orig = this.convertSceneToLatLngPos(orig);
        if (!dest.isUsingGeoCoordinates()) dest = this.convertSceneToLatLngPos(dest);
        return GeoHelper.calcDistanceLatLng(orig.getLatitude(), orig.getLongitude(), dest.getLatitude(), dest.getLongitude());
    }

    /**
     * Stringifies a position context.
     *
     * @param position
     *         position
     *
     * @return xyz string
     */
    private String posToString(VgPosition position)
    {
        String strXYZ;

        if (position == null)
            strXYZ = "(x,y,z) = NULL";
        else
            strXYZ = String.format(Locale.getDefault(),"(x,y,z) = (%f, %f, %f)",
                    position.getMXOrLongitude(), position.getMYOrLatitude(),
                    position.getMZOrAltitude());

        return strXYZ;
    }


    /**
     * Stringifies a position context.
     *
     * @param coordinate
     *         coordinate
     *
     * @return xyz string
     */
    private String posToString(LocationCoordinate coordinate)
    {
        String strXYZ;

        if (coordinate == null)
            strXYZ = "(x,y,z) = NULL";
        else
            strXYZ = String.format(Locale.getDefault(), "(x,y,z) = (%f, %f, %f)",
                    coordinate.getLongitudeOrX(), coordinate.getLatitudeOrY(),
                    coordinate.getAltitude());

        return strXYZ;
    }


    /**
     * Convert point in the Scene coordinate to Latitude Longitude system.
     *
     * @param positionScene
     *         The position in scene coordinate to convert
     * @return The position converted in the LatLng coordinate
     */
    private VgPosition convertSceneToLatLngPosGL(VgPosition positionScene)
    {
        VgPositionToolbox posAdapter = getPositionToolboxGL();

        if (posAdapter == null)
            return null;

        // Converts a copy, leaving the caller's position in its own SRS; the result is null
        // without a toolbox.
        VgPosition position = new VgPosition(positionScene);

        posAdapter.convert(position, posAdapter.getGeoReferencedSRS());

        return position;
    }


    /**
     * Convert point in the LatLng coordinate position to the Scene coordinate system.
     *
     * @param posLatLng
     *         The position in Latitude Longitude coordinate to convert.
     *
     * @return The position converted in the Scene coordinate system.
     */
    private VgPosition convertLatLngToScenePosGL(VgPosition posLatLng)
    {
        VgPositionToolbox posToolBox = getPositionToolboxGL();

        if (posToolBox == null)
            return null;

        // Converts a copy into the scene SRS, leaving the caller's geo position unchanged; the
        // result is null without a toolbox.
        VgPosition position = new VgPosition(posLatLng);

        posToolBox.convert(position, posToolBox.getSceneSRS());

        return position;
    }


    // ************************************************************** //
    // **************  VISIOGLOBE MAP EVENT HANDLERS **************** //
    // ************************************************************** //

    /**
     * Called when onSurfaceChanged occurs.
     *
     * @param gl2d
     *         GL context
     * @param width
     *         view width
     * @param height
     *         view height
     */
    @Override
    public void onSurfaceChanged(GL10 gl2d, int width, int height)
    {
        Log.d(Config.TAG, "IndoorMapManagerVisioglobe.onSurfaceChanged(" + width + "," + height + ")");

        // The handler first gets the new size, then the configured layout parameters are applied
        // again on top of it.
        if (mLayerAndCameraHandler != null) {
            mLayerAndCameraHandler.refreshParameters(width, height);
        }

        configureStackedLayerAndCameraHandlerGL();
    }


    /**
     * Called when onSurfaceDestroyed occurs.
     */
    @Override
    public void onSurfaceDestroyed()
    {
        Log.d(Config.TAG, "IndoorMapManagerVisioglobe.onSurfaceDestroyed()");
    }


    /**
     * Called before the layer of the handler changes.
     *
     * @param handler
     *         layer and camera handler
     * @param fromLayer
     *         previous layer name
     * @param toLayer
     *         destination layer name
     */
    @Override
    public void layerWillChangeFrom(VgMyLayerAndCameraHandler handler, String fromLayer, String toLayer)
    {
        Log.d(Config.TAG, "IndoorMapManagerVisioglobe.layerWillChangeFrom("+fromLayer+" -> "+ toLayer + ")");

        if (mapFloorChangeEventListener != null)
            mapFloorChangeEventListener.onBeforeFloorChange(fromLayer, toLayer);
    }


    /**
     * Called when the layer of the handler has changed.
     *
     * @param handler
     *         layer and camera handler
     * @param fromLayer
     *         previous layer name
     * @param toLayer
     *         destination layer name
     */
    @Override
    public void layerChangedTo(VgMyLayerAndCameraHandler handler, String fromLayer, String toLayer)
    {
        Log.d(Config.TAG, "IndoorMapManagerVisioglobe.layerChangedTo("+fromLayer+" -> "+ toLayer + ")");

        if (mapFloorChangeEventListener != null) // Tell callback the change is complete
            mapFloorChangeEventListener.onAfterFloorChange(fromLayer, toLayer);
    }


    /**
     * Called before the mode of the navigation will change.
     *
     * @param handler
     *         navigation handler
     * @param mode
     *         desired view mode
     */
    @Override
    public void modeWillChange(VgMyLayerAndCameraHandler handler, VgMyLayerAndCameraHandler.VgMyViewMode mode)
    {
        Log.d(Config.TAG, "IndoorMapManagerVisioglobe.modeWillChange to " + mode.name());
    }


    /**
     * Called when the view mode of the navigation has changed.
     *
     * @param handler
     *         navigation handler
     * @param mode
     *         active view mode
     */
    @Override
    public void modeDidChange(VgMyLayerAndCameraHandler handler, VgMyLayerAndCameraHandler.VgMyViewMode mode)
    {
        Log.d(Config.TAG, "IndoorMapManagerVisioglobe.modeDidChange to " + mode.name());
    }


    // ***************************************************** //
    // ********** MAP AND MAP CONFIGURATION APIs *********** //
    // ***************************************************** //

    /**
     * Get the map key from a map id.
     *
     * @param mapId
     *         map identifier
     *
     * @return map key constant
     */
    private String getMapKeyFromMapId(int mapId)
    {
        // Key under which a downloaded map's configuration path is stored: map 42 gives
        // "mapDL_42".
        return "mapDL_" + String.valueOf(mapId);
    }


    /**
     * Get the map config location.
     *
     * @param context
     *         application context
     * @param mapId
     *         map identifier
     *
     * @return absolute path to config
     */
    @Override
    public String getMapConfigFilePath(Context context, int mapId)
    {
        String configPath = null;

        // Reads from the private "configPreferencesKey" preferences; null when no path was stored
        // for the map.
        SharedPreferences sharedPrefs = context.getSharedPreferences("configPreferencesKey", Context.MODE_PRIVATE);

        if (sharedPrefs != null)
        {
            String key = getMapKeyFromMapId(mapId);

            if (sharedPrefs.contains(key))
                configPath = sharedPrefs.getString(key, null);
        }

        return configPath;
    }


    /**
     * Get map started flag.
     *
     * @return True if map has started else false
     */
    @Override
    public boolean isMapStarted()
    {
        return !mIsStartUp;
    }


    /**
     * Checks if map has been downloaded.
     *
     * @param context
     *         application context
     * @param mapId
     *         map identifier
     *
     * @return True if map downloaded
     */
    @Override
    public boolean isMapDownloaded(Context context, int mapId)
    {
        // True only when a stored path points to an existing file. A stored path whose file is
        // gone is removed from the preferences as a side effect, so a later call for the same id
        // finds no entry.
        boolean isMapDLed = false;
        SharedPreferences sharedPrefs = context.getSharedPreferences("configPreferencesKey", Context.MODE_PRIVATE);

        if (sharedPrefs != null)
        {
            String key = getMapKeyFromMapId(mapId);

            if (sharedPrefs.contains(key))
            {
                // If the preference contains and the file exists, we downloaded, else remove invalid preference
                String configPath = sharedPrefs.getString(key, null);
                if (null != configPath)
                {
                    File configFile = new File(configPath);
                    if (configFile.exists())
                        isMapDLed = true;
                    else // File does not exist, remove the stale preference
                        sharedPrefs.edit().remove(key).apply();
                }
            }
        }

        return isMapDLed;

    }


    /**
     * Checks if map update available
     *
     * @param context application context
     * @param mapId map identifier
     *
     * @return True if there is a map update available
     */
    public boolean isMapUpdateAvailable(Context context, int mapId)
    {
        boolean mapUpdateAvailable = false;

        // Reports the SDK map list's offline-availability flag for the id; false for an unknown
        // id.
        MapInfo map = getMapWithId(mapId);
        if (map != null)
            mapUpdateAvailable = map.isAvailableOffline();

        return mapUpdateAvailable;
    }


    /**
     * Removes preference map from download.
     *
     * @param context
     *         application context
     * @param mapId
     *         map identifier
     */
    private void removePreferenceForMap(Context context, int mapId)
    {
        SharedPreferences sharedPrefs = context.getSharedPreferences("configPreferencesKey", Context.MODE_PRIVATE);

        if (sharedPrefs != null)
        {
            String key = getMapKeyFromMapId(mapId);

            if (sharedPrefs.contains(key))
                sharedPrefs.edit().remove(key).apply();
        }
    }


    /**
     * Does this come bundled as an asset in the APK?
     * @param mapId - map id
     * @return true if it is bundled with the APK as an asset
     */
    @Override
    public boolean isBundledMap(int mapId)
    {
        boolean isBundledMap = false;

        // Reads the "bundled" entry of the map's configuration; a missing map or entry gives
        // false.
        MapInfo map = getMapWithId(mapId);
        if (map != null)
        {
            Boolean bundled = (Boolean) map.getConfig().get("bundled");
            if (bundled != null)
                isBundledMap = bundled;
        }

        return isBundledMap;
    }


    /**
     * Gets the id of the bundled map.
     *
     * @param context application context
     * @return map id of the bundled map, or -1 if there is none
     */
    @Override
    public int getDefaultMap(Context context)
    {
        int mapId = -1;

        // Takes the first map of the unfiltered SDK list that is a bundled asset, or -1 when there
        // is none.
        MapInfo map = getBundledMap();
        if (map != null)
            mapId = map.getMapId();

        return mapId;
    }


    /**
     * Removes preference map from download and physically remove files.
     *
     * @param context
     *         application context
     * @param mapId
     *         map identifier
     */
    private boolean unloadMap(Context context, int mapId)
    {
        boolean result = true; // Nothing to unload

        if (isMapDownloaded(context, mapId))
        {
            String configPath = getMapConfigFilePath(context, mapId);

            if (!TextUtils.isEmpty(configPath))
            {
                File fileToDel = new File(configPath);
                FileHelper.deleteRecursive(fileToDel);
                removePreferenceForMap(context, mapId);
                result = true;
            }
            else // No stored path, something is not right
            {
                result = false;
            }

        }

        return result;
    }


    /**
     * Sets map download configuration.
     *
     * @param context
     *         application context
     * @param mapId
     *         map identifier
     * @param configPath
     *         absolute path to config
     */
    @Override
    public void setMapDownloadedConfiguration(Context context, int mapId, String configPath)
    {
        // Stores the path under the same key that isMapDownloaded and getMapConfigFilePath read,
        // and marks the map as available offline in the SDK list.
        String key = "mapDL_" + String.valueOf(mapId);
        SharedPreferences sharedPrefs = context.getSharedPreferences("configPreferencesKey", Context.MODE_PRIVATE);

        sharedPrefs.edit().putString(key, configPath).apply();
        MapInfo map = getMapWithId(mapId);
        if (map != null)
            map.setIsAvailableOffline(true);
    }

    
    /**
     * Captures the current map view.
     *
     * @param usingGL
     *         do we do the capture in the GL thread without window stuff.
     *
     * @return bitmap instance
     */
    @Override
    public Bitmap getScreenshot(boolean usingGL)
    {
        VgMySurfaceView mapSurfaceView= getSurfaceView();
        Bitmap lastScreenshot = null;

        // With usingGL the capture is requested from the surface view and the caller waits on its
        // Future; any failure is logged and gives null. Otherwise the view's window-based capture
        // is used.
        if (mapSurfaceView != null)
        {
            if (usingGL)
            {
                Future<Bitmap> futureBitmap = mapSurfaceView.captureToBitmap();
                try
                {
                    lastScreenshot = futureBitmap.get();
                }
                catch (Exception e)
                {
                    Log.e(Config.TAG, "getScreenshot: Error capturing screenshot", e);
                }
            }
            else // Use the window
            {
                lastScreenshot = mapSurfaceView.getScreenshot();
            }
        }

        return lastScreenshot;
    }


    /**
     * Save the screenshot to storage and return the filename.
     *
     * @param filename
     *         fill path to filename
     *
     * @return path to filename
     */
    @Override
    public String saveScreenshot(String filename)
    {
        String fileNamePath = null;

        // Writes a JPEG at quality 90 to filename, or to the app files directory under the current
        // time in milliseconds. The bitmap is recycled in every case once writing has ended or
        // failed, so it cannot be used afterwards.
        if (mapView != null)
        {
            Bitmap bitmap = getScreenshot(true);

            if (bitmap != null)
            {
                try
                {
                    fileNamePath = (filename != null) ? filename :
                            mapView.getContext().getFilesDir() + "/" + System.currentTimeMillis() + "_screenshot.jpg";
                    Log.d(Config.TAG, "saveScreenshot(" + filename + ")");
                    Log.d(Config.TAG, String.format("saveScreenshot: width=%d px, height=%d px, size=%d bytes bitmap",
                                    bitmap.getWidth(), bitmap.getHeight(), bitmap.getByteCount()));

                    try (FileOutputStream out = new FileOutputStream(fileNamePath))
                    {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        Log.d(Config.TAG, "saveScreenshot: " + out.getChannel().size() + " bytes file");
                        out.flush();
                    }
                }
                catch (Exception e)
                {
                    Log.e(Config.TAG, "saveScreenshot: " + e.getMessage());
                    fileNamePath = null;
                }
                finally
                {
                    bitmap.recycle();
                }
            }
        }

        // The result is null when there is no map view, no bitmap, or the file could not be
        // written.
        return fileNamePath;
    }


    /**
     * Get map with match id from available maps.
     *
     * @param mapId
     *         map identifier
     *
     * @return Matching map object
     */
    @Override
    public MapInfo getMapWithId(int mapId)
    {
        MapInfo map = null;
        // First map of this provider's list with the id; null when none matches.
        for (MapInfo tmp : MapKit.getEvmetiaSdk().getMapListForProvider(mapProvider)) {
            if (tmp.getMapId() == mapId)
            {
                map = tmp;
                break;
            }
        }

        return map;
    }


    /**
     * Get Bundled Map object
     *
     * @return MapInfo object
     */
    private MapInfo getBundledMap()
    {
        MapInfo defaultMap = null;
        for (MapInfo tmp : MapKit.getEvmetiaSdk().getMapListForProvider(null)) {
            if (tmp.isBundledAsset())
            {
                defaultMap = tmp;
                break;
            }
        }

        return defaultMap;
    }


    /**
     * Initialize and map.
     *
     * @param mapId
     *         map identifier
     */
    @Override
    public void initMap(int mapId)
    {
        // An unknown id leaves the current map and configuration unchanged.
        MapInfo mapInfo  = getMapWithId(mapId);
        if (mapInfo != null)
        {
            mMapInfo  = mapInfo;
            initMap(mapInfo);
        }
    }


    /**
     * Technically used for initial map start or to swap map.
     *
     * @param newMapInfo
     *         MapInfo object
     *
     * @return True if init of map successful else false
     */
    private boolean initMap(MapInfo newMapInfo)
    {
        // For the Visioglobe provider, each Visioglobe configuration field takes the map
        // configuration's value under its correlated name and is put into the shared
        // configuration. Fields without a correlated name are skipped, and a correlated name with
        // no value stores null. A map with id -1 is rejected.
        if (newMapInfo == null)
            return false;

        if (newMapInfo.getMapId() != -1)
        {
            Map<String, Object> config = new HashMap<>();

            if (mapProvider.equalsIgnoreCase("VISIOGLOBE"))
            {
                String[] vgConfigKeys = MapInfo.getVGConfigFields();

                for (int i = 0; i < vgConfigKeys.length; i++)
                {
                    String newConfigKey = MapInfo.getMapToVGConfigCorrelation(vgConfigKeys[i]);
                    if (!TextUtils.isEmpty(newConfigKey))
                    {
                        Object obj = newMapInfo.getConfig().get(newConfigKey);
                        config.put(vgConfigKeys[i], obj);
                    }
                }

                CoreKit.config().putAll(config);
            }

            return true;
        }

        return false;
    }


    /**
     * is map already loaded.
     *
     * @param mapId
     *         map identifier
     *
     * @return True if loaded false
     */
    @Override
    public boolean isMapLoaded(int mapId)
    {
        boolean isLoaded = false;
        MapInfo mapInfo = getMapWithId(mapId);

        // True only for the currently selected map, and only when the SDK marks it as available
        // offline.
        if (mapInfo != null && mapId == getMapId())
            isLoaded = mapInfo.isAvailableOffline();

        return isLoaded;
    }


    /**
     * Gets the Currently Loaded map id.
     *
     * @return map Id here or -1 if no map has been loaded
     */
    private int getMapId()
    {
        return (mMapInfo != null) ? mMapInfo.getMapId() : -1;
    }


    /**
     * Get our global map event listener.
     *
     * @return Map Event Listner
     */
    @Override
    public MapEventListener getMapEventListener()
    {
        return mapEventListener;
    }

    /**
     * Gets the geo location of the screen X, Y
     *
     * @param x
     *         x screen point
     * @param y
     *         y screen point
     *
     * @return coordinate position
     */
    @Override
    public LocationCoordinate getPositionAt(double x, double y)
    {
        final LocationCoordinate[] locationResult = { null };
        // Picks the map point under screen coordinates x and y and returns it converted to geo.
        // When nothing is picked or no application exists, an empty LocationCoordinate comes back
        // instead of null; null comes back only when there is no surface view to run the query.
        SurfaceViewEventQuery<LocationCoordinate> query = new SurfaceViewEventQuery<>(() -> {
            LocationCoordinate location = new LocationCoordinate();
            VgIApplication application = getSurfaceViewApplicationGL();

            if (application != null)
            {
                VgICamera camera = application.editEngine().editCamera();
                VgPosition geoPosition = new VgPosition();

                if (camera.pickGeographicPoint(x, y, geoPosition))
                {
                    VgPosition vgPos= convertSceneToLatLngPosGL(geoPosition);
                    if (vgPos != null)
                    {
                        location.setLongitude(vgPos.getMXOrLongitude());
                        location.setLatitude(vgPos.getMYOrLatitude());
                        location.setAltitude(vgPos.getMZOrAltitude());
                    }
                }
            }

            locationResult[0] = location;
        }, locationResult);

        return query.getEventResult();
    }

// ************************************************************** //
// ********************   MAP SDK VERSIONS  ********************* //
// ************************************************************** //

    /**
     * Get the get map sdk version.
     * @return version
     */
    public static String getVersion()
    {
        return VgILicenseManager.staticGetVersion();
    }

//************************************************************** //
//********************   HELPER FUNCTIONS  ********************* //
//************************************************************** //

    /**
     * Gets the application of the map surface view.
     *
     * @return application, or null if there is no surface view
     */
    private VgIApplication getSurfaceViewApplicationGL()
    {
        VgMySurfaceView mapSurfaceView = getSurfaceView();

        if (mapSurfaceView != null)
            return mapSurfaceView.getApplication();

        return null;
    }

    /**
     * Gets the layers of the map engine.
     *
     * @return layers, or null if there is no application
     */
    private VgLayerVector getSurfaceViewLayersGL()
    {
        VgIApplication application = getSurfaceViewApplicationGL();

        if (application != null)
            return application.editEngine().editLayerManager().getLayers();

        return null;
    }

    /**
     * Gets the camera of the map engine.
     *
     * @return camera, or null if there is no application
     */
    private VgICamera getVgCameraGL()
    {
        VgIApplication application = getSurfaceViewApplicationGL();

        if (application != null)
            return application.editEngine().editCamera();

        return null;
    }

    /**
     * Gets the position toolbox of the map engine.
     *
     * @return position toolbox, or null if there is no application
     */
    private VgPositionToolbox getPositionToolboxGL()
    {
        VgIApplication application = getSurfaceViewApplicationGL();

        if (application != null)
            return application.editEngine().getPositionToolbox();

        return null;
    }

    /**
     * Queues an event on the GL thread of the surface view.
     *
     * @param runnable
     *         event to run
     *
     * @return True if the event was queued
     */
    private boolean queueSurfaceViewEvent(Runnable runnable)
    {
        // Hands the task to the surface view's event queue and returns at once; false, with
        // nothing queued, when there is no surface view.
        VgSurfaceView mapSurfaceView = getSurfaceView();

        if (mapSurfaceView != null)
        {
            mapSurfaceView.queueEvent(runnable);
            return true;
        }

        return false;
    }

    /**
     * Runs a task on the surface view thread and lets the caller wait for it. The FutureTask
     * returns the same array it was given, so the task's write to slot 0 is what getEventResult
     * reports. The caller blocks, so these queries are for threads other than the surface view's;
     * code inside a task calls the GL helpers directly.
     */
    private class SurfaceViewEventQuery<T>
    {
        private final T[] mResultStore;
        private FutureTask<T[]> mBlockOnGLThread;

        SurfaceViewEventQuery(Runnable runnableEvent, T[] resultStore)
        {
            mResultStore = resultStore;
            mBlockOnGLThread = new FutureTask<>(runnableEvent, mResultStore);
        }

        SurfaceViewEventQuery(Runnable runnableEvent)
        {
            mResultStore = null;
            mBlockOnGLThread = new FutureTask<>(runnableEvent, mResultStore);
        }

        T getEventResult()
        {
            // A query built without a store returns null at once without running its task. If the
            // task cannot be queued or throws, slot 0 keeps the value the caller preset as its
            // fallback, such as false, -1 or null.
            if (mResultStore == null || mResultStore.length <= 0)
                return null;

            if (queueSurfaceViewEvent(mBlockOnGLThread))
            {
                try
                {
                    T[] results = mBlockOnGLThread.get();
                    if (results != null && results.length > 0)
                        mResultStore[0] = results[0];
                }
                catch (Exception e)
                {
                    Log.e("SurfaceViewEventQuery", "getEventResult: Error while running SurfaceView Thread", e);
                }
            }

            return mResultStore[0];
        }

        void runEvent()
        {
            // Waits for completion and discards any result; an exception from the task is logged,
            // not rethrown.
            if (queueSurfaceViewEvent(mBlockOnGLThread))
            {
                try
                {
                    mBlockOnGLThread.get();
                }
                catch (Exception e)
                {
                    Log.e("SurfaceViewEventQuery", "getEventResult: Error while running SurfaceView Thread", e);
                }
            }
        }
    }


    /**
     * Place names are not resolved here.
     * @param position - position
     * @param mapFloorIndex - which map level
     * @return always null
     */
    @Override
    public String getPlaceName(VgPosition position, int mapFloorIndex)
    {
        return null;
    }



    //************************************************************ //
    //*********************   IMAGE MARKER    ******************** //
    //************************************************************ //

    private class ImageMarker
    {
        /**
         * Holds one marker's engine point, the layer it sits on and the click listener attached to
         * it. addMarker creates it, setMarkerPosition updates its layer, and onDestroy releases
         * it.
         */
        private VgIGeometryCallbackRefPtr vgPointListener;
        private VgPointRefPtr             vgPoint;
        private VgLayerRefPtr             vgLayer;

        ImageMarker(VgPointRefPtr point, VgLayerRefPtr layer)
        {
            vgPoint     = point;
            vgLayer     = layer;
        }

        boolean isValid() { return vgPoint != null && vgPoint.isValid(); }

        public void addPointListener(VgIGeometryCallbackRefPtr listener)
        {
            vgPointListener = listener;
            vgPoint.addListener(vgPointListener);
        }

        public void release()
        {
            // The listener is detached, the point taken off its layer and replaced by a null
            // reference only while the point is valid; the layer reference is cleared in every
            // case.
            if (isValid()) // Validate first
            {
                if (vgPointListener != null)
                {
                    vgPoint.removeListener(vgPointListener);
                    vgPointListener.set(null);
                    vgPointListener = null;
                }

                vgPoint.setLayer(VgLayerRefPtr.getNull());
                vgPoint = VgPointRefPtr.getNull();
            }

            vgLayer = VgLayerRefPtr.getNull();
        }

    }

}
