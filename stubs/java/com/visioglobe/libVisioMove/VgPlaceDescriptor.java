// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgPlaceDescriptor {
    private String mLayerName = "";
    private VgIViewPoint mViewpoint = new VgIViewPoint();

    public String getMLayerName() {
        return mLayerName;
    }

    public void setMLayerName(String layerName) {
        mLayerName = layerName;
    }

    public VgIViewPoint getMViewpoint() {
        return mViewpoint;
    }

    public void setMViewpoint(VgIViewPoint viewpoint) {
        mViewpoint = viewpoint;
    }
}
