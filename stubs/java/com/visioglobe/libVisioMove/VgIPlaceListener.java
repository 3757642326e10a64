// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgIPlaceListener {
    public void notifyMapDatabaseLoaded(VgIApplication application) {
    }

    public void notifyPlaceSelected(VgIApplication application, String placeId, VgPosition position) {
    }
}
