package com.brivitra.patientengagement.homepage.itemfeed.feedlive;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of a feed item's detail link, sent when the user acts on the item.
 */
public class FeedDetailResponse {

    @SerializedName("Success")
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
