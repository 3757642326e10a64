package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem;

/**
 * The header of one person's part of the feed, with the number of items below it.
 */
public class PersonFeedItem extends BaseFeedItem {
    private final IPEPerson person;
    private final int feedTotal;

    public PersonFeedItem(IPEPerson person, int feedTotal) {
        this.person = person;
        this.feedTotal = feedTotal;
    }

    public IPEPerson getPerson() {
        return person;
    }

    public int getFeedTotal() {
        return feedTotal;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_person;
    }

    @Override
    public boolean shouldShowSideBar() {
        return false;
    }
}
