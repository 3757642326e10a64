package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

/**
 * The item shown in place of the feed when it could not be loaded.
 */
public class ErrorFeedItem extends FeedItem {

    public ErrorFeedItem() {
        super();
    }
}
