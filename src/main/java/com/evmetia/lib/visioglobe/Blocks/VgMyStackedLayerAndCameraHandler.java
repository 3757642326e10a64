package com.evmetia.lib.visioglobe.Blocks;

import com.evmetia.lib.visioglobe.Interfaces.VgMyLayerAndCameraHandler;
import com.evmetia.lib.visioglobe.Interfaces.VgMyLayerAndCameraListener;
import com.evmetia.lib.visioglobe.Utils.VgMyVenueLayout;
import com.evmetia.lib.visioglobe.VgMySurfaceView;
import com.visioglobe.libVisioMove.VgIViewPoint;
import com.visioglobe.libVisioMove.VgLayerVector;
import com.visioglobe.libVisioMove.VgPosition;

import java.util.EnumMap;
import java.util.Map;

/**
 * Shows the layers of the map as a stack: one focused layer is shown, and the camera looks at
 * it. Tells its listener before and after the focused layer or the view mode changes.
 */
public class VgMyStackedLayerAndCameraHandler implements VgMyLayerAndCameraHandler {

    public enum VgMyConfigurableParam {
        eLayerMaxSize,
        eLayerDistance,
        eStackViewHeading,
        eLayerDistanceFromCurrent
    }

    private static final double DEFAULT_ALTITUDE = 150.0;
    private static final double DEFAULT_PITCH = -70.0;

    private VgMySurfaceView mSurfaceView;
    private VgMyLayerAndCameraListener mListener;
    private long mWidth;
    private long mHeight;
    private VgMyVenueLayout mVenueLayout;
    private VgMyVenueLayout.VgMyBuilding mActiveBuilding;
    private String mFocusedLayerName;
    private VgMyViewMode mViewMode = VgMyViewMode.eVgViewModeFloor;
    private final Map<VgMyConfigurableParam, Double> mParams = new EnumMap<VgMyConfigurableParam, Double>(VgMyConfigurableParam.class);

    public VgMyStackedLayerAndCameraHandler(VgMySurfaceView surfaceView, VgMyLayerAndCameraListener listener,
                                            long width, long height) {
        mSurfaceView = surfaceView;
        mListener = listener;
        mWidth = width;
        mHeight = height;
        VgLayerVector layers = getLayers();
        mVenueLayout = new VgMyVenueLayout(layers);
        if (layers != null && layers.size() > 0) {
            mFocusedLayerName = layers.get(0).getName();
            mActiveBuilding = mVenueLayout.getBuildingForLayer(mFocusedLayerName);
        }
        refreshView(false, false);
    }

    private VgLayerVector getLayers() {
        if (mSurfaceView == null || mSurfaceView.getApplication() == null) {
            return null;
        }
        return mSurfaceView.getApplication().editEngine().editLayerManager().editLayers();
    }

    public void setParam(VgMyConfigurableParam param, double value) {
        mParams.put(param, value);
    }

    public double getParam(VgMyConfigurableParam param) {
        Double value = mParams.get(param);
        return value != null ? value : 0.0;
    }

    public VgMyVenueLayout.VgMyBuilding getActiveBuilding() {
        return mActiveBuilding;
    }

    public long getCurrentLayerIndex() {
        VgLayerVector layers = getLayers();
        if (layers != null) {
            for (int i = 0; i < layers.size(); i++) {
                if (layers.get(i).getName().equals(mFocusedLayerName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public boolean isViewpointAnimationPlaying() {
        return false;
    }

    /**
     * Shows the focused layer (all layers in the global view) and hides the others.
     */
    public void refreshView(boolean animated, boolean changeLayerOnly) {
        VgLayerVector layers = getLayers();
        if (layers == null) {
            return;
        }
        for (int i = 0; i < layers.size(); i++) {
            layers.get(i).setVisible(mViewMode == VgMyViewMode.eVgViewModeGlobal
                    || layers.get(i).getName().equals(mFocusedLayerName));
        }
    }

    @Override
    public void release() {
        mSurfaceView = null;
        mListener = null;
        mActiveBuilding = null;
    }

    @Override
    public VgMyViewMode getViewMode() {
        return mViewMode;
    }

    @Override
    public String getFocusedLayerName() {
        return mFocusedLayerName;
    }

    @Override
    public boolean hasBuilding(String buildingId) {
        return buildingId != null && mVenueLayout.getBuilding(buildingId) != null;
    }

    @Override
    public void goTo(VgMyViewMode viewMode, String buildingId, String layerId, boolean changeLayerOnly) {
        if (viewMode != mViewMode) {
            if (mListener != null) {
                mListener.modeWillChange(this, viewMode);
            }
            mViewMode = viewMode;
            if (mListener != null) {
                mListener.modeDidChange(this, viewMode);
            }
        }
        if (buildingId != null && mVenueLayout.getBuilding(buildingId) != null) {
            mActiveBuilding = mVenueLayout.getBuilding(buildingId);
            if (layerId == null && !mActiveBuilding.mLayers.isEmpty()
                    && !mActiveBuilding.mLayers.contains(mFocusedLayerName)) {
                layerId = mActiveBuilding.mLayers.get(0);
            }
        }
        if (layerId != null) {
            focusLayer(layerId);
        }
        refreshView(!changeLayerOnly, changeLayerOnly);
    }

    private void focusLayer(String layerId) {
        if (layerId.equals(mFocusedLayerName)) {
            return;
        }
        String from = mFocusedLayerName;
        if (mListener != null) {
            mListener.layerWillChangeFrom(this, from, layerId);
        }
        mFocusedLayerName = layerId;
        VgMyVenueLayout.VgMyBuilding building = mVenueLayout.getBuildingForLayer(layerId);
        if (building != null) {
            mActiveBuilding = building;
        }
        if (mListener != null) {
            mListener.layerChangedTo(this, from, layerId);
        }
    }

    @Override
    public void gotoViewpoint(VgIViewPoint viewpoint, String layerId, boolean changeLayerOnly) {
        if (layerId != null) {
            goTo(VgMyViewMode.eVgViewModeFloor, null, layerId, changeLayerOnly);
        }
        if (!changeLayerOnly && mSurfaceView != null && viewpoint != null) {
            mSurfaceView.getApplication().editEngine().editCamera().setViewpoint(viewpoint);
        }
    }

    @Override
    public void gotoLookAtPosition(VgPosition position, String layerId, boolean changeLayerOnly) {
        gotoLookAtPosition(position, layerId, DEFAULT_ALTITUDE, changeLayerOnly);
    }

    @Override
    public void gotoLookAtPosition(VgPosition position, String layerId, double altitude, boolean changeLayerOnly) {
        double heading = 0.0;
        if (mSurfaceView != null) {
            heading = mSurfaceView.getApplication().editEngine().editCamera().getHeading();
        }
        gotoLookAtPositionWithHeadingPitchAltitude(position, heading, DEFAULT_PITCH, altitude, layerId, changeLayerOnly);
    }

    @Override
    public void gotoLookAtPositionWithHeadingPitchAltitude(VgPosition position, double heading, double pitch,
                                                           double altitude, String layerId, boolean changeLayerOnly) {
        VgIViewPoint viewPoint = new VgIViewPoint();
        VgPosition target = new VgPosition(position);
        target.setMZOrAltitude(target.getMZOrAltitude() + altitude);
        viewPoint.setMPosition(target);
        viewPoint.setMHeading(heading);
        viewPoint.setMPitch(pitch);
        gotoViewpoint(viewPoint, layerId, changeLayerOnly);
    }

    @Override
    public void refreshParameters(long width, long height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public long getWidth() {
        return mWidth;
    }

    @Override
    public long getHeight() {
        return mHeight;
    }
}
