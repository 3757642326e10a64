// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgIModule {
    private final String mName;

    VgIModule(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
