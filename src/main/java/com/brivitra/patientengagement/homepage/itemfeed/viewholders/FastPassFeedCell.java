package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;

/**
 * The cell of a fast-pass offer.
 */
public class FastPassFeedCell extends FeedItemCell {

    public FastPassFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * After a failed post the offer shows again as it was before the post.
     */
    public void reset() {
        if (feedItem instanceof FastPassFeedItem) {
            ((FastPassFeedItem) feedItem).setHidden(false);
        }
    }
}
