package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

/**
 * The care journey of a pregnancy: the week details as subheader packets and the baby's size
 * compared with a fruit. The legacy card shows the gestation age, the due date and the fruit's
 * picture instead.
 */
public class PregnancyHubProgressFeedItem extends CareJourneyFeedItem {

    @SerializedName("GestationAgeDisplayText")
    private String _gestationAgeDisplayText;

    @SerializedName("DueDateFormattedDisplayText")
    private String _dueDateFormattedDisplayText;

    @SerializedName("SizeComparisonIconKey")
    private String _sizeComparisonIconKey;

    @SerializedName("HasSelfEnrolledInCarePlan")
    private boolean _hasSelfEnrolledInCarePlan;

    public String getGestationAgeDisplayText() {
        return _gestationAgeDisplayText;
    }

    public String getDueDateFormattedDisplayText() {
        return _dueDateFormattedDisplayText;
    }

    public String getSizeComparisonIconKey() {
        return _sizeComparisonIconKey;
    }

    public boolean getHasSelfEnrolledInCarePlan() {
        return _hasSelfEnrolledInCarePlan;
    }

    @Override
    public int getStandardViewHolderLayoutId() {
        return shouldUseLegacyCard() ? R.layout.wp_hmp_feed_legacy_pregnancy_hub_progress : R.layout.wp_hmp_feed_pregnancy_hub_progress;
    }
}
