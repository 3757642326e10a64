package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import com.brivitra.patientengagement.homepage.R;

/**
 * The care journey of a pregnancy: the week details as subheader packets and the baby's size
 * compared with a fruit.
 */
public class PregnancyHubProgressFeedItem extends CareJourneyFeedItem {

    @Override
    public int getStandardViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_pregnancy_hub_progress;
    }
}
