// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgIRoutingModule extends VgIModule {
    private final VgIRoutingSolver mSolver;

    VgIRoutingModule(VgIEngine engine) {
        super("Routing");
        mSolver = new VgIRoutingSolver(engine);
    }

    public VgIRoutingSolver getRoutingSolver() {
        return mSolver;
    }
}
