// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgIModuleManager {
    private final VgIEngine mEngine;
    private final VgIMapModule mMapModule;
    private final VgI3DModule m3DModule = new VgI3DModule();
    private final VgIRoutingModule mRoutingModule;
    private final VgINavigationModule mNavigationModule = new VgINavigationModule();

    VgIModuleManager(VgIApplication application, VgIEngine engine) {
        mEngine = engine;
        mMapModule = new VgIMapModule(application, engine);
        mRoutingModule = new VgIRoutingModule(engine);
    }

    /** The modules exist while a configuration is loaded. */
    public VgIModule queryModule(String name) {
        if (!mEngine.editDatabase().isLoaded()) {
            return null;
        }
        if ("Map".equals(name)) {
            return mMapModule;
        } else if ("3D".equals(name)) {
            return m3DModule;
        } else if ("Routing".equals(name)) {
            return mRoutingModule;
        } else if ("Navigation".equals(name)) {
            return mNavigationModule;
        }
        return null;
    }
}
