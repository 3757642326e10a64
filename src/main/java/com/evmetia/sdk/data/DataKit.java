/*
 * Keeps one process-wide SDK reference set by init and looks up map metadata through it; lookups
 * find nothing until init runs, and a later init call replaces the earlier reference.
 */
package com.evmetia.sdk.data;

import android.util.Log;

import com.evmetia.sdk.core.interfaces.IEvmetiaSdk;
import com.evmetia.sdk.core.model.MapInfo;

/**
 * Static holder for the SDK instance handed to init(). Until init runs, getEvmetiaSdk() returns
 * null.
 */
public class DataKit {

    public static final String TAG = DataKit.class.getSimpleName();

    private static IEvmetiaSdk evmetiaSdk;


    private DataKit() {
    }

    public static IEvmetiaSdk getEvmetiaSdk() {
        return evmetiaSdk;
    }

    public static void init(IEvmetiaSdk sdk) {
        Log.d(TAG, "com.evmetia.sdk.data.DataKit.init()");
        DataKit.evmetiaSdk = sdk;
    }

    public static void shutdown() {
    }

    /**
     * Scans getMapList in order and returns the first entry whose id equals mapId; returns null
     * both before init and when no map matches.
     */
    public static MapInfo getMapInfoForId(int mapId) {
        if (getEvmetiaSdk() != null) {
            //Find MapInfo
            for (MapInfo map : getEvmetiaSdk().getMapList()) {
                if (map.getMapId() == mapId) {
                    return map;
                }
            }
        }
        return null;
    }

}
