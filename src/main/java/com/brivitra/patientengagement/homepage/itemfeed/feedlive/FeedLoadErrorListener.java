/*
 * Handles a failed feed load: unless canceled, it marks the model FAILURE and shows the single
 * error section.
 */
package com.brivitra.patientengagement.homepage.itemfeed.feedlive;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.homepage.FeedStatus.LoadingStatus;

class FeedLoadErrorListener implements OnWebServiceErrorListener{
    final FeedLiveModel feedModel;

    FeedLoadErrorListener(FeedLiveModel feedModel){
        this.feedModel = feedModel;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException e) {
        if(feedModel._loadingStatus == LoadingStatus.CANCELED){
            return;
        }
        // FAILURE keeps updateFeed from auditing the error section.
        feedModel._loadingStatus = LoadingStatus.FAILURE;
        // The exception is null when FeedLoader reports the home page feature as unavailable.
        if (e != null && e.getSourceException() != null) {
            // Allow debugging of web service exceptions
            e.getSourceException().printStackTrace();
        }
        feedModel.showError();
    }
}
