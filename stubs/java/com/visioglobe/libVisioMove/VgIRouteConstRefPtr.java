// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgIRouteConstRefPtr {
    private final VgIRoute mRoute;

    public VgIRouteConstRefPtr(VgIRoute route) {
        mRoute = route;
    }

    public VgIRoute get() {
        return mRoute;
    }

    public boolean isValid() {
        return mRoute != null;
    }
}
