// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public enum VgErrorCode {
    eVgNoError(0),
    eVgInvalidOperation(1),
    eVgFileNotFound(2),
    eVgInvalidLicense(3);

    private final int mValue;

    VgErrorCode(int value) {
        mValue = value;
    }

    public int swigValue() {
        return mValue;
    }
}
