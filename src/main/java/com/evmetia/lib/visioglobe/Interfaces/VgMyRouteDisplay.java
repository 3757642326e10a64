package com.evmetia.lib.visioglobe.Interfaces;

import com.visioglobe.libVisioMove.VgIRouteConstRefPtr;

/**
 * Draws a computed route.
 */
public interface VgMyRouteDisplay {
    boolean createRouteObjects(VgIRouteConstRefPtr route);

    void show();

    void clear();

    void release();
}
