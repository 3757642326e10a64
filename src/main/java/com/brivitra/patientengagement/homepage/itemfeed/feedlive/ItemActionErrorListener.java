package com.brivitra.patientengagement.homepage.itemfeed.feedlive;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.homepage.FeedStatus.LoadingStatus;

/**
 * A failed item action shows the error section, as a failed feed load does.
 */
class ItemActionErrorListener implements OnWebServiceErrorListener {
    final FeedLiveModel feedModel;

    ItemActionErrorListener(FeedLiveModel feedModel) {
        this.feedModel = feedModel;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException e) {
        if (feedModel._loadingStatus != LoadingStatus.CANCELED) {
            feedModel.showError();
        }
    }
}
