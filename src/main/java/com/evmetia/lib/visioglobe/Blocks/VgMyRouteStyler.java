package com.evmetia.lib.visioglobe.Blocks;

/**
 * Styles of the drawn route.
 */
public class VgMyRouteStyler {

    public enum RouteStyle {
        eClassic,
        eAnimated
    }

    private VgMyRouteStyler() {
    }
}
