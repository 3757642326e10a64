// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VgPoint {
    private VgPosition mPosition;
    private boolean mDrawOnTop;
    private boolean mVisible = true;
    private VgLayer mLayer;
    final List<VgIGeometryCallbackRefPtr> mListeners = new ArrayList<VgIGeometryCallbackRefPtr>();
    final Map<String, VgAnimationRefPtr> mAnimations = new HashMap<String, VgAnimationRefPtr>();

    VgPoint(VgPointDescriptor descriptor) {
        mPosition = new VgPosition(descriptor.mPosition);
        mDrawOnTop = descriptor.mDrawOnTop;
    }

    public VgPosition getPosition() {
        return new VgPosition(mPosition);
    }

    void setPosition(VgPosition position) {
        mPosition = new VgPosition(position);
    }

    public void setDrawOnTop(boolean drawOnTop) {
        mDrawOnTop = drawOnTop;
    }

    public boolean isVisible() {
        return mVisible;
    }

    void setVisible(boolean visible) {
        mVisible = visible;
    }

    void setLayer(VgLayer layer) {
        if (mLayer != null) {
            mLayer.getPoints().remove(this);
        }
        mLayer = layer;
        if (layer != null) {
            layer.getPoints().add(this);
        }
    }

    /** A tap on the point: its listeners get a geometry event. */
    public void select() {
        for (VgIGeometryCallbackRefPtr listener : new ArrayList<VgIGeometryCallbackRefPtr>(mListeners)) {
            if (listener.get() != null) {
                listener.get().handleGeometryEvent(new VgIGeometryEvent(this));
            }
        }
    }
}
