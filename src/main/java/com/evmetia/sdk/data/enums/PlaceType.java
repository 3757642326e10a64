/*
 * Converts numeric place type codes 1 through 5 to constants through a table built from values();
 * ids are final, so no setter rewrites the table.
 */
package com.evmetia.sdk.data.enums;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public enum PlaceType {
    NetworkLocation(1),
    Building(2),
    Hotspot(3),
    POI(4),
    Parking(5);

    public static final Map<Integer, PlaceType> mapTypes = new HashMap<Integer, PlaceType>() {{
        for (PlaceType event : PlaceType.values()) {
            put(event.getId(), event);
        }
    }};
    private final int mId;

    PlaceType(int id) {
        this.mId = id;
    }

    public int getId() {
        return mId;
    }

    /**
     * Codes outside 1 to 5 are logged and give null, so callers must check the result.
     */
    public static PlaceType fromInt(int value) {
        PlaceType type = mapTypes.get(value);
        if (type == null) {
            Log.e("PlaceType", "Can not instantiate for ID = " + value);
        }
        return type;
    }
}
