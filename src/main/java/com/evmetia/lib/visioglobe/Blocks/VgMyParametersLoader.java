package com.evmetia.lib.visioglobe.Blocks;

import android.app.Activity;
import android.util.Log;

import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.utils.FileHelper;
import com.visioglobe.libVisioMove.VgIApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;

/**
 * Loads the view parameters that ship with a map ("parameters.json" in the map's folder, e.g.
 * {"VG_PARAM_LAYER_DISTANCE": 30}) into the SDK configuration, without replacing values that the
 * configuration already has.
 */
public class VgMyParametersLoader {
    public static final String PARAMETERS_FILE = "parameters.json";

    private Activity mActivity;
    private VgIApplication mApplication;
    private String mMapFolder;

    public VgMyParametersLoader(Activity activity, VgIApplication application, String mapFolder) {
        mActivity = activity;
        mApplication = application;
        mMapFolder = mapFolder;
    }

    public boolean loadParameters() {
        if (mMapFolder == null || !new File(mMapFolder, PARAMETERS_FILE).exists()) {
            return false;
        }
        String content = FileHelper.readTextFile(new File(mMapFolder), PARAMETERS_FILE);
        if (content == null) {
            return false;
        }
        try {
            JSONObject parameters = new JSONObject(content);
            Iterator<String> keys = parameters.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (CoreKit.config().getObject(key) == null) {
                    CoreKit.config().put(key, parameters.get(key));
                }
            }
            return true;
        } catch (JSONException e) {
            Log.e("VgMyParametersLoader", "loadParameters: invalid " + PARAMETERS_FILE, e);
            return false;
        }
    }

    public void release() {
        mActivity = null;
        mApplication = null;
    }
}
