package com.brivitra.patientengagement.homepage.itemfeed.feedlive;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.homepage.FeedStatus.LoadingStatus;

/**
 * The item is already out of the feed when its action is sent; a refusal shows the error section.
 */
class ItemActionCompleteListener implements OnWebServiceCompleteListener<FeedDetailResponse> {
    final FeedLiveModel feedModel;

    ItemActionCompleteListener(FeedLiveModel feedModel) {
        this.feedModel = feedModel;
    }

    @Override
    public void onWebServiceComplete(FeedDetailResponse response) {
        if (feedModel._loadingStatus != LoadingStatus.CANCELED && (response == null || !response.isSuccess())) {
            feedModel.showError();
        }
    }
}
