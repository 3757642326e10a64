/*
 * Builds map database paths that depend on the COMBINED_DATABASE_ENABLED config flag: one shared
 * location when it is true, a folder per map id otherwise.
 */
package com.evmetia.sdk.core.utils;

import com.evmetia.sdk.core.CoreKit;

import java.io.File;

public class MapUtil {


    /**
     * Return the Database Path (SQLite style)
     */
    public static String getDatabasePath(int mapId) {
        // With the flag off, map 7 gives "7" plus the separator; with it on, an empty prefix.
        return (CoreKit.config().getBoolean("COMBINED_DATABASE_ENABLED", false)) ? new String("") : String.valueOf(mapId) + File.separator;
    }
    /**
     * Return the Database Asset path
     */
    public static String getDatabaseAssetPath(int mapId){
        return (CoreKit.config().getBoolean("COMBINED_DATABASE_ENABLED", false)) ? "cxtsdk/maps" :
                "cxtsdk/maps" + File.separator + getDatabasePath(mapId);
    }
}
