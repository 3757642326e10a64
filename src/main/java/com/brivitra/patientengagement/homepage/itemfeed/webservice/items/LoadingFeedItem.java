package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;

/**
 * The row shown while the feed loads.
 */
public class LoadingFeedItem extends AbstractFeedItem {

    public LoadingFeedItem() {
        super();
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_cell;
    }

    @Override
    public boolean shouldShowSideBar() {
        return false;
    }
}
