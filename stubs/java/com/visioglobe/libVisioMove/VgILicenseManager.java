// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgILicenseManager {
    VgILicenseManager() {
    }

    public String getVersion() {
        return staticGetVersion();
    }

    public String getRevision() {
        return "0";
    }

    public static String staticGetVersion() {
        return "stand-in";
    }
}
