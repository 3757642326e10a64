package com.evmetia.lib.visioglobe;

import com.visioglobe.libVisioMove.VgPointRefPtr;

import java.util.LinkedList;

/**
 * Keeps the geometry (points) created on the map so that it can be removed together.
 */
public class VgMyGeometryManager {
    private VgMySurfaceView mSurfaceView;
    private final LinkedList<VgPointRefPtr> mPoints = new LinkedList<VgPointRefPtr>();

    public VgMyGeometryManager(VgMySurfaceView surfaceView) {
        mSurfaceView = surfaceView;
    }

    public void addPoint(VgPointRefPtr point) {
        mPoints.add(point);
    }

    public void removeAll() {
        for (VgPointRefPtr point : mPoints) {
            point.setLayer(null);
        }
        mPoints.clear();
    }

    public void release() {
        removeAll();
        mSurfaceView = null;
    }
}
