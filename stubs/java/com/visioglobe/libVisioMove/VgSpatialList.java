// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

import java.util.ArrayList;

public class VgSpatialList extends ArrayList<VgSpatial> {
}
