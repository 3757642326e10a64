package com.evmetia.lib.visioglobe;

import android.content.Context;
import android.util.Log;

import com.evmetia.sdk.core.Config;

public class LibMain {

    public static final int VG_STACK_MODE_CENTER = 1;
    public static final int VG_STACK_MODE_CUSTOM = 2;
    public static final int VG_ROUTE_DURATION_MODE_DISTANCE = 1;
    public static final int VG_ROUTE_DURATION_MODE_TIME = 2;
    static {
        // The static block runs once when the class is first used, so any use of LibMain loads the
        // native library; a missing library throws UnsatisfiedLinkError.
        Log.d(Config.TAG, "System.loadLibrary(\"VisioMove\")");
        System.loadLibrary("VisioMove");
    }

    /**
     * Only logs; the native library is already loaded by class initialization before this body
     * runs.
     */
    public static void init(Context context) {
        Log.d(Config.TAG, "com.evmetia.lib.visioglobe.LibMain.init()");
    }
}
