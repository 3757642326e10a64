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

public class IndoorMapManagerVisioglobe extends IndoorMapManager implements VgMySurfaceView.VgMySurfaceViewListener,
            VgMyLayerAndCameraListener, VgMyNavigationHelper.NearbyPlaceProvider
{
    private static final String mscConfigPreferencesKey = "configPreferencesKey";
    private static final String mapDownloadPrefixKey = "mapDL_";

    /**
     * Instruction and off-route distances are in the map's distance units; the time thresholds are
     * in milliseconds, for example 6000 is 6 s.
     */
    private static final double DEFAULT_NEXT_INSTRUCTION_THRESHOLD = 1.0;
    private static final double DEFAULT_PREV_INSTRUCTION_THRESHOLD = 3.0;
    private static final double DEFAULT_LAST_INSTRUCTION_THRESHOLD = 4.0;
    private static final double DEFAULT_OFF_ROUTE_DISTANCE_THRESHOLD = 12.0;
    private static final long DEFAULT_OFF_ROUTE_DISTANCE_TIME_THRESHOLD = 6000;
    private static final double DEFAULT_OFF_ROUTE_WRONG_FLOOR_DISTANCE_THRESHOLD = 7.0;
    private static final long DEFAULT_OFF_ROUTE_WRONG_FLOOR_TIME_THRESHOLD = 8000;

    private static final double DEFAULT_CAMERA_PITCH = -70.0;
    private static final double DEFAULT_CAMERA_ALTITUDE = 15.0;

    private static final String VG_ROUNTING_MODULE = "Routing";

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

    private MapInfo mMapInfo = null;


    /**
     * <p>
     * The {@link LocalBroadcastManager} instance used to receive map interaction events.
     * </p>
     */
    protected final LocalBroadcastManager localBroadcastManager;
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
            // A timestamp of -1 means the extras had no "motion_event" entry, so nothing is
            // forwarded.
            if(event!=null && timeStamp!=-1)
            {
                long deltaTime = SystemClock.uptimeMillis()-timeStamp;

                // Touch events are forwarded only if the broadcast arrives within 100 ms of the
                // event's own time, measured on the same uptime clock MotionEvent uses; an event
                // 150 ms old is logged and dropped so that stale gestures are not replayed on the
                // map.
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
    private Map<Marker, ImageMarker> mapImageMarkers = new HashMap<>();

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
     * -1 means the off-route timer is not running.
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

    private String mapProvider = "VISIOGLOBE";

    public IndoorMapManagerVisioglobe(View view, int path)
    {
        mapView = view;

        // -1 means no map: the manager is created without map info and initMap is not called.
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
            // The receiver is registered on the view's context for "mapInteraction" broadcasts and
            // stays registered until it is removed explicitly.
            localBroadcastManager = LocalBroadcastManager.getInstance(mapView.getContext());
            localBroadcastManager.registerReceiver(mapInteractionReceiver, new IntentFilter("mapInteraction"));
        }

    }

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
            // Out-of-range indexes, including negative ones, are logged and give null instead of
            // reaching layerVector.get.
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

    private double getLayerAltitudeByNameGL(String layerName)
    {
        float arrMin[]=new float[1];
        float arrMax[]=new float[1];

        // This reads mBasicAppController directly, so it must run only after the controller has
        // been set up.
        boolean success = mBasicAppController.getMapModule().getHeightRangeForLayer(layerName, arrMin, arrMax);

        if(success)
        {
            // The layer altitude is the midpoint of its height range; a layer spanning 0 to 4
            // gives 2.0. When the range query fails, 0.0 is returned, which cannot be told apart
            // from a real layer at 0.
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
        // The single-element array carries the result out of the Runnable, which runs through
        // SurfaceViewEventQuery; null is returned if the runnable never sets it.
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

    private boolean isLayerValidGL(int layerIndex)
    {
        VgLayerVector layerVector = getSurfaceViewLayersGL();

        if((layerVector==null)||(layerVector.isEmpty()))
        {
            Log.e(this.getClass().getSimpleName(), "isLayerValidGL: no layers");
            return false;
        }

        // Every index outside [0, size) is rejected before get(), which also covers negative
        // indexes.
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
        // It defaults to false, so an invalid layer and a query that never ran look the same to
        // the caller.
        layerValidStore[0] = false;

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
        // A null id or name is logged and ignored, so the map module never gets a null.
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

        SurfaceViewEventQuery<LocationCoordinate> query = new SurfaceViewEventQuery<LocationCoordinate>(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        VgPlaceDescriptor vgPlaceDescriptor = new VgPlaceDescriptor();
                        VgStringVector placeNames = new VgStringVector();
                        // Every place on the map is resolved on each call, even though only mapId
                        // is needed, so the cost grows with the number of places.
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
                            // Places whose descriptor cannot be queried are skipped entirely, so
                            // they fall through to the "undefined location" log, not the "unknown
                            // location" one.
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
                                // LocationCoordinate takes latitude first, so Y is passed before X
                                // here, and the final false marks the result as non-geo.
                                LocationCoordinate locationCoordinate = new LocationCoordinate(vgPosition.getMYOrLatitude(),vgPosition.getMXOrLongitude(), altitude,false);
                                locationCoordinateMap.put(vgPlaceName, locationCoordinate);
                            }
                            else
                            {
                                undefinedLocations.add(vgPlaceName);
                            }
                        }

                        // The three checks separate an id the map does not know, a place that has
                        // no position, and a place whose descriptor query failed; only the last of
                        // these reaches the final else.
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


        // The input position is copied before conversion, so the caller's VgPosition is not
        // altered by convert().
        VgPosition vgPosition = new VgPosition(position);
        positionToolbox.convert(vgPosition, new VgSRSConstRefPtr(camera.getPosition().getMSRS()));
        // The look-at target is pinned at altitude 5.0 after conversion into the camera's SRS,
        // whatever altitude the input position had.
        vgPosition.setMZOrAltitude(5.0);

        VgIViewPoint vgIViewPoint = new VgIViewPoint();
        // The viewpoint is placed by stepping back from the target along the heading at -89
        // degrees, by the requested altitude negated, so the camera ends up above and behind the
        // target, looking toward it.
        VgPosition p = positionToolbox.offsetPosition(vgPosition, heading, -89.0, -altitude);
        p = new VgPosition(p);
        vgIViewPoint.setMPosition(p);
        vgIViewPoint.setMHeading(heading);
        vgIViewPoint.setMPitch(pitch);

        mBasicAppController.gotoViewpoint(vgIViewPoint, layerName, animate);

    }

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
            // Geo coordinates use the geo-referenced SRS with x as longitude, while plain
            // coordinates use the scene SRS with x as X.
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

    private String getNearbyPlaceForInstructionGL(VgINavigationInstructionConstRefPtr vgINavigationInstructionConstRefPtr, boolean onSameLayer)
    {
        VgPositionVector positionVector = vgINavigationInstructionConstRefPtr.getInstructionPositions();

        VgPosition position;
        if(onSameLayer)
        {
            // On the same layer the first instruction position is used; otherwise the last one, so
            // the name describes where the instruction ends. An empty position vector would fail
            // here.
            position = positionVector.get(0);
        }
        else
        {
            position = positionVector.get((int)positionVector.size()-1);
        }

        String layerName = vgINavigationInstructionConstRefPtr.getLayer();
        int layerIndex = getLayerIndexFromLayerNameGL(layerName);
        String posName = getPlaceName(position,layerIndex);

        // If there is no place at the position, the first of the instruction's near places is
        // used; if there are none, null is returned.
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

    private float getHeadingAngleGL(VgPosition position1, VgPosition position2)
    {
        VgPositionToolbox vgPositionToolbox = getPositionToolboxGL();

        if(vgPositionToolbox==null)
        {
            // NaN is returned when there is no position toolbox, so callers must check for it
            // before using the angle.
            return Float.NaN;
        }

        VgPosition viewVgPosition = new VgPosition(position1);
        VgPosition sideVgPosition = new VgPosition(position1);
        // A second point 0.1 north of position1 provides the reference direction, so the returned
        // heading is measured from north toward position2.
        sideVgPosition.setMYOrLatitude(sideVgPosition.getMYOrLatitude()+0.1);
        VgPosition targetVgPosition = new VgPosition(position2);
        float heading = (float)(vgPositionToolbox.computeHeadingAngle(viewVgPosition, sideVgPosition, targetVgPosition));
        return heading;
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
                            // The new position uses the camera's current SRS, so x, y and z are
                            // read in whatever system the camera is already in.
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
                            // Geo positions are built without an explicit SRS, unlike the scene
                            // branch below.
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
        VgICamera vgICamera = getVgCameraGL();

        if(vgICamera==null)
        {
            return ;
        }

        // The current camera heading is kept; only pitch and altitude fall back to the defaults of
        // -70 and 15.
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
        // The move is queued on the surface view and not waited for, unlike the setCamera
        // variants, which run their event directly.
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
                        // A new move is dropped while a viewpoint animation is playing, so quick
                        // repeated calls do not interrupt it; the layer index is resolved on the
                        // GL side, where an invalid index gives a null layer name.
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
}
