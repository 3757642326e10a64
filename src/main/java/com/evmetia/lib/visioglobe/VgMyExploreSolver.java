package com.evmetia.lib.visioglobe;

import android.app.Activity;

/**
 * Explore mode helper of the map activity; holds the activity until released.
 */
public class VgMyExploreSolver {
    private Activity mActivity;

    public VgMyExploreSolver(Activity activity) {
        mActivity = activity;
    }

    public void release() {
        mActivity = null;
    }
}
