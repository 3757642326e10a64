/*
 * Holds the arrow images and a two-level map from floor key to landmark id to landmark, both
 * loaded by Gson. Lookups either target one floor or scan all floors. The direction and node
 * lookups need the floor key to exist and then search the origin nodes of one landmark.
 */
package com.evmetia.medinav3.ui.config.landmark;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class UiConfigLandmark {

    @Expose
    private UiArrowImage arrowImages;

    /**
     * The outer key is the floor and the inner key is the landmark id. LinkedHashMap keeps the
     * JSON order, and getLandmarkById depends on that order.
     */
    @Expose
    @SerializedName("perFloor")
    private LinkedHashMap<String, LinkedHashMap<String, UiLandmark>> landmarksPerFloor;

    public UiConfigLandmark(UiArrowImage arrowImages, LinkedHashMap<String, LinkedHashMap<String, UiLandmark>> landmarksPerFloor) {
        this.arrowImages = arrowImages;
        this.landmarksPerFloor = landmarksPerFloor;
    }

    public UiArrowImage getArrowImages() {
        return arrowImages;
    }

    /**
     * Returns null for a floor that is not in the map.
     */
    public LinkedHashMap<String, UiLandmark> getLandmarksByFloor(String floor) {
        return landmarksPerFloor.get(floor);
    }


    /**
     * Walks the floors in insertion order and returns the landmark from the first floor whose map
     * holds the id. If two floors share an id, the earlier floor wins. Returns null when no floor
     * has it.
     */
    public UiLandmark getLandmarkById(String id) {
        for (Map.Entry<String, LinkedHashMap<String, UiLandmark>> floorLandmarks : landmarksPerFloor.entrySet()) {
            LinkedHashMap<String, UiLandmark> landmarks = floorLandmarks.getValue();
            if (landmarks.containsKey(id)) {
                return landmarks.get(id);
            }
        }
        return null;
    }


    /**
     * Searches only the top-level origins, not sub-origins, and returns the directions of the
     * first origin whose id matches.
     */
    public List<UiDirection> getOriginDirectionsList(String floor, String landmark, String originId) {
        // An unknown floor throws NullPointerException here, while an unknown landmark on a known
        // floor falls through to return null.
        UiLandmark uiLandmark = Objects.requireNonNull(landmarksPerFloor.get(floor)).get(landmark);

        if (uiLandmark != null && uiLandmark.getOrigins() != null) {
            for (UiNode originLandmark : uiLandmark.getOrigins()) {
                // Every origin must have a non-null id, or equals throws here.
                if (originLandmark.getId().equals(originId)) {
                    return originLandmark.getDirections();
                }
            }
        }
        return null;
    }

    // Searches the origins and their sub-origins; the last match found wins
    public UiNode getNodeById(String floor, String landmark, String nodeId) {
        // Scans just one level of sub-origins. For example, if origin A has a child also named A,
        // the child is checked after its parent, so the child is returned.
        UiLandmark uiLandmark = Objects.requireNonNull(landmarksPerFloor.get(floor)).get(landmark);
        UiNode uiNode = null;

        if (uiLandmark != null && uiLandmark.getOrigins() != null) {
            for (UiNode originLandmark : uiLandmark.getOrigins()) {
                if (originLandmark.getId().equals(nodeId)) {
                    uiNode = originLandmark;
                }
                if (originLandmark.getSubOrigins() != null) {
                    for (UiNode subOrigins : originLandmark.getSubOrigins()) {
                        if (subOrigins.getId().equals(nodeId)) {
                            uiNode = subOrigins;
                        }
                    }
                }
            }
        }
        return uiNode;
    }
}
