package com.brivitra.patientengagement.homepage.itemfeed.feedlive;

import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;

/**
 * How a post accepting or declining a fast-pass offer ended, and the message to show for it.
 */
public class FastPassResult {

    public enum Status {
        SUCCESS,
        FAILURE
    }

    private final Status status;
    private final FastPassFeedItem.RequestType requestType;
    private final String message;

    public FastPassResult(Status status, FastPassFeedItem.RequestType requestType, String message) {
        this.status = status;
        this.requestType = requestType;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    public FastPassFeedItem.RequestType getRequestType() {
        return requestType;
    }

    public String getMessage() {
        return message;
    }
}
