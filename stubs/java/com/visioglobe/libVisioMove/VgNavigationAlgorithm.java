// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public enum VgNavigationAlgorithm {
    eNavigationAlgorithmAuto(0),
    eNavigationAlgorithmOriginal(1),
    eNavigationAlgorithmIntersection(2);

    private final int mValue;

    VgNavigationAlgorithm(int value) {
        mValue = value;
    }

    public int swigValue() {
        return mValue;
    }
}
