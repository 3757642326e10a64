package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

/**
 * A feed item for an announcement of the organisation: a title, a body and an image shown when the
 * item has no icon of its own.
 */
public class AnnouncementFeedItem extends FeedItem {

    @SerializedName("TitleDisplayText")
    private String _titleDisplayText;

    @SerializedName("BodyDisplayText")
    private String _bodyDisplayText;

    @SerializedName("ImageUrl")
    private String _imageUrl;

    public String getTitleDisplayText() {
        return _titleDisplayText;
    }

    public String getBodyDisplayText() {
        return _bodyDisplayText;
    }

    public String getImageUrl() {
        return _imageUrl;
    }

    @Override
    public int getStandardViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_announcement;
    }
}
