package com.brivitra.patientengagement.core.webservice;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The User-Agent the library sends: application, its version and the device.
 */
public final class UserAgentProvider {

    private static final UserAgentProvider sInstance = new UserAgentProvider();

    private String mApplicationName = "MyChart";
    private String mVersion = "";

    private UserAgentProvider() {
    }

    public static UserAgentProvider getInstance() {
        return sInstance;
    }

    /**
     * Reads the application's name and version; called when the library starts.
     */
    public void initialize(Context context) {
        mApplicationName = context.getPackageName();
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            mVersion = versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            mVersion = "";
        }
    }

    /**
     * @return The application's version, e.g. 4.06.0.
     */
    public String getEpicVersion() {
        return mVersion;
    }

    public String getUserAgentString() {
        return mApplicationName + "/" + mVersion + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
