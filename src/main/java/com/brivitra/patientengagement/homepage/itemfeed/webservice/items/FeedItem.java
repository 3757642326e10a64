package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

/**
 * An item of the home feed, as the feed web service sends it.
 */
public class FeedItem extends AbstractFeedItem {

    @SerializedName("Identifier")
    private String identifier;

    @SerializedName("TopicId")
    private int topicId;

    @SerializedName("DisplayText")
    private String displayText;

    public String getIdentifier() {
        return identifier;
    }

    public int getTopicId() {
        return topicId;
    }

    public String getDisplayText() {
        return displayText;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_cell;
    }
}
