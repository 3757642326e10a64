package com.evmetia.lib.visioglobe.Interfaces;

import com.visioglobe.libVisioMove.VgIViewPoint;
import com.visioglobe.libVisioMove.VgPosition;

/**
 * Decides which layers are shown and where the camera looks.
 */
public interface VgMyLayerAndCameraHandler {

    enum VgMyViewMode {
        eVgViewModeGlobal,
        eVgViewModeBuilding,
        eVgViewModeFloor
    }

    void release();

    VgMyViewMode getViewMode();

    CharSequence getFocusedLayerName();

    boolean hasBuilding(String buildingId);

    void goTo(VgMyViewMode viewMode, String buildingId, String layerId, boolean changeLayerOnly);

    void gotoViewpoint(VgIViewPoint viewpoint, String layerId, boolean changeLayerOnly);

    void gotoLookAtPosition(VgPosition position, String layerId, boolean changeLayerOnly);

    void gotoLookAtPosition(VgPosition position, String layerId, double altitude, boolean changeLayerOnly);

    void gotoLookAtPositionWithHeadingPitchAltitude(VgPosition position, double heading, double pitch,
                                                    double altitude, String layerId, boolean changeLayerOnly);

    void refreshParameters(long width, long height);

    long getWidth();

    long getHeight();
}
