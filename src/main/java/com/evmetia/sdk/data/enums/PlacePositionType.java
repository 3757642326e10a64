/*
 * Converts the numeric position codes 1 and 2 to the Inside and Outside constants through a lookup
 * table filled from values() at class load.
 */
package com.evmetia.sdk.data.enums;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public enum PlacePositionType {
    Inside(1),
    Outside(2);

    public static final Map<Integer, PlacePositionType> mapTypes = new HashMap<Integer, PlacePositionType>() {{
        for (PlacePositionType event : PlacePositionType.values()) {
            put(event.getId(), event);
        }
    }};
    private final int mId;

    PlacePositionType(int id) {
        this.mId = id;
    }

    public int getId() {
        return mId;
    }

    /**
     * Any other code is logged and returns null; fromInt(0) is one example.
     */
    public static PlacePositionType fromInt(int value) {
        PlacePositionType type = mapTypes.get(value);
        if (type == null) {
            Log.e("PlacePositionType", "Can not instantiate for ID = " + value);
        }
        return type;
    }
}
