package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

/**
 * A feed item for a video visit: the visit type, shown as the title, and the visit's date.
 */
public class VideoVisitFeedItem extends FeedItem {

    @SerializedName("VisitTypeDisplayText")
    private String _visitTypeDisplayText;

    @SerializedName("VisitDetails")
    private VisitDisplayDetails _visitDetails;

    public String getVisitTypeDisplayText() {
        return _visitTypeDisplayText;
    }

    public VisitDisplayDetails getVisitDetails() {
        return _visitDetails;
    }

    @Override
    public int getStandardViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_video_visit;
    }
}
