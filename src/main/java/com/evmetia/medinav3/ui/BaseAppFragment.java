/*
 * Logs a screen-view analytics event, keyed by view with the concrete class name, when a caller
 * invokes onShow.
 */
package com.evmetia.medinav3.ui;

import androidx.fragment.app.Fragment;

import com.evmetia.sdk.analytics.AnalyticsKit;
import com.evmetia.sdk.analytics.enums.AnalyticsEventType;

import java.util.HashMap;
import java.util.Locale;

public abstract class BaseAppFragment extends Fragment {

    /**
     * Logs a screen view event for this fragment.
     */
    public void onShow() {
        final String className = getClass().getName();
        AnalyticsKit.logEvent(AnalyticsEventType.ShowScreen, new HashMap<String, String>() {{
            put("view", String.format(Locale.getDefault(), "%s", className));
        }});
    }


    /**
     * Empty hook for subclasses to override.
     */
    public void onHide() {
    }
}
