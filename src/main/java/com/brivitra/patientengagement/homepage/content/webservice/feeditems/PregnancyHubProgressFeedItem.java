package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A feed item for the progress of a pregnancy: its name, the week details as subheader packets,
 * and the baby's size compared with a fruit.
 */
public class PregnancyHubProgressFeedItem extends FeedItem {

    @SerializedName("DisplayName")
    private String _displayName;

    @SerializedName("Subheader")
    private List<CareJourneyHeaderPacket> _subheader;

    @SerializedName("SizeComparisonDisplayText")
    private String _sizeComparisonDisplayText;

    public String getDisplayName() {
        return _displayName;
    }

    public List<CareJourneyHeaderPacket> getSubheader() {
        return _subheader;
    }

    public String getSizeComparisonDisplayText() {
        return _sizeComparisonDisplayText;
    }

    @Override
    public int getStandardViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_pregnancy_hub_progress;
    }
}
