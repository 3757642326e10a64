package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

/**
 * A feed item for a group of new results: its title, a details line, and a chip when a result has
 * a new comment.
 */
public class ResultGroupFeedItem extends FeedItem {

    @SerializedName("TitleDisplayText")
    private String _titleDisplayText;

    @SerializedName("ResultGroupDetailsText")
    private String _resultGroupDetailsText;

    @SerializedName("NewCommentText")
    private String _newCommentText;

    public String getTitleDisplayText() {
        return _titleDisplayText;
    }

    public String getResultGroupDetailsText() {
        return _resultGroupDetailsText;
    }

    public String getNewCommentText() {
        return _newCommentText;
    }

    /** @return Whether there is a new comment to show on the chip. */
    public boolean shouldShowNewCommentText() {
        return _newCommentText != null && !_newCommentText.trim().isEmpty();
    }

    @Override
    public int getStandardViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_result_group;
    }
}
