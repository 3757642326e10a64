// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgIRoutingNodeRefPtr {
    final VgPosition mPosition;
    final String mLayerName;
    final String mModality;

    VgIRoutingNodeRefPtr(VgPosition position, String layerName, String modality) {
        mPosition = position;
        mLayerName = layerName;
        mModality = modality;
    }

    public boolean isValid() {
        return mPosition != null && mLayerName != null;
    }

    public String getLayerName() {
        return mLayerName;
    }

    public VgPosition getPosition() {
        return mPosition == null ? null : new VgPosition(mPosition);
    }
}
