package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;

/**
 * Empty space above or below the feed's cells, of a height the feed view sets.
 */
public class SpacerFeedItem extends AbstractFeedItem {

    private int height;

    public SpacerFeedItem() {
        super();
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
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
