package com.evmetia.lib.visioglobe.Interfaces;

import com.evmetia.lib.visioglobe.Blocks.VgMyRouteStyler;
import com.visioglobe.libVisioMove.VgIRouteRequestParameters;
import com.visioglobe.libVisioMove.VgPosition;

/**
 * Collects the route points (0 = start, 7 = end, others = waypoints) and computes the route.
 */
public interface VgMyRouteCreator {
    void release();

    boolean setRoutePoint(int which, String poiId);

    boolean setRoutePoint(int which, VgPosition position);

    void resetRoutePoint(int which);

    boolean isRoutePointSet(int which);

    void computeRoute();

    VgIRouteRequestParameters editRoutingRequestParameters();

    void resetRoutingRequestParameters();

    void setAvoidStairs(boolean avoidStairs);

    void setRouteStyle(VgMyRouteStyler.RouteStyle style, boolean animate);

    VgMyRouteStyler.RouteStyle getRouteStyle();

    void setRouteWidth(float width);

    void setRouteMarkerHeight(float height);
}
