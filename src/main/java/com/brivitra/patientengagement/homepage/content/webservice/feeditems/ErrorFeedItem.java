package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

/**
 * A feed card that reports a failure: of the whole feed (answered with a reload) or of one feature
 * (answered with a switch of patients).
 */
public class ErrorFeedItem extends FeedItem {

    public enum ErrorType {
        feedFailure,
        featureFailure
    }

    @SerializedName("ErrorType")
    private ErrorType _errorType;

    public ErrorType getErrorType() {
        return _errorType;
    }

    /**
     * Makes the card's primary action the answer to its kind of failure, shown with the given text.
     */
    public void setErrorAction(String displayText) {
        _primaryAction = new Action(null, displayText,
                _errorType == ErrorType.feedFailure ? Action.ActionUriType.RELOAD : Action.ActionUriType.PATIENT_SWITCH);
    }

    @Override
    public int getStandardViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_error;
    }
}
