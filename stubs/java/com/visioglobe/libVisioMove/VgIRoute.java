// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgIRoute {
    final List<VgIRoutingNodeRefPtr> mNodes = new ArrayList<VgIRoutingNodeRefPtr>();
    final List<Integer> mDestinationIndexes = new ArrayList<Integer>();

    /** Length in meters. */
    public double getLength() {
        double length = 0;
        for (int i = 1; i < mNodes.size(); i++) {
            length += VgPositionToolbox.distance(mNodes.get(i - 1).mPosition, mNodes.get(i).mPosition);
        }
        return length;
    }
}
