package com.evmetia.sdk.map.manager.impl;

import android.util.Log;

import com.evmetia.lib.visioglobe.Blocks.VgMyNavigationHelper;
import com.evmetia.lib.visioglobe.Blocks.VgMyStackedLayerAndCameraHandler;
import com.evmetia.lib.visioglobe.Interfaces.VgMyLayerAndCameraHandler;
import com.evmetia.lib.visioglobe.Interfaces.VgMyLayerAndCameraListener;
import com.evmetia.lib.visioglobe.Utils.VgMyVenueLayout;
import com.evmetia.lib.visioglobe.VgMySurfaceView;
import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.model.Building;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.utils.GeoHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.map.manager.IndoorMapManager;
import com.visioglobe.libVisioMove.VgIApplication;
import com.visioglobe.libVisioMove.VgICamera;
import com.visioglobe.libVisioMove.VgLayerRefPtr;
import com.visioglobe.libVisioMove.VgLayerVector;
import com.visioglobe.libVisioMove.VgPosition;
import com.visioglobe.libVisioMove.VgPositionToolbox;
import java.util.List;

public class IndoorMapManagerVisioglobe extends IndoorMapManager implements VgMySurfaceView.VgMySurfaceViewListener,
        VgMyLayerAndCameraListener, VgMyNavigationHelper.NearbyPlaceProvider {

    /**
     * Read inside the queued runnables and by the view-mode getters. It must be set before any of
     * them runs, because no method here checks it for null.
     */
    private VgMyStackedLayerAndCameraHandler mLayerAndCameraHandler = null;
    /**
     * Read by getUserLocationDistanceFromCamera. Until it is set, that method returns NaN.
     */
    private LocationCoordinate lastUserLocation = null;
    /**
     * -1 means unknown, and the distance stays NaN while it holds that value.
     */
    private int lastUserLocationLayerIndex = -1;

    @Override
    public double getUserLocationDistanceFromCamera() {
        // NaN, never an exception, is the answer whenever the distance cannot be computed. The two
        // checks here are made before any surface view work is queued.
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
                // A one-element array lets the runnable hand its value back to this method. Every
                // early return inside run sets NaN so that getEventResult is never unboxed from
                // null.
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
                        // The user's layer index and the focused layer index must match, or the
                        // distance is NaN. Comparing positions on different floors would give a
                        // flat distance that ignores the floor change. When no layer is focused,
                        // Integer.MIN_VALUE is used so the check always fails, even when
                        // lastUserLocationLayerIndex is -1.
                        if (cameraLayerIndex != lastUserLocationLayerIndex) {
                            Log.e(Config.TAG, "getUserLocationDistanceFromCamera.run: cameraLayerIndex != lastUserLocationLayerIndex");
                            resultStore[0] = Double.NaN;
                            return;
                        }
                        double userLatitude, userLongitude;
                        if (lastUserLocation.isUsingGeoCoordinates()) {
                            // Geo coordinates are built in the geo-referenced SRS and converted
                            // into scene coordinates. This way both points passed to calcDistanceM
                            // are in the same frame as the camera position.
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
                            // Non-geo locations are already in scene units, so their X and Y are
                            // used directly as longitude and latitude.
                            userLongitude = lastUserLocation.getX();
                            userLatitude = lastUserLocation.getY();
                        }
                        double cameraLongitude = cameraPosition.getMXOrLongitude();
                        double cameraLatitude = cameraPosition.getMYOrLatitude();
                        // Arguments are in latitude, longitude order for both points, unlike the
                        // X/Y order used by VgPosition.
                        double distance = GeoHelper.calcDistanceM(userLatitude, userLongitude, cameraLatitude, cameraLongitude);
                        resultStore[0] = distance;
                    }
                }, resultStore);
                // doubleValue unboxes the stored result, so every path in run above must write
                // resultStore[0].
                return eventQuery.getEventResult().doubleValue();
            }
        }
    }

    @Override
    public double getCameraHeading() {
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
                    // Any path that leaves resultStore[0] unset would make doubleValue below unbox
                    // null.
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
                    // As in getCameraHeading, the value must always be stored before run returns.
                    resultStore[0] = (Double) camera.getPitch();
                }
            }, resultStore);
            return eventQuery.getEventResult().doubleValue();
        }
    }

    @Override
    public int getCameraLayer() {
        // -1 means no surface view. The handler call itself runs on the calling thread, not inside
        // a queued event.
        if (getSurfaceView() == null) return -1;

        return (int) mLayerAndCameraHandler.getCurrentLayerIndex();
    }

    @Override
    public LocationCoordinate getCameraPosition() {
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
                    // The camera was checked above, but a null position from getPosition is not
                    // guarded here.
                    VgPosition position = camera.getPosition();
                    LocationCoordinate cameraPosition = new LocationCoordinate();
                    cameraPosition.setLatitude(position.getMYOrLatitude());
                    cameraPosition.setLongitude(position.getMXOrLongitude());
                    cameraPosition.setAltitude(position.getMZOrAltitude());
                    // The camera position is in scene coordinates, not geo coordinates, so the
                    // flag is cleared. Latitude and longitude here hold the scene Y and X.
                    cameraPosition.setUsingGeoCoordinates(false);
                    resultStore[0] = cameraPosition;
                }
            }, resultStore);
            return eventQuery.getEventResult();
        }
    }

    @Override
    public boolean updateLayerIndex(LocationCoordinate lastUserLocation) {
        // A layer can only be resolved from a location with both position and altitude. Otherwise
        // the coordinate is left untouched and false is returned.
        if (lastUserLocation == null || !lastUserLocation.hasLocation() || !lastUserLocation.hasAltitude()) {
            return false;
        }
        // The layer index is written onto the caller's object, so the caller sees it after return.
        // The return value repeats whether one was found.
        lastUserLocation.setLayerIndex(getLayerIndexFromPosition(lastUserLocation));
        return lastUserLocation.hasLayerIndex();
    }

    @Override
    public void showGlobalView(final boolean isAnimated) {
        queueSurfaceViewEvent(new Runnable() {
            @Override
            public void run() {
                VgLayerVector layers = getSurfaceViewLayersGL();
                // With one layer or none there is nothing to switch between, so the request is
                // dropped silently.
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
                // Same single-layer guard as showGlobalView.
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
        queueSurfaceViewEvent(new Runnable() {
            @Override
            public void run() {
                VgLayerVector layers = getSurfaceViewLayersGL();
                // Same single-layer guard as showGlobalView.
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
        // The detailed view is the floor view.
        showFloorView(isAnimated);
    }

    @Override
    public void showFloorView(final boolean isAnimated) {
        // Unlike the show*View methods, which only queue their work, this one goes through
        // SurfaceViewEventQuery.runEvent.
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
                // The current focused layer is kept, so only the view mode changes.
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
        SurfaceViewEventQuery<Void> eventQuery = new SurfaceViewEventQuery<>(new Runnable() {
            @Override
            public void run() {
                // An index with no layer name does nothing: no goTo call and no log.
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
                    // The layer name from the index becomes the focus, so the floor shown follows
                    // the index, not the previous focus.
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
                // Unlike the index overload, the name is passed on unchecked, and null is allowed
                // here.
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
        // -1 is kept as the answer when no layer vector is available, so callers can tell that
        // apart from zero layers.
        final Integer[] resultStore = {-1};
        SurfaceViewEventQuery<Integer> eventQuery = new SurfaceViewEventQuery<>(new Runnable() {
            @Override
            public void run() {
                VgLayerVector layers = getSurfaceViewLayersGL();
                if (layers != null) {
                    // The long from size is narrowed to int. Layer counts are expected to fit.
                    resultStore[0] = (int) layers.size();
                }
            }
        }, resultStore);
        return eventQuery.getEventResult();
    }

    /**
     * The GL suffix marks methods called from inside queued runnables on the surface view thread.
     * This one walks the layers in order and returns the first exact name match, or -1. Null
     * layers and null names are skipped, and a null layerName never matches.
     */
    private int getLayerIndexFromLayerNameGL(String layerName) {
        VgLayerVector layers = getSurfaceViewLayersGL();
        if (layers == null) return -1;

        long layerCount = layers.size();
        // The loop compares an int index against a long count.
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
        // Starts at -1 so a run that never stores still yields "not found".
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
        // A null location returns -1 at once, without queuing anything.
        if (location == null) return -1;
        final Integer[] resultStore = {-1};
        SurfaceViewEventQuery<Integer> eventQuery = new SurfaceViewEventQuery<>(new Runnable() {
            @Override
            public void run() {
                final VgPosition position;
                if (location.isUsingGeoCoordinates()) {
                    // Geo input uses the default VgPosition constructor, with longitude first.
                    // Scene input needs the scene SRS explicitly, which in turn needs the
                    // application.
                    position = new VgPosition(location.getLongitude(), location.getLatitude(), location.getAltitude());
                } else {
                    VgIApplication app = getSurfaceViewApplicationGL();
                    // Without an application, resultStore keeps -1.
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
        // The handler is only consulted once a surface view exists.
        if (getSurfaceView() == null) return null;
        VgMyVenueLayout.VgMyBuilding activeBuilding = mLayerAndCameraHandler.getActiveBuilding();
        if (activeBuilding == null) return null;
        // Buildings come from the data layer on every call and are matched by map id against the
        // renderer's active building id. The first match wins, and buildings with no map id are
        // skipped.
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
        queueSurfaceViewEvent(new Runnable() {
            @Override
            public void run() {
                // A null layer name lets goTo choose the floor for this building.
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
        // Visibility is only stored in the shared config under VG_LAYER_VISIBLE. Nothing on the
        // surface view changes here, so readers of that key must apply it.
        CoreKit.config().put("VG_LAYER_VISIBLE", Boolean.valueOf(isVisible));
    }
}
