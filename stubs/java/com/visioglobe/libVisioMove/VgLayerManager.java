// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgLayerManager {
    private final VgLayerVector mLayers = new VgLayerVector();

    public VgLayerVector editLayers() {
        return mLayers;
    }

    public VgLayerVector getLayers() {
        return mLayers;
    }

    public VgLayer editLayer(String name) {
        for (VgLayerRefPtr layer : mLayers) {
            if (layer.getName().equals(name)) {
                return layer.get();
            }
        }
        return null;
    }
}
