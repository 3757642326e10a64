package com.evmetia.lib.visioglobe.Interfaces;

import com.visioglobe.libVisioMove.VgIGeometryCallback;

/**
 * Configures the places (POIs) of the map.
 */
public interface VgMyPoiConfigurationSetter {
    void setPoiCallback(String poiId, VgIGeometryCallback callback);
}
