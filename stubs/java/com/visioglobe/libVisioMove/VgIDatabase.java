// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VgIDatabase {
    private final VgIEngine mEngine;
    private final List<Place> mPlaces = new ArrayList<Place>();
    private final Map<String, float[]> mLayerHeights = new HashMap<String, float[]>();
    private boolean mLoaded = false;

    /** A place of the loaded map: id, name, layer, position and, for floor connectors, the modality. */
    static class Place {
        String mId;
        String mName;
        String mLayer;
        VgPosition mPosition;
        String mModality;
    }

    VgIDatabase(VgIEngine engine) {
        mEngine = engine;
    }

    /**
     * Reads the map configuration: &lt;layer name=".." min=".." max=".."/&gt; and
     * &lt;place id=".." name=".." layer=".." lon=".." lat=".." modality=".."/&gt; elements.
     */
    public boolean loadConfiguration(String path, long secretCode, String licenseUrl) {
        unloadConfiguration();
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            mEngine.setLastError(VgErrorCode.eVgFileNotFound);
            return false;
        }
        String text;
        try {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            mEngine.setLastError(VgErrorCode.eVgFileNotFound);
            return false;
        }
        VgLayerVector layers = mEngine.editLayerManager().getLayers();
        Matcher m = Pattern.compile("<layer\\s([^>]*)/?>").matcher(text);
        while (m.find()) {
            String name = attr(m.group(1), "name");
            layers.add(new VgLayerRefPtr(new VgLayer(name)));
            mLayerHeights.put(name, new float[]{Float.parseFloat(attr(m.group(1), "min", "0")),
                    Float.parseFloat(attr(m.group(1), "max", "0"))});
        }
        m = Pattern.compile("<place\\s([^>]*)/?>").matcher(text);
        while (m.find()) {
            Place place = new Place();
            place.mId = attr(m.group(1), "id");
            place.mName = attr(m.group(1), "name", "");
            place.mLayer = attr(m.group(1), "layer");
            place.mModality = attr(m.group(1), "modality");
            float[] height = mLayerHeights.get(place.mLayer);
            place.mPosition = new VgPosition(Double.parseDouble(attr(m.group(1), "lon", "0")),
                    Double.parseDouble(attr(m.group(1), "lat", "0")), height == null ? 0 : 0.5 * (height[0] + height[1]),
                    mEngine.getPositionToolbox().getGeoReferencedSRS());
            mPlaces.add(place);
        }
        mLoaded = !layers.isEmpty();
        mEngine.setLastError(mLoaded ? VgErrorCode.eVgNoError : VgErrorCode.eVgInvalidOperation);
        return mLoaded;
    }

    private static String attr(String attributes, String name) {
        return attr(attributes, name, null);
    }

    private static String attr(String attributes, String name, String def) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(attributes);
        return m.find() ? m.group(1) : def;
    }

    public boolean selectDataset(int index) {
        return mLoaded && index == 0;
    }

    public void unloadConfiguration() {
        mLoaded = false;
        mPlaces.clear();
        mLayerHeights.clear();
        mEngine.editLayerManager().getLayers().clear();
    }

    boolean isLoaded() {
        return mLoaded;
    }

    List<Place> getPlaces() {
        return mPlaces;
    }

    Place getPlace(String id) {
        for (Place place : mPlaces) {
            if (place.mId.equals(id)) {
                return place;
            }
        }
        return null;
    }

    float[] getLayerHeight(String layer) {
        return mLayerHeights.get(layer);
    }
}
