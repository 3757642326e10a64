// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class libVisioMove {
    private libVisioMove() {
    }

    public static VgIMapModule castToIMapModule(VgIModule module) {
        return module instanceof VgIMapModule ? (VgIMapModule) module : null;
    }

    public static VgI3DModule castToI3DModule(VgIModule module) {
        return module instanceof VgI3DModule ? (VgI3DModule) module : null;
    }

    public static VgIRoutingModule castToIRoutingModule(VgIModule module) {
        return module instanceof VgIRoutingModule ? (VgIRoutingModule) module : null;
    }

    public static VgINavigationModule castToINavigationModule(VgIModule module) {
        return module instanceof VgINavigationModule ? (VgINavigationModule) module : null;
    }
}
