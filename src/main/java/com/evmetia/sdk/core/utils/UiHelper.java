package com.evmetia.sdk.core.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window and view helpers.
 */
public class UiHelper {

    private UiHelper() {
    }

    public static void setStatusBarBackgroundColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
    }
}
