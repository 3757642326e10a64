package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A feed item for a care journey: its name, its details as subheader packets, the size comparison
 * line and a closing line.
 */
public class CareJourneyFeedItem extends FeedItem {

    @SerializedName("DisplayName")
    private String _displayName;

    @SerializedName("Subheader")
    private List<CareJourneyHeaderPacket> _subheader;

    @SerializedName("SizeComparisonDisplayText")
    private String _sizeComparisonDisplayText;

    @SerializedName("WrapUpText")
    private String _wrapUpText;

    public String getDisplayName() {
        return _displayName;
    }

    public List<CareJourneyHeaderPacket> getSubheader() {
        return _subheader;
    }

    public String getSizeComparisonDisplayText() {
        return _sizeComparisonDisplayText;
    }

    public String getWrapUpText() {
        return _wrapUpText;
    }

    @Override
    public int getStandardViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_care_journey;
    }
}
