// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

import java.util.HashMap;

public class VgNavigationModalityParametersMap extends HashMap<VgModalityParameterType, Double> {
    public void set(VgModalityParameterType type, double value) {
        put(type, value);
    }
}
