package com.evmetia.lib.visioglobe.Interfaces;

/**
 * Notified when the layer and camera handler changes the focused layer or the view mode.
 */
public interface VgMyLayerAndCameraListener {
    void layerWillChangeFrom(VgMyLayerAndCameraHandler handler, String fromLayerId, String toLayerId);

    void layerChangedTo(VgMyLayerAndCameraHandler handler, String fromLayerId, String toLayerId);

    void modeWillChange(VgMyLayerAndCameraHandler handler, VgMyLayerAndCameraHandler.VgMyViewMode mode);

    void modeDidChange(VgMyLayerAndCameraHandler handler, VgMyLayerAndCameraHandler.VgMyViewMode mode);
}
