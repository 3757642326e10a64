package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

/**
 * A feed item inviting the patient to the pregnancy hub.
 */
public class PregnancyHubAdFeedItem extends FeedItem {

    @SerializedName("DisplayName")
    private String _displayName;

    @SerializedName("InvitationText")
    private String _invitationText;

    public String getDisplayName() {
        return _displayName;
    }

    public String getInvitationText() {
        return _invitationText;
    }

    @Override
    public int getStandardViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_pregnancy_hub_ad;
    }
}
