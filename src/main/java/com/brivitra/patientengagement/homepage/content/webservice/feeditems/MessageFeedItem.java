package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

/**
 * A feed item for a new message: its subject, its sender and a preview of its body.
 */
public class MessageFeedItem extends FeedItem {

    @SerializedName("SubjectDisplayText")
    private String _subjectDisplayText;

    @SerializedName("SenderDisplayText")
    private String _senderDisplayText;

    @SerializedName("BodyPreviewDisplayText")
    private String _bodyPreviewDisplayText;

    public String getSubjectDisplayText() {
        return _subjectDisplayText;
    }

    public String getSenderDisplayText() {
        return _senderDisplayText;
    }

    public String getBodyPreviewDisplayText() {
        return _bodyPreviewDisplayText;
    }

    public boolean hasNoPreview() {
        return StringUtils.isNullOrWhiteSpace(_bodyPreviewDisplayText);
    }

    @Override
    public int getStandardViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_message;
    }
}
