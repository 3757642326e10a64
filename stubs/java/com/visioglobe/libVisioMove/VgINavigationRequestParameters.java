// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgINavigationRequestParameters {
    final VgINavigationCallbackRefPtr mCallback;
    final VgIRouteRefPtr mRoute;
    private final VgModalityParametersMap mModalityParameters = new VgModalityParametersMap();
    boolean mMergeFloorChangeInstructions = true;
    boolean mFirstNodeAsIntersection;
    VgNavigationAlgorithm mAlgorithm = VgNavigationAlgorithm.eNavigationAlgorithmAuto;

    public VgINavigationRequestParameters(long flags, VgINavigationCallbackRefPtr callback, VgIRouteRefPtr route) {
        mCallback = callback;
        mRoute = route;
    }

    public VgModalityParametersMap getMModalityParameters() {
        return mModalityParameters;
    }

    public void setMMergeFloorChangeInstructions(boolean merge) {
        mMergeFloorChangeInstructions = merge;
    }

    public void setMFirstNodeAsIntersection(boolean firstNodeAsIntersection) {
        mFirstNodeAsIntersection = firstNodeAsIntersection;
    }

    public void setMAlgorithm(VgNavigationAlgorithm algorithm) {
        mAlgorithm = algorithm;
    }
}
