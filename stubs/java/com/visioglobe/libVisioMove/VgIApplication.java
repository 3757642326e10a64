// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgIApplication {
    private final VgIEngine mEngine = new VgIEngine();
    private final VgIModuleManager mModuleManager = new VgIModuleManager(this, mEngine);

    public VgIEngine editEngine() {
        return mEngine;
    }

    public VgIModuleManager editModuleManager() {
        return mModuleManager;
    }
}
