package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;

/**
 * The row shown for a section that has no items, with the section's zero-state text.
 */
public class ZeroStateFeedItem extends AbstractFeedItem {

    private String content;

    public ZeroStateFeedItem() {
        super();
    }

    public ZeroStateFeedItem(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_cell;
    }
}
