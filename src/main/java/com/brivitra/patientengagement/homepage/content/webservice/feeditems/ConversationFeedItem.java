package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

/**
 * A feed item for a new message of a conversation: the message's preview, with the colour of the
 * conversation's tab, when it was sent and who sent it.
 */
public class ConversationFeedItem extends MessageFeedItem {

    @SerializedName("TabColor")
    private int _tabColor;

    @SerializedName("DateSentDisplayText")
    private String _dateSentDisplayText;

    @SerializedName("IsSenderMyChartUser")
    private boolean _isSenderMyChartUser;

    @SerializedName("SenderWprId")
    private String _senderWprId;

    public int getTabColor() {
        return _tabColor;
    }

    public String getDateSentDisplayText() {
        return _dateSentDisplayText;
    }

    public boolean getIsSenderMyChartUser() {
        return _isSenderMyChartUser;
    }

    public String getSenderWprId() {
        return _senderWprId;
    }

    @Override
    public int getStandardViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_conversation;
    }
}
