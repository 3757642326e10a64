package com.evmetia.sdk.core.interfaces;

import android.content.Context;

import com.evmetia.sdk.core.enums.Environment;
import com.evmetia.sdk.core.model.MapInfo;

import java.util.List;
import java.util.Locale;

/**
 * Evmetia SDK interface
 */
public interface IEvmetiaSdk {
    /**
     * Return the Api Key
     *
     * @return API Key
     */
    String getSdkApiKey();

    /**
     * Return the environment we should use
     *
     * @return Environment
     */
    Environment getEnvironment();

    /**
     * Set a new environment
     *
     * @param env to pick
     */
    void setEnvironment(Environment env);

    /**
     * Get Android Context object
     *
     * @return Context
     */
    Context getContext();

    /**
     * Return preferable language
     *
     * @return Locale object
     */
    Locale getLocale();

    /**
     * Get a list of bundled MapInfo objects
     *
     * @return list of MapInfo
     */
    List<MapInfo> getMapList();

    /**
     * Retrieve a list of bundled maps for a specific provider
     *
     * @param mapProvider Provider identifier to return a map for
     * @return list of maps for the provider
     */
    List<MapInfo> getMapListForProvider(String mapProvider);

    /**
     * Get Bundled map info
     *
     * @param id of the map
     * @return Map information
     */
    MapInfo getBundledMapInfo(int id);

    /**
     * Get the id of the bundled map that is preferred for use
     *
     * @return Map id
     */
    int getDefaultMapId();
}
