package com.evmetia.lib.visioglobe.Utils;

import com.visioglobe.libVisioMove.VgLayerVector;

import java.util.ArrayList;
import java.util.List;

/**
 * Buildings of the venue and their layers (floors), in the order of the map's layers.
 * A layer named "&lt;building&gt;-&lt;floor&gt;" belongs to building "&lt;building&gt;"; other layers belong to the
 * venue itself (building id "").
 */
public class VgMyVenueLayout {

    public static class VgMyBuilding {
        public String mId;
        public String mDefaultFloorId;
        public String mGroundFloorId;
        public List<String> mLayers = new ArrayList<String>();

        public VgMyBuilding(String id) {
            mId = id;
        }
    }

    private final List<VgMyBuilding> mBuildings = new ArrayList<VgMyBuilding>();

    public VgMyVenueLayout(VgLayerVector layers) {
        if (layers == null) {
            return;
        }
        for (int i = 0; i < layers.size(); i++) {
            String layerName = layers.get(i).getName();
            int dash = layerName.indexOf('-');
            String buildingId = dash > 0 ? layerName.substring(0, dash) : "";
            VgMyBuilding building = getBuilding(buildingId);
            if (building == null) {
                building = new VgMyBuilding(buildingId);
                mBuildings.add(building);
            }
            building.mLayers.add(layerName);
            if (building.mDefaultFloorId == null) {
                building.mDefaultFloorId = layerName;
                building.mGroundFloorId = layerName;
            }
        }
    }

    public List<VgMyBuilding> getBuildings() {
        return mBuildings;
    }

    public VgMyBuilding getBuilding(String buildingId) {
        for (VgMyBuilding building : mBuildings) {
            if (building.mId.equals(buildingId)) {
                return building;
            }
        }
        return null;
    }

    public VgMyBuilding getBuildingForLayer(String layerName) {
        for (VgMyBuilding building : mBuildings) {
            if (building.mLayers.contains(layerName)) {
                return building;
            }
        }
        return null;
    }
}
