package com.brivitra.patientengagement.homepage.itemfeed.feedlive;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of the feed web service: one section a person.
 */
public class FeedResponse {

    @SerializedName("Sections")
    private List<FeedSection> sections;

    public List<FeedSection> getSections() {
        return sections;
    }
}
