// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgPointRefPtr {
    private final VgPoint mPoint;

    VgPointRefPtr(VgPoint point) {
        mPoint = point;
    }

    public static VgPointRefPtr getNull() {
        return new VgPointRefPtr(null);
    }

    public VgPoint get() {
        return mPoint;
    }

    public boolean isValid() {
        return mPoint != null;
    }

    public VgPosition getPosition() {
        return mPoint.getPosition();
    }

    public void setPosition(VgPosition position) {
        mPoint.setPosition(position);
    }

    public void setVisible(boolean visible) {
        mPoint.setVisible(visible);
    }

    public void setLayer(VgLayerRefPtr layer) {
        mPoint.setLayer(layer == null ? null : layer.get());
    }

    public void addListener(VgIGeometryCallbackRefPtr listener) {
        mPoint.mListeners.add(listener);
    }

    public void removeListener(VgIGeometryCallbackRefPtr listener) {
        mPoint.mListeners.remove(listener);
    }

    public void setAnimation(String name, VgAnimationRefPtr animation) {
        if (animation == null) {
            mPoint.mAnimations.remove(name);
        } else {
            animation.setTarget(mPoint);
            mPoint.mAnimations.put(name, animation);
        }
    }

    public VgAnimationConstRefPtr getAnimation(String name) {
        return new VgAnimationConstRefPtr(mPoint.mAnimations.get(name));
    }
}
