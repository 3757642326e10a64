// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgI3DModule extends VgIModule {
    VgI3DModule() {
        super("3D");
    }
}
