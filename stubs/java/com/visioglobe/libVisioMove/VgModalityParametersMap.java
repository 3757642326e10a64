// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

import java.util.HashMap;

public class VgModalityParametersMap extends HashMap<String, VgNavigationModalityParametersMap> {
    public void set(String modality, VgNavigationModalityParametersMap parameters) {
        put(modality, parameters);
    }
}
