// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgLayerRefPtr {
    private final VgLayer mLayer;

    public VgLayerRefPtr(VgLayer layer) {
        mLayer = layer;
    }

    public static VgLayerRefPtr getNull() {
        return new VgLayerRefPtr(null);
    }

    public VgLayer get() {
        return mLayer;
    }

    public boolean isValid() {
        return mLayer != null;
    }

    public String getName() {
        return mLayer != null ? mLayer.getName() : "";
    }

    public void setVisible(boolean visible) {
        if (mLayer != null) {
            mLayer.setVisible(visible);
        }
    }
}
