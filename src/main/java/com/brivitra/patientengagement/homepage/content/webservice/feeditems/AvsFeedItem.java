package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

/**
 * A feed item for a new after visit summary: the feature's name, shown as the title, and the
 * visit's date.
 */
public class AvsFeedItem extends FeedItem {

    @SerializedName("FeatureNameDisplayText")
    private String _featureNameDisplayText;

    @SerializedName("VisitDetails")
    private VisitDisplayDetails _visitDetails;

    public String getFeatureNameDisplayText() {
        return _featureNameDisplayText;
    }

    public VisitDisplayDetails getVisitDetails() {
        return _visitDetails;
    }

    @Override
    public int getStandardViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_avs;
    }
}
