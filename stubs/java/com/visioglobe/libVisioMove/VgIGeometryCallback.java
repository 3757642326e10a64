// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgIGeometryCallback {
    public void handleGeometryEvent(VgIGeometryEvent event) {
    }
}
