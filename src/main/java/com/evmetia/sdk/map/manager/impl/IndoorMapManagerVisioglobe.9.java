package com.evmetia.sdk.map.manager.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.evmetia.lib.visioglobe.Blocks.VgMyNavigationHelper;
import com.evmetia.lib.visioglobe.Blocks.VgMyStackedLayerAndCameraHandler;
import com.evmetia.lib.visioglobe.Interfaces.VgMyLayerAndCameraHandler;
import com.evmetia.lib.visioglobe.Interfaces.VgMyLayerAndCameraListener;
import com.evmetia.lib.visioglobe.VgMySurfaceView;
import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.core.utils.FileHelper;
import com.evmetia.sdk.map.MapKit;
import com.evmetia.sdk.map.manager.IndoorMapManager;
import com.evmetia.sdk.map.manager.MapEventListener;
import com.evmetia.sdk.map.model.Marker;
import com.visioglobe.libVisioMove.VgIApplication;
import com.visioglobe.libVisioMove.VgICamera;
import com.visioglobe.libVisioMove.VgIGeometryCallback;
import com.visioglobe.libVisioMove.VgIGeometryCallbackRefPtr;
import com.visioglobe.libVisioMove.VgIGeometryEvent;
import com.visioglobe.libVisioMove.VgILicenseManager;
import com.visioglobe.libVisioMove.VgIPlaceListener;
import com.visioglobe.libVisioMove.VgIRouteCallback;
import com.visioglobe.libVisioMove.VgIRouteRefPtr;
import com.visioglobe.libVisioMove.VgLayerRefPtr;
import com.visioglobe.libVisioMove.VgLayerVector;
import com.visioglobe.libVisioMove.VgPointRefPtr;
import com.visioglobe.libVisioMove.VgPosition;
import com.visioglobe.libVisioMove.VgPositionToolbox;
import com.visioglobe.libVisioMove.VgRouteRequestStatus;
import com.visioglobe.libVisioMove.VgSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.microedition.khronos.opengles.GL10;

public class IndoorMapManagerVisioglobe extends IndoorMapManager implements VgMySurfaceView.VgMySurfaceViewListener, VgMyLayerAndCameraListener,
        VgMyNavigationHelper.NearbyPlaceProvider
{
    /**
     * Starts as true, and isMapStarted reports this flag as it is.
     */
    private boolean mIsStartUp = true;

    private VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler = null;
    private MapInfo mMapInfo = null;
    private String mapProvider ="VISIOGLOBE";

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

        // A copy is converted, so the caller's position keeps its scene coordinates. Returns null
        // when there is no engine.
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

        // A copy is converted, so the caller's position keeps its coordinates. Returns null when
        // there is no engine.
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

        if (mLayerAndCameraHandler != null) {
            // The camera handler gets the new size before the stacked handler is set up again, so
            // that setup works with the current dimensions.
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

        // The listener is optional. Without one, a floor change is only logged.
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
        // For example, map id 42 gives the key "mapDL_42". The same key is used to read, write and
        // remove a map's stored path.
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

        // Every map-path preference lives in this one private file, with one key per map id.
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
        return mIsStartUp;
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
        boolean isMapDLed = false;
        SharedPreferences sharedPrefs = context.getSharedPreferences("configPreferencesKey", Context.MODE_PRIVATE);

        if (sharedPrefs != null)
        {
            String key = getMapKeyFromMapId(mapId);

            // Checking the file on disk as well as the preference means a deleted download counts
            // as not downloaded.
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
        // The result is the map's offline flag, and false when no map has this id.
        boolean mapUpdateAvailable = false;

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

        MapInfo map = getMapWithId(mapId);
        if (map != null)
        {
            // A config with no "bundled" entry means the map is not bundled. A value that is not a
            // Boolean would make this cast throw.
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
        // Returns -1 when no map is marked as a bundled asset.
        int mapId = -1;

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
        // A map that is not downloaded counts as unloaded, so this returns true. It returns false
        // only when the map counts as downloaded but has no stored path.
        boolean result = true; // Nothing to unload

        if (isMapDownloaded(context, mapId))
        {
            String configPath = getMapConfigFilePath(context, mapId);

            if (!TextUtils.isEmpty(configPath))
            {
                File fileToDel = new File(configPath);
                // The files are deleted before the preference is removed. If the order were
                // swapped, isMapDownloaded would report the map as gone while its files were still
                // on disk.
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
        // This builds the same key as getMapKeyFromMapId, for example map 42 gives "mapDL_42". The
        // two must stay identical, or a saved map will not be found again.
        String key = "mapDL_" + String.valueOf(mapId);
        SharedPreferences sharedPrefs = context.getSharedPreferences("configPreferencesKey", Context.MODE_PRIVATE);

        // The path is saved without checking that it exists. isMapDownloaded checks the file later
        // and drops the entry if it is missing.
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

        if (mapSurfaceView != null)
        {
            if (usingGL)
            {
                // With the GL path the capture runs on the GL thread, and this thread blocks until
                // the bitmap is ready. On failure the error is logged and null is returned.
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

        if (mapView != null)
        {
            Bitmap bitmap = getScreenshot(true);

            if (bitmap != null)
            {
                try
                {
                    // When no filename is given, the screenshot goes to a timestamped file in app
                    // storage, for example <filesDir>/1700000000000_screenshot.jpg.
                    fileNamePath = (filename != null) ? filename :
                            mapView.getContext().getFilesDir() + "/" + System.currentTimeMillis() + "_screenshot.jpg";
                    Log.d(Config.TAG, "saveScreenshot(" + filename + ")");
                    Log.d(Config.TAG, String.format("saveScreenshot: width=%d px, height=%d px, size=%d bytes bitmap",
                                    bitmap.getWidth(), bitmap.getHeight(), bitmap.getByteCount()));

                    try (FileOutputStream out = new FileOutputStream(fileNamePath))
                    {
                        // The bitmap is written as a JPEG at quality 90.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        Log.d(Config.TAG, "saveScreenshot: " + out.getChannel().size() + " bytes file");
                        out.flush();
                    }
                }
                catch (Exception e)
                {
                    Log.e(Config.TAG, "saveScreenshot: " + e.getMessage());
                }
                finally
                {
                    // The bitmap is always recycled here, even after a failed write. It comes from
                    // getScreenshot only inside this method, so nothing else holds it.
                    bitmap.recycle();
                }
            }
        }

        // A path is returned even if writing failed after the path was chosen. The result is null
        // only when there is no map view or no bitmap.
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
        // Only maps of this manager's provider are searched, and the first map whose id matches
        // wins.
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
        // A null provider is passed here, not mapProvider, and the first map marked as a bundled
        // asset wins.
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
        if (newMapInfo == null)
            return false;

        // A map id of -1 means no map, so such a map is turned down here just as a null map is.
        if (newMapInfo.getMapId() != -1)
        {
            Map<String, Object> config = new HashMap<>();

            if (mapProvider.equalsIgnoreCase("VISIOGLOBE"))
            {
                // Each Visioglobe config field is filled from the map-config key paired with it. A
                // field whose pairing is empty is left out, while a key that is absent from the
                // map's config is still copied, as null.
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

                // The values are merged into the global config, so fields from an earlier map stay
                // in place unless this map sets them again.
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

        // A map counts as loaded only when it is the current map and it is also available offline.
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
        // Returns -1 until initMap has found a matching map.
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
        // The pick and the conversion must run on the GL thread, so this lambda is queued there
        // while the caller waits for it.
        SurfaceViewEventQuery<LocationCoordinate> query = new SurfaceViewEventQuery<>(() -> {
            // If there is no application, or the pick misses the map, the caller still gets this
            // empty coordinate rather than null.
            LocationCoordinate location = new LocationCoordinate();
            VgIApplication application = getSurfaceViewApplicationGL();

            if (application != null)
            {
                VgICamera camera = application.editEngine().editCamera();
                VgPosition geoPosition = new VgPosition();

                if (camera.pickGeographicPoint(x, y, geoPosition))
                {
                    // The picked point is in scene coordinates. It is turned into longitude,
                    // latitude and altitude before the fields are copied.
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
        VgSurfaceView mapSurfaceView = getSurfaceView();

        if (mapSurfaceView != null)
        {
            mapSurfaceView.queueEvent(runnable);
            return true;
        }

        return false;
    }

    /**
     * Runs a task on the surface view's GL thread and makes the calling thread wait for it. The
     * task hands back its answer by writing into element 0 of a shared array, and the FutureTask
     * returns that same array once it has run.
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

        /**
         * Without a result array, getEventResult always returns null. Only runEvent is useful with
         * this constructor.
         */
        SurfaceViewEventQuery(Runnable runnableEvent)
        {
            mResultStore = null;
            mBlockOnGLThread = new FutureTask<>(runnableEvent, mResultStore);
        }

        /**
         * Blocks until the queued task has finished on the GL thread, so it must not be called
         * from the GL thread itself. Returns null at once when there is no result array, or when
         * the array has no slots.
         */
        T getEventResult()
        {
            if (mResultStore == null || mResultStore.length <= 0)
                return null;

            // When there is no surface view, nothing is queued and the method returns whatever
            // element 0 already holds.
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

        /**
         * Used for tasks that give back nothing. It waits the same way getEventResult does, but
         * reads no result.
         */
        void runEvent()
        {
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
     * The route length is 0.0 until a route has been computed, the route's length after a success,
     * and -1 after any other status.
     */
    private class RouteCalculateCallback extends VgIRouteCallback
    {
        private double routeLength = 0.0;
        @Override
        public void notifyRouteComputed(final VgRouteRequestStatus status,final VgIRouteRefPtr computedRoute)
        {
            if (status == VgRouteRequestStatus.eSuccess)
            {
                routeLength = computedRoute.getLength();
            }
            else
                routeLength = -1;
        }

        double getRouteLength() {
            return routeLength;
        }
    }


    private static class StepDistance
    {
        int stepIndex;
        double distance;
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
        // No name lookup happens, so callers always get null.
        String placeName = null;
        return placeName;
    }

    //************************************************************ //
    //**************   MAP MARKER EVENT LISTENER    ************** //
    //************************************************************ //

    private class MarkerEventCallback extends VgIGeometryCallback
    {
        private Marker marker;

        public MarkerEventCallback(Marker marker)
        {
            this.marker = marker;
        }

        /**
         * Logs the event on the marker and forwards it to the marker's click listener.
         *
         * @param geometryEvent  (IN) Event occurred on the VgIGeometry
         */
        @Override
        public void handleGeometryEvent(VgIGeometryEvent geometryEvent)
        {
            VgPosition markerPosition = geometryEvent.getGeometry().getPosition();

            Log.d(Config.TAG, "Marker.handleGeometryEvent/location=" + marker.getLocation().getDetails());
            Log.d(Config.TAG, "Marker.handleGeometryEvent/mapId="    + marker.getMapID());
            Log.d(Config.TAG, "Marker.handleGeometryEvent/position.x=" + markerPosition.getMXOrLongitude());
            Log.d(Config.TAG, "Marker.handleGeometryEvent/position.y=" + markerPosition.getMYOrLatitude());
            Log.d(Config.TAG, "Marker.handleGeometryEvent/position.z=" + markerPosition.getMZOrAltitude());

            // A marker without a click listener only logs the event.
            if (marker.getOnClickListener() != null)
                marker.getOnClickListener().onClick(marker);
        }
    }


    //************************************************************ //
    //*********************   IMAGE MARKER    ******************** //
    //************************************************************ //

    private class ImageMarker
    {
        private VgIGeometryCallbackRefPtr vgPointListener;
        private VgPointRefPtr             vgPoint;
        private VgLayerRefPtr             vgLayer;

        ImageMarker(VgPointRefPtr point, VgLayerRefPtr layer)
        {
            vgPoint     = point;
            vgLayer     = layer;
        }

        /**
         * A point counts as usable only when the reference exists and the engine still reports it
         * as valid.
         */
        boolean isValid() { return vgPoint != null && vgPoint.isValid(); }

        /**
         * The point must be valid when this is called, because the listener is attached to it
         * straight away.
         */
        public void addPointListener(VgIGeometryCallbackRefPtr listener)
        {
            vgPointListener = listener;
            vgPoint.addListener(vgPointListener);
        }

        /**
         * The listener is removed before the point leaves its layer, and the listener reference is
         * cleared after that. The layer reference is reset even when the point is no longer valid.
         */
        public void release()
        {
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


    //************************************************************ //
    //**************   PLACE EVENT LISTENER (SELECTION)   ********* //
    //************************************************************ //

    class VgMyPlaceListener extends VgIPlaceListener
    {
        /**
         * Callback called when a place is selected.
         * @param application the 3D application
         * @param name the place's name
         * @param position the position received
         */
        @Override
        public void notifyPlaceSelected(final VgIApplication application,
                                        final String name,
                                        final VgPosition position)
        {
            // Nothing to be done
        }

        /**
         * Callback called when Map database is loaded.
         *
         * @param application the 3D application
         */
        @Override
        public void notifyMapDatabaseLoaded(final VgIApplication application)
        {
            // Nothing to do here
        }
    }

}
