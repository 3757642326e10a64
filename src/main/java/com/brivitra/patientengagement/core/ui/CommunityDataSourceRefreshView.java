package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A banner telling that the data of linked organisations is out of date; a tap asks for a refresh.
 */
public class CommunityDataSourceRefreshView extends TextView {

    /**
     * Where the refresh of the linked organisations' data stands.
     */
    public enum CommunityDataRefreshStatus {
        NORMAL
    }

    private boolean mBannerSetup;

    public CommunityDataSourceRefreshView(Context context) {
        super(context);
    }

    public CommunityDataSourceRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isBannerSetup() {
        return mBannerSetup;
    }

    /**
     * Makes a tap on the banner run the refresh action.
     */
    public void setupBanner(Context context, Runnable refreshAction) {
        setOnClickListener(v -> refreshAction.run());
        mBannerSetup = true;
    }

    /**
     * Shows the warning, with the name of the feature whose data is out of date in it.
     */
    public void updateBannerText(String featureName, int warningResId, CommunityDataRefreshStatus status) {
        setText(getContext().getString(warningResId, featureName));
    }

    /**
     * Shows the warning text as it is.
     */
    public void updateBannerText(String text, CommunityDataRefreshStatus status) {
        setText(text);
    }
}
