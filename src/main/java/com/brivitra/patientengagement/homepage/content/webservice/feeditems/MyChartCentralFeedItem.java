package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

/**
 * A feed item about the patient's accounts at other organisations: a header and a summary line.
 */
public class MyChartCentralFeedItem extends FeedItem {

    @SerializedName("HeaderText")
    private String _headerText;

    @SerializedName("SummaryText")
    private String _summaryText;

    public String getHeaderText() {
        return _headerText;
    }

    public String getSummaryText() {
        return _summaryText;
    }

    @Override
    public int getStandardViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_mychart_central;
    }
}
