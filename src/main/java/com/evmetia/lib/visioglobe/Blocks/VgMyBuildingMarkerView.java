package com.evmetia.lib.visioglobe.Blocks;

import android.app.Activity;

import com.evmetia.lib.visioglobe.VgMyTextureLoader;
import com.visioglobe.libVisioMove.VgIApplication;

/**
 * Markers of the buildings shown in the global view.
 */
public class VgMyBuildingMarkerView {
    private Activity mActivity;
    private VgMyTextureLoader mTextureLoader;
    private VgIApplication mApplication;

    public VgMyBuildingMarkerView(Activity activity, VgMyTextureLoader textureLoader, VgIApplication application) {
        mActivity = activity;
        mTextureLoader = textureLoader;
        mApplication = application;
    }

    public void release() {
        mActivity = null;
        mTextureLoader = null;
        mApplication = null;
    }
}
