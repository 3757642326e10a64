package com.brivitra.patientengagement.mychartnow.models;

import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;

/**
 * Home-feed theme of a MyChart Now context, looked up by the context's name.
 */
public class ItemFeedTheme implements IMyChartNowComponentAPI.IMyChartNowItemFeedTheme {

    private final ContextType mContextType;

    public ItemFeedTheme(String name) {
        mContextType = ContextType.getValueFromString(name);
    }
}
