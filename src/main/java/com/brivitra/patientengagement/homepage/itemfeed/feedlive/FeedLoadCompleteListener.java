/*
 * Handles a successful feed response: unless the load was canceled, it marks the model SUCCESS,
 * strips null sections and null items, and passes the sections to updateFeed.
 */
package com.brivitra.patientengagement.homepage.itemfeed.feedlive;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.homepage.FeedStatus.LoadingStatus;

import java.util.ArrayList;
import java.util.List;

class FeedLoadCompleteListener implements OnWebServiceCompleteListener<FeedResponse> {
    final FeedLiveModel feedModel;

    FeedLoadCompleteListener(FeedLiveModel feedModel){
        this.feedModel = feedModel;
    }

    @Override
    public void onWebServiceComplete(FeedResponse response) {
        if(feedModel._loadingStatus == LoadingStatus.CANCELED){
            return;
        }
        // Set before updateFeed, which audits the header only when the status is SUCCESS.
        feedModel._loadingStatus = LoadingStatus.SUCCESS;
        List<FeedSection> sections = response.getSections();
        if (sections != null) {
            // Walks backwards so a removal never shifts an entry still to be checked; e.g. [s0,
            // null, s2] leaves [s0, s2].
            for (int i = sections.size() - 1; i >= 0; i--) {
                if (sections.get(i) == null){
                    sections.remove(i);
                }
                else{
                    //Check for null feed items in the section
                    for(int j = sections.get(i).getItems().size() - 1; j >= 0; j--) {
                        if ((sections.get(i).getItems().get(j) == null)) {
                            sections.get(i).getItems().remove(j);
                        }
                    }
                }
            }
        }
        else{
            // A response without sections yields an empty feed rather than a null value.
            sections = new ArrayList<>();
        }

        feedModel.updateFeed(sections);
    }
}
