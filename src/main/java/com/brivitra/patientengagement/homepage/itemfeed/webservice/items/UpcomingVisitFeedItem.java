package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.google.gson.annotations.SerializedName;

/**
 * A feed item about an upcoming visit, named by the visit's contact serial number.
 */
public class UpcomingVisitFeedItem extends FeedItem {

    @SerializedName("Csn")
    private String csn;

    public String getCsn() {
        return csn;
    }
}
