/*
 * Wraps a feed completion callback so the organizations the web service reports as failed are
 * handed to an OrganizationsListener before the wrapped listener sees the response.
 */
package com.brivitra.patientengagement.homepage.itemfeed.feedlive;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.WebService;

class FailedOrganizationsCompleteListener implements OnWebServiceCompleteListener<FeedResponse> {
    final FeedLiveModel.FeedLoader loadFeedListener;
    final FeedLiveModel.OrganizationsListener organizationsListener;
    /**
     * The same service instance that runs the request, read back here for its failed
     * organizations.
     */
    final WebService webService;
    final OnWebServiceCompleteListener completeListener;

    FailedOrganizationsCompleteListener(FeedLiveModel.FeedLoader feedLoader,
                                        FeedLiveModel.OrganizationsListener organizationsListener,
                                        WebService webService,
                                        final OnWebServiceCompleteListener completeListener){
        this.loadFeedListener = feedLoader;
        this.organizationsListener = organizationsListener;
        this.webService = webService;
        this.completeListener = completeListener;
    }
    @Override
    public void onWebServiceComplete(FeedResponse feedResponse) {
        // Runs first so, in FeedLiveModel, OrganizationsLoadListener stores the organizations
        // before FeedLoadCompleteListener updates the feed.
        organizationsListener.onOrganizationsLoaded(webService.getFailedOrganizations());
        completeListener.onWebServiceComplete(feedResponse);
    }
}
