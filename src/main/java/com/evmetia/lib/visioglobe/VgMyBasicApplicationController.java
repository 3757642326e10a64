/*
 * Wires a VisioMove surface view inside an Android activity to pluggable blocks for layers and
 * camera, routing, navigation, instruction and anchored displays, and compass and location input.
 * setup() must run first: it takes the application, engine and database from the surface view,
 * loads the configuration, looks up the engine modules and selects dataset 0. Most interface
 * methods forward to one delegate or fan out to listener lists, and do nothing while the delegate
 * is absent. A computed route goes from VgMyRouteCallback to the route displays and into a
 * navigation request, whose result VgMyNavigationCallback stores and announces. release() tears
 * everything down.
 */
package com.evmetia.lib.visioglobe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evmetia.lib.visioglobe.Blocks.VgMyBuildingMarkerView;
import com.evmetia.lib.visioglobe.Blocks.VgMyCompassDataSource;
import com.evmetia.lib.visioglobe.Blocks.VgMyRouteStyler;
import com.evmetia.lib.visioglobe.Blocks.VgMyRoutingHelper;
import com.evmetia.lib.visioglobe.Blocks.VgMySelectorView;
import com.evmetia.lib.visioglobe.Interfaces.VgMyAnchoredDisplay;
import com.evmetia.lib.visioglobe.Interfaces.VgMyInstructionDisplay;
import com.evmetia.lib.visioglobe.Interfaces.VgMyInstructionUpdateListener;
import com.evmetia.lib.visioglobe.Interfaces.VgMyLayerAndCameraHandler;
import com.evmetia.lib.visioglobe.Interfaces.VgMyLayerAndCameraListener;
import com.evmetia.lib.visioglobe.Interfaces.VgMyLocationListener;
import com.evmetia.lib.visioglobe.Interfaces.VgMyNavigationCreator;
import com.evmetia.lib.visioglobe.Interfaces.VgMyNavigationListener;
import com.evmetia.lib.visioglobe.Interfaces.VgMyPoiConfigurationSetter;
import com.evmetia.lib.visioglobe.Interfaces.VgMyRouteCreator;
import com.evmetia.lib.visioglobe.Interfaces.VgMyRouteDisplay;
import com.evmetia.sdk.core.CoreKit;
import com.visioglobe.libVisioMove.VgErrorCode;
import com.visioglobe.libVisioMove.VgI3DModule;
import com.visioglobe.libVisioMove.VgIApplication;
import com.visioglobe.libVisioMove.VgICamera;
import com.visioglobe.libVisioMove.VgIDatabase;
import com.visioglobe.libVisioMove.VgIEngine;
import com.visioglobe.libVisioMove.VgIGeometryCallback;
import com.visioglobe.libVisioMove.VgIMapModule;
import com.visioglobe.libVisioMove.VgIModule;
import com.visioglobe.libVisioMove.VgIModuleManager;
import com.visioglobe.libVisioMove.VgINavigationCallback;
import com.visioglobe.libVisioMove.VgINavigationCallbackRefPtr;
import com.visioglobe.libVisioMove.VgINavigationConstRefPtr;
import com.visioglobe.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.visioglobe.libVisioMove.VgINavigationListener;
import com.visioglobe.libVisioMove.VgINavigationListenerRefPtr;
import com.visioglobe.libVisioMove.VgINavigationModule;
import com.visioglobe.libVisioMove.VgINavigationRefPtr;
import com.visioglobe.libVisioMove.VgINavigationRequestParameters;
import com.visioglobe.libVisioMove.VgIRouteCallback;
import com.visioglobe.libVisioMove.VgIRouteCallbackRefPtr;
import com.visioglobe.libVisioMove.VgIRouteConstRefPtr;
import com.visioglobe.libVisioMove.VgIRouteRefPtr;
import com.visioglobe.libVisioMove.VgIRouteRequestParameters;
import com.visioglobe.libVisioMove.VgIRoutingModule;
import com.visioglobe.libVisioMove.VgIViewPoint;
import com.visioglobe.libVisioMove.VgManeuverType;
import com.visioglobe.libVisioMove.VgModalityParameterType;
import com.visioglobe.libVisioMove.VgNavigationAlgorithm;
import com.visioglobe.libVisioMove.VgNavigationModalityParametersMap;
import com.visioglobe.libVisioMove.VgNavigationRequestStatus;
import com.visioglobe.libVisioMove.VgPosition;
import com.visioglobe.libVisioMove.VgPositionToolbox;
import com.visioglobe.libVisioMove.VgPositionVector;
import com.visioglobe.libVisioMove.VgRouteRequestStatus;
import com.visioglobe.libVisioMove.libVisioMove;

import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays both sides of several interfaces. As a layer-and-camera listener it relays each event to
 * every registered listener. As a handler, route creator or anchored display it forwards each call
 * to the single delegate set through the matching setter, and does nothing, or returns a neutral
 * value, when that delegate is null.
 */
public class VgMyBasicApplicationController implements
        VgMyLayerAndCameraListener,
        VgMyLayerAndCameraHandler,
        VgMyRouteCreator,
        VgMyPoiConfigurationSetter,
        VgMyInstructionDisplay,
        VgMyInstructionUpdateListener,
        VgMyAnchoredDisplay,
        VgMyLocationListener,
        VgMySurfaceView.VgMySurfaceViewListener {
    private static final String TAG = "VgMyBasicApplicationController";

    public static final String mscConfigFileDir = "vg_config_xml";
    protected VgMySurfaceView mSurfaceView;
    protected VgIApplication mVgApplication;
    protected VgIEngine mVgEngine;
    protected VgIDatabase mVgDatabase;
    protected VgIMapModule mMapModule;
    protected VgI3DModule m3DModule;
    protected VgIRoutingModule mRoutingModule;
    protected VgINavigationModule mNavigationModule;

    /**
     * Obtained once in the constructor and never cleared, so release() can still use it to
     * unregister the three broadcast receivers.
     */
    protected final LocalBroadcastManager mLocalBroadcastManager;

    protected VgMyTextureLoader mTextureLoader;

    /**
     * The license URL and configuration file stay empty until their setters run. setup() hands
     * them, together with the secret code, to loadConfiguration() exactly as held.
     */
    private String mLicenseUrl = ""; // default value
    private String mConfigurationFile = ""; // default value
    /**
     * Sentinel held by mSecretCode until setSecretCode() is called. Nothing in this class checks
     * for it before the code is passed on.
     */
    private static final long mscInvalidSecretCode = -1;
    private long mSecretCode = mscInvalidSecretCode;

    /**
     * Route displays, layer-and-camera listeners, instruction displays and navigation listeners
     * are lists so that several objects can observe one event. The anchored display, the handler
     * and the creators hold one delegate each, replaced by their setters.
     */
    protected LinkedList<VgMyRouteDisplay> mRouteDisplays = new LinkedList<VgMyRouteDisplay>();
    protected VgMyAnchoredDisplay mAnchoredDisplay;
    protected VgMyBuildingMarkerView mBuildingMarkerView;
    protected VgMyLayerAndCameraHandler mLayerAndCameraHandler;
    protected LinkedList<VgMyLayerAndCameraListener> mLayerAndCameraListeners = 
            new LinkedList<VgMyLayerAndCameraListener>();
    protected LinkedList<VgMyInstructionDisplay> mInstructionsDisplays = 
            new LinkedList<VgMyInstructionDisplay>();
    protected LinkedList<VgMyNavigationListener> mNavigationListeners = 
            new LinkedList<VgMyNavigationListener>();

    public static final String mscPreferencesFile = "preferenceFile";
    public static final String mscPreferenceID = "preferenceID";

    protected VgMyRouteCreator mRouteCreator;
    protected VgMyCompassDataSource mCompassDataSource;
    protected VgMyNavigationCreator mNavigationCreator;
    protected VgMySelectorView mSelectorView;

    protected Activity mActivity;

    /**
     * Native reference wrappers around this controller's own route callback, navigation callback
     * and navigation listener. They are created in the constructor and handed to the engine with
     * route and navigation requests. release() clears each wrapper with set(null) and then drops
     * it.
     */
    public VgIRouteCallbackRefPtr mRouteCallback;
    public VgINavigationCallbackRefPtr mNavigationCallback;
    public VgINavigationListenerRefPtr mNavigationListener;
    /**
     * mRoute is replaced on every route result, whatever its status. mNavigation changes only on a
     * successful navigation result. clearRouteDisplay() drops both.
     */
    protected VgINavigationRefPtr mNavigation;
    protected VgIRouteRefPtr mRoute;

    public interface InitEventListener {
        void onLoadConfiguration();
        
        void onSelectDataset();
    }

    /**
     * Hooks run by setup(). onAfterLoadConfiguration fires once the configuration is loaded and
     * the modules are looked up. onAfterSelectDataset fires once dataset 0 is selected.
     */
    public interface SetupEventListener {
        void onAfterLoadConfiguration();

        void onAfterSelectDataset();
    }

    /**
     * Registers this controller as a surface view listener and wraps its callbacks in native
     * reference pointers. It then subscribes three receivers to the compassData, compassSignal and
     * mapInteraction actions. The receiver fields are declared further down, but their
     * initializers run before this body, so they are already set when registered here.
     */
    public VgMyBasicApplicationController(Activity activity,
            VgMyTextureLoader textureLoader,
            VgMySurfaceView surfaceView) {
        mActivity = activity;
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
        mSurfaceView = surfaceView;
        mTextureLoader = textureLoader;
        mSurfaceView.addSurfaceViewListener(this);
        mRouteCallback = new VgIRouteCallbackRefPtr(new VgMyRouteCallback());
        mNavigationCallback = new VgINavigationCallbackRefPtr(
                new VgMyNavigationCallback());
        mNavigationListener = new VgINavigationListenerRefPtr(
                new VgMyBasicNavigationListener());

        // The compass data source is created before the click handler below, which reads its
        // enabled state on every click.
        mCompassDataSource = new VgMyCompassDataSource(activity);
        mLocalBroadcastManager.registerReceiver(mCompassDataReceiver,
                new IntentFilter("compassData"));
        mLocalBroadcastManager.registerReceiver(mCompassSignalReceiver,
                new IntentFilter("compassSignal"));
        mLocalBroadcastManager.registerReceiver(mMapInteractionReceiver,
                new IntentFilter("mapInteraction"));

        // The compass button is optional in the layout. A click does not switch the compass
        // itself: it broadcasts compassRequest with enable set to the opposite of the data
        // source's current state. The button image changes only when a compassSignal broadcast
        // arrives.
        View compassButton = mActivity.findViewById(R.id.CompassButton);
        if (compassButton != null) {
            compassButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent("compassRequest")
                            .putExtra("enable", !mCompassDataSource.isEnabled());
                    mLocalBroadcastManager.sendBroadcast(intent);
                }
            });
        }
    }

    public VgIMapModule getMapModule() {
        return mMapModule;
    }

    public VgIEngine getVgEngine() {
        return mVgEngine;
    }

    /**
     * Expects the route creator to be a VgMyRoutingHelper; any other creator type makes this cast
     * throw. A null creator yields null.
     */
    public VgMyRoutingHelper getRoutingHelper() {
        return (VgMyRoutingHelper)mRouteCreator;
    }

    public VgINavigationRefPtr getVgNavigation() {
        return mNavigation;
    }

    /**
     * Rotates the compass button image so that it follows the camera heading. It does nothing when
     * the activity, surface view or button is missing. It touches views, so callers reach it from
     * the UI thread: after a configuration load and on compass and map-interaction broadcasts.
     */
    private void updateCompassHeading() {
        if (mActivity != null && mSurfaceView != null) {
            ImageButton compassButton =
                    (ImageButton)mActivity.findViewById(R.id.CompassButton);
            if (compassButton != null) {
                // The image matrix set below takes effect only under the MATRIX scale type.
                compassButton.setScaleType(ImageView.ScaleType.MATRIX);

                // get the current heading from VisioMove
                float headingFromMap =
                        (float)mSurfaceView.getApplication().editEngine().editCamera().getHeading();

                // normalize the negative heading input to give a positive
                // heading value
                headingFromMap  *= -1.0;
                // Worked example: a camera heading of 30 becomes -30 after the sign flip, then 330
                // after one pass of this loop. A heading of -90 becomes 90 and neither loop runs.
                // Results end in the range 0 to 360 inclusive.
                while(headingFromMap < 0) {
                    headingFromMap += 360;
                }

                while (headingFromMap > 360) {
                    headingFromMap -= 360;
                }

                // rotate the map heading around the center of the compass
                // image
                Matrix rotationMatrix = new Matrix();
                // The pivot is the centre of the drawable's intrinsic size, for example 24,24 for
                // a 48 by 48 image, so the compass turns in place instead of around its corner.
                rotationMatrix.postRotate(headingFromMap,
                        0.5f * compassButton.getDrawable().getIntrinsicWidth(),
                        0.5f * compassButton.getDrawable().getIntrinsicHeight());
                compassButton.setImageMatrix(rotationMatrix);
            }
        }
    }

    public VgMyLayerAndCameraHandler getLayerAndCameraHandler() {
        return mLayerAndCameraHandler;
    }

    /**
     * Returns false without touching the database when VisioMove has not been retrieved, and false
     * when the database rejects the path, secret code or license URL. On success it queues a
     * compass refresh on the UI thread and creates a new building marker view bound to the current
     * application.
     */
    public boolean loadConfiguration(final String path,
            long secretCode,
            String licenseUrl,
            long flags) {

        if (!isVisioMoveValid()) {
            return false;
        }

        // A failure here leaves the engine's last error set; setup() reads it to build its dialog
        // text.
        boolean ret = mVgDatabase.loadConfiguration(path, secretCode, licenseUrl);
        if (!ret) {
            return false;
        }

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateCompassHeading();
            }

        });

        mBuildingMarkerView = new VgMyBuildingMarkerView(
                mActivity, mTextureLoader, mVgApplication);

        return true;
    }

    /**
     * Unloads the configuration, then runs release() and clears whatever delegates and lists
     * remain. mVgDatabase must be non-null on entry, because it is dereferenced before any check.
     */
    public void reinitAppBlocks() {
        mVgDatabase.unloadConfiguration();
        mVgApplication = null;
        mVgEngine = null;
        mVgDatabase = null;
        mMapModule = null;
        m3DModule = null;
        mRoutingModule = null;
        mNavigationModule = null;
        // The engine fields are already null at this point, so release() skips its own
        // unloadConfiguration call and the configuration is unloaded only once.
        this.release();
        mNavigation = null;

        mLayerAndCameraHandler = null;
        mRouteCreator = null;
        // release() may already have dropped these lists
        if (mRouteDisplays != null) {
            mRouteDisplays.clear();
        }
        mAnchoredDisplay = null;
        mNavigationCreator = null;
        mLayerAndCameraListeners.clear();
        mInstructionsDisplays.clear();
        if (mNavigationListeners != null) {
            mNavigationListeners.clear();
        }
    }

    public void setLayerAndCameraHandler(final VgMyLayerAndCameraHandler handler) {
        mLayerAndCameraHandler = handler;
    }

    public void setRouteCreator(final VgMyRouteCreator creator) {
        mRouteCreator = creator;
    }

    /**
     * Appends without checking for duplicates, so adding the same object twice makes it receive
     * every event twice. The other add methods below behave the same way.
     */
    public void addRouteDisplay(final VgMyRouteDisplay display) {
        mRouteDisplays.add(display);
    }

    public void setNavigationCreator(final VgMyNavigationCreator creator) {
        mNavigationCreator = creator;
    }

    public void addLayerAndCameraListener(
            final VgMyLayerAndCameraListener listener) {
        mLayerAndCameraListeners.add(listener);
    }

    public void addInstructionDisplay(final VgMyInstructionDisplay display) {
        mInstructionsDisplays.add(display);
    }

    public void setAnchoredDisplay(final VgMyAnchoredDisplay display) {
        mAnchoredDisplay = display;
    }

    public void addNavigationListener(final VgMyNavigationListener listener) {
        mNavigationListeners.add(listener);
    }

    /**
     * These reflect only what retrieveVisioMoveModules() found. All four report false before
     * setup() has loaded a configuration, and again after release().
     */
    public boolean has3DModule() {
        return m3DModule != null;
    }

    public boolean hasMapModule() {
        return mMapModule != null;
    }

    public boolean hasRoutingModule() {
        return mRoutingModule != null;
    }

    public boolean hasNavigationModule() {
        return mNavigationModule != null;
    }

    /**
     * These three values are read only by setup(), so they must be set before it runs.
     */
    public void setLicenseUrl(String licenseUrl) {
        mLicenseUrl = licenseUrl;
    }

    public void setSecretCode(long secretCode) {
        mSecretCode = secretCode;
    }

    public void setConfigurationFile(String file) {
        mConfigurationFile = file;
    }

    /**
     * Fetches the application, engine and database as a chain. Each link is queried only if the
     * previous one was found, so a missing link leaves the later fields unchanged and
     * isVisioMoveValid() then reports false.
     */
    protected void retrieveVisioMove() {
        if (mSurfaceView != null) {
            mVgApplication = mSurfaceView.getApplication();
        }

        if (mVgApplication != null) {
            mVgEngine = mVgApplication.editEngine();
        }

        if (mVgEngine != null) {
            mVgDatabase = mVgEngine.editDatabase();
        }
    }

    /**
     * Each module is looked up by name and cast to its interface. A module the configuration does
     * not provide leaves its field unchanged.
     */
    protected void retrieveVisioMoveModules() {
        if (isVisioMoveValid()) {
            VgIModuleManager moduleManager =
                    mVgApplication.editModuleManager();
            if (moduleManager != null) {
                VgIModule module =
                        moduleManager.queryModule("Map");
                if (module != null) {
                    mMapModule = libVisioMove.castToIMapModule(module);
                }

                module = moduleManager.queryModule("3D");
                if (module != null) {
                    m3DModule = libVisioMove.castToI3DModule(module);
                }

                module = moduleManager.queryModule("Routing");
                if (module != null) {
                    mRoutingModule =
                            libVisioMove.castToIRoutingModule(module);
                }

                module = moduleManager.queryModule("Navigation");
                if (module != null) {
                    mNavigationModule =
                            libVisioMove.castToINavigationModule(module);
                }
            }
        }
    }

    /**
     * Gate for configuration loading, module lookup and viewpoint computation: all four handles
     * must be held.
     */
    public boolean isVisioMoveValid() {
        return mSurfaceView != null &&
                mVgApplication != null &&
                mVgEngine != null &&
                mVgDatabase != null;
    }

    /**
     * Asks the camera for a viewpoint that frames a single position, passing 20 for each of the
     * four extra arguments. Returns null when VisioMove has not been retrieved.
     */
    protected VgIViewPoint getViewpointFromPosition(VgPosition pos) {
        if (isVisioMoveValid()) {
            VgPositionVector positions = new VgPositionVector();
            positions.add(pos);
            VgICamera camera = mVgEngine.editCamera();
            return camera.getViewpointFromPositions(
                    positions, 20, 20, 20, 20);
        }
        return null;
    }

    /**
     * Starts a route computation only when route points 0 and 7 are both set, and reports whether
     * it did. The route creator does the work, and the result arrives later in VgMyRouteCallback.
     */
    public boolean requestComputeRouteFromStartAndEnd() {
        boolean computeRoute = isRoutePointSet(0) && isRoutePointSet(7);
        if (computeRoute) {
            computeRoute();
        }
        return computeRoute;
    }

    /**
     * Handles the case where point 7 is set but point 0 is not. If the current physical position
     * is known, it asks the user whether to start from there and returns true at once, before the
     * user answers. A yes later sets point 0 on the surface view's queue; setRoutePoint then finds
     * both points set and computes the route.
     */
    public boolean requestComputeRouteFromCurrentPosition() {
        boolean computeRoute = false;
        if (isRoutePointSet(7) && !isRoutePointSet(0)) {
            // the point 0 is not yet defined but is must be
            // computed eventually from the current position
            VgPosition invalidPosition = new VgPosition();
            // A position counts as known only when both its X and Y differ from those of a
            // default-constructed VgPosition. notifyPositionDidChange fills it only after a floor
            // has been reported.
            if (mCurrentPhysicalPosition.getMXOrLongitude() !=
                    invalidPosition.getMXOrLongitude() &&
                    mCurrentPhysicalPosition.getMYOrLatitude() !=
                    invalidPosition.getMYOrLatitude()) {
                computeRoute = true;

                // The dialog is built on the UI thread, while the route point change goes back
                // onto the surface view's queue, where the position updates are also applied.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(mActivity)
                                .setTitle(R.string.routingComputeFromCurrentLocation)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mSurfaceView.queueEvent(new Runnable() {
                                            @Override
                                            public void run() {
                                                setRoutePoint(0, mCurrentPhysicalPosition);
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                });
            }
        }
        return computeRoute;
    }

    /**
     * Listeners are told about the navigation before it is dropped, so they receive the old
     * reference, which may be null when no navigation exists. Removing this controller's listener
     * from the navigation stops further instruction callbacks from it.
     */
    public void clearRouteDisplay() {
        // remove the route display
        for (VgMyRouteDisplay display : mRouteDisplays) {
            display.clear();
        }

        for (VgMyNavigationListener navigationListener :
                mNavigationListeners) {
            navigationListener.notifyNavigationDestroyed(mNavigation);
        }

        // drop the current navigation and route
        if (mNavigation != null) {
            mNavigation.removeListener(mNavigationListener);
            mNavigation = null;
        }
        mRoute = null;
    }

    /**
     * As a display in its own right the controller does nothing and always reports itself hidden.
     * Real work goes to the registered instruction displays and the anchored display delegate.
     */
    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public void clear() {

    }

    /**
     * Adds an altitude of 15 above the target.
     */
    @Override
    public void goToInstruction(int key, boolean changeViewpoint, double pitch) {
        goToInstruction(key, changeViewpoint, pitch, 15);
    }

    /**
     * Ignores the call when no valid navigation exists or the key lies outside 0 to
     * getNumInstructions() - 1. It first pushes the instruction through the navigation listener,
     * which updates and shows the instruction displays. It then moves the camera to the
     * instruction's position, using a heading derived from the neighbouring instructions.
     */
    public void goToInstruction(int key, boolean changeViewpoint, double pitch, double altitudeAbove) {
        if (mNavigation != null && mNavigation.isValid() &&
                key < mNavigation.getNumInstructions() &&
                key >= 0 ) {

            mNavigationListener.notifyNewInstruction(
                    new VgINavigationConstRefPtr(mNavigation.get()), key);

            VgINavigationInstructionConstRefPtr instruction =
                    mNavigation.getInstruction(key);
            VgPosition position = instruction.getPosition();
            // Fallback heading: the camera's current one. It is kept for the last instruction and
            // whenever no valid pair of neighbouring instructions can be formed.
            double heading = mVgApplication.editEngine().editCamera().getHeading();
            VgManeuverType maneuver = instruction.getManeuverType();

            // For floor and modality changes the heading looks back to where the user came from
            // rather than ahead.
            boolean goUpOrDown = (maneuver == VgManeuverType.eVgManeuverTypeGoDown ||
                    maneuver == VgManeuverType.eVgManeuverTypeGoUp ||
                    maneuver == VgManeuverType.eVgManeuverTypeChangeLayer ||
                    maneuver == VgManeuverType.eVgManeuverTypeChangeModality);

            // orient the camera along the vector between two consecutive instructions
            if (mNavigation.getNumInstructions() > key + 1) {
                VgINavigationInstructionConstRefPtr prevInst = null;
                VgINavigationInstructionConstRefPtr nextInst = null;
                /* If the maneuver type is eVgManeuverTypeGoDown, eVgManeuverTypeGoUp,
                   eVgManeuverTypeChangeLayer, eVgManeuverTypeChangeModality or
                   eVgManeuverTypeWaypoint, it is better to orient the camera towards
                   the previous instruction. */
                if (goUpOrDown || maneuver == VgManeuverType.eVgManeuverTypeWaypoint) {
                    if (key > 0) {
                    /* If there is a previous instruction, the camera is oriented towards it. */
                        prevInst = mNavigation.getInstruction(key - 1);
                        nextInst = instruction;
                    }
                } else {
                    /* In other situations(the following instruction is a simple or a final destination),
                       the camera is oriented towards it. */
                    prevInst = instruction;
                    nextInst = mNavigation.getInstruction(key + 1);
                }

                if (prevInst != null && nextInst != null &&
                        prevInst.isValid() && nextInst.isValid()) {
                    VgPosition prePosition = prevInst.getPosition();
                    VgPosition nextPosition = nextInst.getPosition();

                    /* The heading is computed between the reference position and a point at its north. */
                    VgPosition referencePosition = new VgPosition(prePosition);
                    VgPosition northPosition = new VgPosition(prePosition);
                    // Only the Y coordinate is shifted, by 0.1, so the north point keeps the
                    // reference's X and altitude.
                    northPosition.setMYOrLatitude(northPosition.getMYOrLatitude() + 0.1);
                    VgPosition instructionPosition = new VgPosition(nextPosition);
                    heading = mVgApplication.editEngine().getPositionToolbox()
                            .computeHeadingAngle(referencePosition, northPosition, instructionPosition);
                }
            }
            // The target is the instruction's own position on its own layer. The changeLayerOnly
            // argument is the inverse of changeViewpoint.
            gotoLookAtPositionWithHeadingPitchAltitude(position, heading, pitch,
                    altitudeAbove, instruction.getLayer(), !changeViewpoint);
        }
    }
    /**
     * The defaults are: change the viewpoint, a pitch of -70 and, through the four-argument form,
     * an altitude of 15.
     */
    @Override
    public void goToInstruction(int key) {
        goToInstruction(key, true);
    }

    @Override
    public void goToInstruction(int key, boolean changeViewpoint) {
        goToInstruction(key, changeViewpoint, -70.0);
    }

    /**
     * Applies the same heading rule as goToInstruction without moving the camera or notifying
     * anyone, with one difference: a Waypoint maneuver looks ahead here instead of back. Returns
     * NaN for an out-of-range key or a missing or invalid navigation. Returns the current camera
     * heading when no neighbour pair applies.
     */
    public double calculateInstructionHeading(int key) {

        if (mNavigation != null && mNavigation.isValid() &&
                key < mNavigation.getNumInstructions() &&
                key >= 0) {

            VgINavigationInstructionConstRefPtr instruction =
                    mNavigation.getInstruction(key);
            double heading = mVgApplication.editEngine().editCamera().getHeading();
            VgManeuverType maneuver = instruction.getManeuverType();

            boolean goUpOrDown = (maneuver == VgManeuverType.eVgManeuverTypeGoDown ||
                    maneuver == VgManeuverType.eVgManeuverTypeGoUp ||
                    maneuver == VgManeuverType.eVgManeuverTypeChangeLayer ||
                    maneuver == VgManeuverType.eVgManeuverTypeChangeModality);

            // use the vector between two consecutive instructions
            if (mNavigation.getNumInstructions() > key + 1) {
                VgINavigationInstructionConstRefPtr prevInst = null;
                VgINavigationInstructionConstRefPtr nextInst = null;
                /* If the maneuver type is eVgManeuverTypeGoDown, eVgManeuverTypeGoUp,
                   eVgManeuverTypeChangeLayer or eVgManeuverTypeChangeModality,
                   it is better to orient the camera towards
                   the previous instruction. */
                if (goUpOrDown) {
                    if (key > 0) {
                    /* If there is a previous instruction, the camera is oriented towards it. */
                        prevInst = mNavigation.getInstruction(key - 1);
                        nextInst = instruction;
                    }
                } else {
                    /* In other situations(the following instruction is a simple or a final destination),
                       the camera is oriented towards it. */
                    prevInst = instruction;
                    nextInst = mNavigation.getInstruction(key + 1);
                }

                if (prevInst != null && nextInst != null &&
                        prevInst.isValid() && nextInst.isValid()) {
                    VgPosition prePosition = prevInst.getPosition();
                    VgPosition nextPosition = nextInst.getPosition();

                    /* The heading is computed between the reference position and a point at its north. */
                    VgPosition referencePosition = new VgPosition(prePosition);
                    VgPosition northPosition = new VgPosition(prePosition);
                    northPosition.setMYOrLatitude(northPosition.getMYOrLatitude() + 0.1);
                    VgPosition instructionPosition = new VgPosition(nextPosition);
                    heading = mVgApplication.editEngine().getPositionToolbox()
                            .computeHeadingAngle(referencePosition, northPosition, instructionPosition);
                }
            }

            return heading;
        }

        return Double.NaN;
    }

    /**
     * Last known user position, with its altitude set to the middle of the floor, and the last
     * reported floor id. Both are written from the location callbacks; the position is written on
     * the surface view's queue.
     */
    VgPosition                          mCurrentPhysicalPosition = new VgPosition();
    String                              mCurrentPhysicalFloor = "";

    /**
     * Returns true without doing anything when VisioMove cannot be retrieved from the surface
     * view, the same value as a full success. On a configuration failure it shows the engine's
     * error text in a dialog and returns false. Otherwise it looks up the modules, selects dataset
     * 0 and calls the listener hooks, each of which may be null.
     */
    public boolean setup(SetupEventListener listener) {
        retrieveVisioMove();
        if (!isVisioMoveValid()) {
            return true;
        }

        if (!loadConfiguration(mConfigurationFile, mSecretCode, mLicenseUrl, 0L)) {
            VgErrorCode errorCode = mVgEngine.getLastError();
            final String errorMessage =
                    "loadConfiguration failed: " + mVgEngine.getErrorString(errorCode);
            // The dialog is posted to the UI thread, so the failure can be shown whatever thread
            // setup() runs on.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertDialogBuilder = new
                            AlertDialog.Builder(mActivity);
                    alertDialogBuilder.setMessage(
                            errorMessage);
                    alertDialogBuilder.setNeutralButton("Close",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                }
                            });
                    alertDialogBuilder.show();
                }
            });

            return false;
        }

        // Modules can be looked up only after a configuration has loaded, so this lookup sits
        // between the load and the first hook.
        retrieveVisioMoveModules();
        if (listener != null) {
            listener.onAfterLoadConfiguration();
        }

        // Only the first dataset is ever selected. A failure here returns false after
        // onAfterLoadConfiguration has already fired.
        if (!mVgDatabase.selectDataset(0)) {
            return false;
        }

        if (listener != null) {
            listener.onAfterSelectDataset();
        }

        return true;
    }

    /**
     * Each layer and mode event is passed to every registered listener in registration order, with
     * the original handler rather than this controller as the source.
     */
    @Override
    public void layerWillChangeFrom(
            VgMyLayerAndCameraHandler handler, String fromLayerId, String toLayerId) {

        for (VgMyLayerAndCameraListener l : mLayerAndCameraListeners) {
            l.layerWillChangeFrom(handler, fromLayerId, toLayerId);
        }
    }

    @Override
    public void layerChangedTo(
            VgMyLayerAndCameraHandler handler, String fromLayerId, String toLayerId) {

        for (VgMyLayerAndCameraListener l : mLayerAndCameraListeners) {
            l.layerChangedTo(handler, fromLayerId, toLayerId);
        }
    }

    @Override
    public void modeWillChange(VgMyLayerAndCameraHandler handler, VgMyViewMode mode) {

        for (VgMyLayerAndCameraListener l : mLayerAndCameraListeners) {
            l.modeWillChange(handler, mode);
        }
    }

    @Override
    public void modeDidChange(VgMyLayerAndCameraHandler handler, VgMyViewMode mode) {

        for (VgMyLayerAndCameraListener l : mLayerAndCameraListeners) {
            l.modeDidChange(handler, mode);
        }
    }

    /**
     * Detaches the compass button, then hides and clears the displays while their lists and the
     * navigation still exist. It then releases and nulls every block, callback wrapper and engine
     * handle, and finally the surface view, the activity and the broadcast receivers. Afterwards
     * the route display and navigation listener lists are null, so adding to them throws.
     */
    @Override
    public void release() {
        if (mActivity != null) {
            View compassButton =
                    mActivity.findViewById(R.id.CompassButton);
            if (compassButton != null) {
                compassButton.setOnClickListener(null);
            }
        }
        // These calls come first because clearRouteDisplay() and the display loops need the lists
        // and the navigation that are released further down.
        hideAnchoredDisplay();
        hideInstructionDisplays();
        clearRouteDisplay();
        clearInstructionDisplays();
        if (mNavigationListeners != null) {
            mNavigationListeners.clear();
            mNavigationListeners = null;
        }

        if (mCompassDataSource != null) {
            mCompassDataSource.release();
            mCompassDataSource = null;
        }
        if (mBuildingMarkerView != null) {
            mBuildingMarkerView.release();
            mBuildingMarkerView = null;
        }

        if (mRouteCreator != null) {
            mRouteCreator.release();
            mRouteCreator = null;
        }

        if (mRouteDisplays != null) {
            for (VgMyRouteDisplay d : mRouteDisplays) {
                d.release();
            }
            mRouteDisplays.clear();
            mRouteDisplays = null;
        }
        if (mAnchoredDisplay != null) {
            mAnchoredDisplay.release();
            mAnchoredDisplay = null;
        }
        if (mNavigationCreator != null) {
            mNavigationCreator.release();
            mNavigationCreator = null;
        }
        if (mLayerAndCameraHandler != null) {
            mLayerAndCameraHandler.release();
            mLayerAndCameraHandler = null;
        }
        if (mBuildingMarkerView != null) {
            mBuildingMarkerView.release();
            mBuildingMarkerView = null;
        }
        if (mTextureLoader != null) {
            mTextureLoader.release();
            mTextureLoader = null;
        }
        if (mInstructionsDisplays != null) {
            for (VgMyInstructionDisplay d : mInstructionsDisplays) {
                d.release();
            }
            mInstructionsDisplays.clear();
        }
        if (mLayerAndCameraListeners != null) {
            mLayerAndCameraListeners.clear();
        }
        // set(null) on each native reference pointer drops its hold on the wrapped callback before
        // the Java field is cleared.
        mNavigationListener.set(null);
        mNavigationListener = null;
        mNavigationCallback.set(null);
        mNavigationCallback = null;
        mRouteCallback.set(null);
        mRouteCallback = null;
        if (mSelectorView != null) {
            mSelectorView.release();
            mSelectorView = null;
        }
        // The configuration is unloaded only when a database is still held; reinitAppBlocks()
        // nulls it beforehand after unloading it itself.
        if (mVgDatabase != null) {
            mVgDatabase.unloadConfiguration();
        }
        mVgApplication = null;
        mVgEngine = null;
        mVgDatabase = null;
        mMapModule = null;
        m3DModule = null;
        mRoutingModule = null;
        mNavigationModule = null;
        mCurrentPhysicalPosition = null;
        mConfigurationFile = null;
        mLicenseUrl = null;

        // Removing this listener before the surface view is dropped stops the view from calling
        // back into a released controller.
        if (mSurfaceView != null) {
            mSurfaceView.removeSurfaceViewListener(this);
            mSurfaceView = null;
        }

        mActivity = null;

        // The receivers are unregistered through the same manager they were registered with in the
        // constructor.
        if(mLocalBroadcastManager != null) {
            mLocalBroadcastManager.unregisterReceiver(mCompassDataReceiver);
            mLocalBroadcastManager.unregisterReceiver(mCompassSignalReceiver);
            mLocalBroadcastManager.unregisterReceiver(mMapInteractionReceiver);
            mCompassDataReceiver = null;
            mCompassSignalReceiver = null;
            mMapInteractionReceiver = null;
        }
    }

    /**
     * Layer and camera queries go to the delegate handler. With none set they answer null, false
     * or 0.
     */
    @Override
    public VgMyViewMode getViewMode() {
        if (mLayerAndCameraHandler != null) {
            return mLayerAndCameraHandler.getViewMode();
        }

        return null;
    }

    @Override
    public CharSequence getFocusedLayerName() {
        if (mLayerAndCameraHandler != null) {
            return mLayerAndCameraHandler.getFocusedLayerName();
        }

        return null;
    }

    @Override
    public boolean hasBuilding(String buildingId) {
        return mLayerAndCameraHandler != null &&
                mLayerAndCameraHandler.hasBuilding(buildingId);
    }

    /**
     * Camera moves are forwarded unchanged and dropped without notice when no handler is set.
     */
    @Override
    public void goTo(VgMyViewMode viewMode, String buildingId, String layerId,
                     boolean changeLayerOnly) {
        if (mLayerAndCameraHandler != null) {
            mLayerAndCameraHandler.goTo(
                    viewMode, buildingId, layerId, changeLayerOnly);
        }
    }

    @Override
    public void gotoViewpoint(VgIViewPoint viewpoint, String layerId,
                              boolean changeLayerOnly) {
        if (mLayerAndCameraHandler != null) {
            mLayerAndCameraHandler.gotoViewpoint(
                    viewpoint, layerId, changeLayerOnly);
        }
    }

    @Override
    public void gotoLookAtPosition(VgPosition position, String layerId,
                                   boolean changeLayerOnly) {
        if (mLayerAndCameraHandler != null) {
            mLayerAndCameraHandler.gotoLookAtPosition(
                    position, layerId, changeLayerOnly);
        }
    }

    @Override
    public void gotoLookAtPosition(VgPosition position,
            String layerId, double altitude, boolean changeLayerOnly) {
        if (mLayerAndCameraHandler != null) {
            mLayerAndCameraHandler.gotoLookAtPosition(position,
                    layerId, altitude,
                    changeLayerOnly);
        }
    }

    @Override
    public void gotoLookAtPositionWithHeadingPitchAltitude(VgPosition position,
            double heading, double pitch, double altitude,
            String layerId, boolean changeLayerOnly) {
        if (mLayerAndCameraHandler != null) {
            mLayerAndCameraHandler.gotoLookAtPositionWithHeadingPitchAltitude(
                    position, heading, pitch, altitude,
                    layerId, changeLayerOnly);
        }
    }

    @Override
    public void refreshParameters(long width, long height) {
        if (mLayerAndCameraHandler != null) {
            mLayerAndCameraHandler.refreshParameters(width, height);
        }
    }

    @Override
    public long getWidth() {
        if (mLayerAndCameraHandler != null) {
            return mLayerAndCameraHandler.getWidth();
        }

        return 0;
    }

    @Override
    public long getHeight() {
        if (mLayerAndCameraHandler != null) {
            return mLayerAndCameraHandler.getHeight();
        }

        return 0;
    }

    /**
     * The creator must accept the point first. A route is then computed if both ends are set;
     * otherwise the current-position path may offer to fill point 0. Returns true when either path
     * started, or offered, a computation.
     */
    @Override
    public boolean setRoutePoint(int which, String poiId) {
        boolean computeRoute = false;
        if (mRouteCreator != null &&
                mRouteCreator.setRoutePoint(which, poiId)) {
            computeRoute =
                    requestComputeRouteFromStartAndEnd();

            if (!computeRoute) {
                computeRoute = requestComputeRouteFromCurrentPosition();
            }
        }

        return computeRoute;
    }

    @Override
    public boolean setRoutePoint(int which, VgPosition position) {
        boolean computeRoute = false;
        if (mRouteCreator != null &&
                mRouteCreator.setRoutePoint(which, position)) {
            computeRoute = requestComputeRouteFromStartAndEnd();
            if (!computeRoute) {
                computeRoute = requestComputeRouteFromCurrentPosition();
            }
        }

        return computeRoute;
    }

    /**
     * Route calls are forwarded to the creator. Without one, queries return false, null or the
     * eClassic style, and commands do nothing.
     */
    @Override
    public void resetRoutePoint(int which) {
        if (mRouteCreator != null) {
            mRouteCreator.resetRoutePoint(which);
        }
    }

    @Override
    public boolean isRoutePointSet(int which) {
        if (mRouteCreator != null) {
            return mRouteCreator.isRoutePointSet(which);
        }
        return false;
    }

    @Override
    public void computeRoute() {
        if (mRouteCreator != null) {
            mRouteCreator.computeRoute();
        }
    }

    @Override
    public VgIRouteRequestParameters editRoutingRequestParameters() {
        if (mRouteCreator != null) {
            return mRouteCreator.editRoutingRequestParameters();
        }
        return null;
    }

    @Override
    public void resetRoutingRequestParameters() {
        if (mRouteCreator != null) {
            mRouteCreator.resetRoutingRequestParameters();
        }
    }

    @Override
    public void setAvoidStairs(boolean avoidStairs) {
        if (mRouteCreator != null) {
            mRouteCreator.setAvoidStairs(avoidStairs);
        }
    }

    @Override
    public void setRouteStyle(VgMyRouteStyler.RouteStyle style, boolean animate) {
        if (mRouteCreator != null) {
            mRouteCreator.setRouteStyle(style, animate);
        }
    }

    @Override
    public VgMyRouteStyler.RouteStyle getRouteStyle() {
        if (mRouteCreator != null) {
            return mRouteCreator.getRouteStyle();
        }
        return VgMyRouteStyler.RouteStyle.eClassic;
    }

    @Override
    public void setRouteWidth(float width) {
        if (mRouteCreator != null) {
            mRouteCreator.setRouteWidth(width);
        }
    }

    @Override
    public void setRouteMarkerHeight(float height) {
        if (mRouteCreator != null) {
            mRouteCreator.setRouteMarkerHeight(height);
        }
    }

    /**
     * Called from the route callback. The result comes back through mNavigationCallback, which the
     * request parameters carry.
     */
    public void createNavigation(VgINavigationRequestParameters parameters) {
        if (mNavigationCreator != null) {
            mNavigationCreator.createNavigation(parameters);
        }
    }

    /**
     * Both anchor setters, and showing or hiding, are forwarded to the anchored display delegate
     * when one is set.
     */
    @Override
    public void setAnchorPosition(String anchorId, VgPosition position) {
        if (mAnchoredDisplay != null) {
            mAnchoredDisplay.setAnchorPosition(anchorId, position);
        }
    }

    @Override
    public void setAnchorPosition(VgPosition position, String POI){
        if (mAnchoredDisplay != null) {
            mAnchoredDisplay.setAnchorPosition(position, POI);
        }
    }

    public void showAnchoredDisplay() {
        if (mAnchoredDisplay != null) {
            mAnchoredDisplay.show();
        }
    }

    public void hideAnchoredDisplay() {
        if (mAnchoredDisplay != null) {
            mAnchoredDisplay.hide();
        }
    }

    /**
     * Accepts POI callbacks but keeps none of them.
     */
    @Override
    public void setPoiCallback(String poiId, VgIGeometryCallback callback) {

    }

    /**
     * Fans the instruction out to every registered instruction display. Showing them is a separate
     * step, done by the navigation listener.
     */
    @Override
    public void updateWithInstruction(VgINavigationConstRefPtr instruction,
            long instructionIndex) {
        for (VgMyInstructionDisplay d : mInstructionsDisplays) {
            d.updateWithInstruction(instruction, instructionIndex);
        }
    }

    /**
     * Only displays whose visibility differs are toggled, so show() and hide() are never repeated
     * on a display already in that state.
     */
    public void showInstructionDisplays() {
        for (VgMyInstructionDisplay d : mInstructionsDisplays) {
            if (!d.isVisible()) {
                d.show();
            }
        }
    }

    public void hideInstructionDisplays() {
        for (VgMyInstructionDisplay d : mInstructionsDisplays) {
            if (d.isVisible()) {
                d.hide();
            }
        }
    }

    public void clearInstructionDisplays() {
        for (VgMyInstructionDisplay d : mInstructionsDisplays) {
            d.clear();
        }
    }

    /**
     * Of the location notifications, only position and floor changes affect this controller.
     */
    @Override
    public void notifyLocationProviderEnabled(String provider) {

    }

    @Override
    public void notifyLocationProviderDisabled(String provider) {

    }

    @Override
    public void notifyStatusDidChange(String provider, int status) {

    }

    @Override
    public void notifyHeadingDidChange(String source, double heading) {

    }

    @Override
    public void notifyContextDidChange(String source, int context) {

    }

    /**
     * Runs on the surface view's queue because it reads the map module and updates the navigation.
     * Updates are ignored until a floor has been reported. The altitude is then the middle of that
     * floor's height range, for example 4.5 for a range of 3 to 6, or 0 when the map module has no
     * range for the floor.
     */
    @Override
    public void notifyPositionDidChange(String source, final VgPosition position) {
        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {

                if (!mCurrentPhysicalFloor.contentEquals("")) {

                    float[] min = new float[1]; float[] max = new float[1];
                    double altitude = 0.0;
                    if (mMapModule.getHeightRangeForLayer(mCurrentPhysicalFloor, min, max))
                        altitude= 0.5f * (min[0] + max[0]); // compute the middle of the floor

                    VgPosition newPosition = new VgPosition(position);
                    newPosition.setMZOrAltitude( altitude );
                    mCurrentPhysicalPosition = new VgPosition(newPosition);

                    // if we have navigation position listener ready to read callbacks, update it
                    if (mNavigation != null) {
                        // Only an existing navigation receives the position. Without one, the
                        // position is just stored for a later route start from the current
                        // position.
                        mNavigation.updateCurrentPosition(newPosition, 0.0);
                    }
                }
            }
        });

    }

    @Override
    public void notifyAccuracyDidChange(String source, double accuracy) {

    }

    @Override
    public void notifyFloorDidChange(String source, String floor) {
        // Copied into a new String. An empty floor id turns position updates off again.
        mCurrentPhysicalFloor =  new String(floor);
    }

    /**
     * Surface size changes and surface destruction need no action here.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        
    }
    
    @Override
    public void onSurfaceDestroyed() {

    }

    // compass signal receiver
    private BroadcastReceiver mCompassSignalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Switches the compass button image according to the enabled extra, treating a missing
            // extra as disabled. Does nothing when the button is absent.
            ImageButton compassButton =  (ImageButton)mActivity.findViewById(R.id.CompassButton);
            if(compassButton != null) {
                if(intent.getBooleanExtra("enabled", false)) {
                    compassButton.setImageResource(R.drawable.compass_mode_enabled);
                } else {
                    compassButton.setImageResource(R.drawable.compass_mode_disabled);
                }
            }
        }
    };

    // compass data receiver
    private BroadcastReceiver mCompassDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {

            // Camera work is queued to the surface view. The euler extra is read inside the queued
            // task, and its element 0 becomes the new heading.
            mSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {

                    float[] euler = intent.getFloatArrayExtra("euler");
                    float heading = euler[0];
                    float roll = euler[1];
                    VgIEngine engine = mSurfaceView.getApplication().editEngine();

                    VgICamera camera = engine.editCamera();
                    VgPosition cameraPosition = new VgPosition(camera.getPosition());
                    double cameraHeading = camera.getHeading();
                    double pitch = camera.getPitch();
                    double height = cameraPosition.getMZOrAltitude();

                    // The camera turns about the point it looks at. deltaDistance is the length of
                    // the view ray down to altitude zero; for example, a height of 100 at pitch
                    // -30 gives 100 / 0.5 = 200. Moving 200 forward along the current heading and
                    // pitch reaches that point. Moving 200 back along the compass heading at the
                    // same pitch gives the new camera position.
                    double tilt = (float) pitch;
                    double deltaDistance = height / Math.abs(Math.sin(tilt * Math.PI / 180.0f));
                    VgPositionToolbox positionToolbox = engine.getPositionToolbox();
                    VgPosition cameraTargetPosition  = positionToolbox.offsetPosition(cameraPosition, cameraHeading, pitch,
                            deltaDistance);
                    cameraTargetPosition = positionToolbox.offsetPosition(cameraTargetPosition, heading, tilt,
                            -deltaDistance);

                    // The new viewpoint combines the shifted position, the compass heading and the
                    // unchanged pitch.
                    VgIViewPoint viewPoint = new VgIViewPoint();
                    viewPoint.setMPosition(cameraTargetPosition);
                    viewPoint.setMHeading((double) heading);
                    viewPoint.setMPitch(tilt);
                    camera.setViewpoint(viewPoint);
                }
            });
            // The button rotation is refreshed at once on the receiver's thread rather than inside
            // the queued task.
            updateCompassHeading();
        }
    };

    // map interaction receiver
    private BroadcastReceiver mMapInteractionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any map interaction brings the compass image back in line with the camera heading.
            updateCompassHeading();
        }
    };

    /**
     * Engine-side listener attached to each new navigation. A new instruction updates every
     * instruction display and then shows the hidden ones. Position updates are ignored.
     */
    class VgMyBasicNavigationListener extends VgINavigationListener
    {
        public VgMyBasicNavigationListener()
        {
        }

        @Override
        public void notifyNewInstruction(
                VgINavigationConstRefPtr navigation, long instructionIdx)
        {
            updateWithInstruction(navigation, instructionIdx);
            showInstructionDisplays();
        }

        @Override
        public void notifyPositionUpdated(
                VgINavigationConstRefPtr navigation,
                VgPosition filteredPosition, double deviation)
        {

        }
    }

    /**
     * Receives route results from the engine. On success it shows the route through each display
     * and requests a navigation for it. On error it shows a toast. Other statuses are ignored.
     */
    class VgMyRouteCallback extends VgIRouteCallback {

        public VgMyRouteCallback() {
        }

        @Override
        public void notifyRouteComputed(VgRouteRequestStatus routeRequestStatus, VgIRouteRefPtr route) {
            // The route is stored before the activity check, so mRoute is updated even while the
            // activity is finishing.
            mRoute = route;

            if ((mActivity == null) || mActivity.isFinishing()) {
                return;
            }

            // Statuses are compared by their underlying native values.
            if(routeRequestStatus.swigValue() == VgRouteRequestStatus.eSuccess.swigValue()) {

                // invalidateOptionsMenu exists from Honeycomb on. The runnable checks mActivity
                // again because release() may null it before the UI thread runs the task.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // refresh the options menu
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (mActivity ==  null) {
                                return;
                            }
                            mActivity.invalidateOptionsMenu();
                        }
                    });
                }

                // pass the objects to the route display
                for (VgMyRouteDisplay routeDisplay : mRouteDisplays) {
                    // Only displays that managed to build objects for the route are shown.
                    if (routeDisplay.createRouteObjects(
                            new VgIRouteConstRefPtr(mRoute.get()))) {
                        routeDisplay.show();
                    }
                }

                // The request carries flags 0, the navigation callback that will receive the
                // result and the route just computed.
                final VgINavigationRequestParameters navRequestParams =
                        new VgINavigationRequestParameters(0L,
                                mNavigationCallback, mRoute);

                final VgNavigationModalityParametersMap shuttleParam =
                        new VgNavigationModalityParametersMap();
                shuttleParam.set(VgModalityParameterType.eStraightAngleThreshold, 180.0);
                shuttleParam.set(VgModalityParameterType.eDistanceFromCouloirThreshold, 1000.0);
                navRequestParams.getMModalityParameters().set("shuttle", shuttleParam);

                // do not merge floor change instructions
                navRequestParams.setMMergeFloorChangeInstructions(false);

                // The algorithm comes from the app config, defaulting to 2. The value 1 selects
                // Auto, 2 Original and 3 Intersection. Any other value, for example 0 or 5, falls
                // back to Original.
                int algorithm = CoreKit.config().getInt("VG_CONFIG_ROUTE_ALGORITHM_TYPE", 2);

                if( algorithm == 1 ) {
                    navRequestParams.setMAlgorithm(VgNavigationAlgorithm.eNavigationAlgorithmAuto);
                }
                else if( algorithm == 2 ) {
                    navRequestParams.setMAlgorithm(VgNavigationAlgorithm.eNavigationAlgorithmOriginal);
                }
                else if( algorithm == 3 ) {
                    navRequestParams.setMAlgorithm(VgNavigationAlgorithm.eNavigationAlgorithmIntersection);
                }
                else {
                    navRequestParams.setMAlgorithm(VgNavigationAlgorithm.eNavigationAlgorithmOriginal);
                }

                final VgNavigationModalityParametersMap pedestrianParam =
                        new VgNavigationModalityParametersMap();

                // With the default true, pedestrian routes use thresholds of 10 and 1.5 and treat
                // the first node as an intersection. False uses 18 and 1.0 and leaves the
                // first-node setting as it was.
                boolean ignoreShortTurns = CoreKit.config().getBoolean(
                        "VG_CONFIG_ROUTE_IGNORE_SHORT_TURNS", true);

                if(ignoreShortTurns) {
                    pedestrianParam.set(VgModalityParameterType.eStraightAngleThreshold, 10.0);
                    pedestrianParam.set(VgModalityParameterType.eDistanceFromCouloirThreshold, 1.5);
                    navRequestParams.setMFirstNodeAsIntersection(true);
                }
                else{
                    pedestrianParam.set(VgModalityParameterType.eStraightAngleThreshold, 18.0);
                    pedestrianParam.set(VgModalityParameterType.eDistanceFromCouloirThreshold, 1.0);
                }

                navRequestParams.getMModalityParameters().set("pedestrian", pedestrianParam);

                // The navigation request goes through the navigation creator; without one, the
                // route stays displayed but no navigation follows.
                createNavigation(navRequestParams);

            } else if(routeRequestStatus.swigValue() == VgRouteRequestStatus.eError.swigValue()) {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mActivity.getBaseContext(), mActivity.getResources().getString(R.string.messageErrorRouting), Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }

    }

    /**
     * On success it wraps the navigation in a new reference pointer, attaches the controller's
     * listener and announces it to every navigation listener. On error it shows a toast. Other
     * statuses change nothing, and the method returns true in every case.
     */
    class VgMyNavigationCallback extends VgINavigationCallback
    {
        public VgMyNavigationCallback()
        {
        }

        @Override
        public boolean notifyNavigationComputed(
                VgNavigationRequestStatus navigationRequestStatus,
                VgINavigationRefPtr navigation)
        {
            if(navigationRequestStatus.swigValue() == VgNavigationRequestStatus.eSuccess.swigValue()) {
                mNavigation = new VgINavigationRefPtr(navigation);
                mNavigation.addListener(mNavigationListener);

                // Listeners receive the same reference pointer that clearRouteDisplay() later
                // passes to notifyNavigationDestroyed.
                for (VgMyNavigationListener listener :
                        mNavigationListeners) {
                    listener.notifyNavigationCreated(mNavigation);
                }
            } else if(navigationRequestStatus.swigValue() ==  VgNavigationRequestStatus.eError.swigValue()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(
                                mActivity.getBaseContext(),
                                mActivity.getResources().getString(R.string.messageErrorNavigation),
                                Toast.LENGTH_SHORT)
                                    .show();
                    };
                });
            }

            return true;
        }
    }
}
