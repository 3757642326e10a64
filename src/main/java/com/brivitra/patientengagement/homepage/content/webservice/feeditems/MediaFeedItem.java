package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

/**
 * A feed item with an image, given by an icon key or a URL.
 */
public class MediaFeedItem extends FeedItem {

    @SerializedName("MediaIconKey")
    private String _mediaIconKey;

    @SerializedName("MediaUrl")
    private String _mediaUrl;

    public String getMediaIconKey() {
        return _mediaIconKey;
    }

    public String getMediaUrl() {
        return _mediaUrl;
    }

    @Override
    public int getStandardViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_media;
    }
}
