// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VgIMapModule extends VgIModule {
    private final VgIApplication mApplication;
    private final VgIEngine mEngine;
    private final Map<String, String> mNames = new HashMap<String, String>();
    private final Map<String, VgPlaceIconDescriptor> mIcons = new HashMap<String, VgPlaceIconDescriptor>();
    private final List<VgIPlaceListenerRefPtr> mListeners = new ArrayList<VgIPlaceListenerRefPtr>();

    VgIMapModule(VgIApplication application, VgIEngine engine) {
        super("Map");
        mApplication = application;
        mEngine = engine;
    }

    public void queryAllPlaceIDs(VgStringVector result) {
        result.clear();
        for (VgIDatabase.Place place : mEngine.editDatabase().getPlaces()) {
            result.add(place.mId);
        }
    }

    public boolean queryPlaceDescriptor(String placeId, VgPlaceDescriptor result) {
        VgIDatabase.Place place = mEngine.editDatabase().getPlace(placeId);
        if (place == null) {
            return false;
        }
        result.setMLayerName(place.mLayer);
        VgIViewPoint viewPoint = new VgIViewPoint();
        viewPoint.setMPosition(place.mPosition);
        result.setMViewpoint(viewPoint);
        return true;
    }

    public boolean getPlaceName(String placeId, String[] result) {
        VgIDatabase.Place place = mEngine.editDatabase().getPlace(placeId);
        String name = mNames.containsKey(placeId) ? mNames.get(placeId) : (place != null ? place.mName : "");
        result[0] = name;
        return place != null;
    }

    public void setPlaceName(String placeId, String name) {
        mNames.put(placeId, name);
    }

    public void setPlaceIcon(String placeId, VgPlaceIconDescriptor icon) {
        mIcons.put(placeId, icon);
    }

    public boolean getHeightRangeForLayer(String layerName, float[] min, float[] max) {
        float[] height = mEngine.editDatabase().getLayerHeight(layerName);
        if (height == null) {
            return false;
        }
        min[0] = height[0];
        max[0] = height[1];
        return true;
    }

    public void addListener(VgIPlaceListenerRefPtr listener) {
        mListeners.add(listener);
        if (listener.isValid()) {
            listener.get().notifyMapDatabaseLoaded(mApplication);
        }
    }

    public void removeListener(VgIPlaceListenerRefPtr listener) {
        mListeners.remove(listener);
    }
}
