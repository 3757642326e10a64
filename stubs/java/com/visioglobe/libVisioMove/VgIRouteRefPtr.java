// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgIRouteRefPtr {
    private final VgIRoute mRoute;

    public VgIRouteRefPtr(VgIRoute route) {
        mRoute = route;
    }

    public VgIRoute get() {
        return mRoute;
    }

    public boolean isValid() {
        return mRoute != null;
    }

    public double getLength() {
        return mRoute.getLength();
    }
}
