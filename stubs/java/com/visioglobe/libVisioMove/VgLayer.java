// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgLayer {
    private final String mName;
    private boolean mVisible = true;
    private final List<VgPoint> mPoints = new ArrayList<VgPoint>();

    public VgLayer(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    List<VgPoint> getPoints() {
        return mPoints;
    }
}
