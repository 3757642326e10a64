/*
 * Stores the organizations reported for a feed load on the model and clears its
 * organizationsUnchanged flag when the set is found to differ; canceled loads are ignored.
 */
package com.brivitra.patientengagement.homepage.itemfeed.feedlive;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.homepage.FeedStatus.LoadingStatus;

import java.util.List;

class OrganizationsLoadListener implements FeedLiveModel.OrganizationsListener {
    final FeedLiveModel feedModel;

    OrganizationsLoadListener(FeedLiveModel feedModel){
        this.feedModel = feedModel;
    }

    @Override
    public void onOrganizationsLoaded(List<PEOrganizationInfo> organizations) {
        if(feedModel._loadingStatus == LoadingStatus.CANCELED){
            return;
        }
        boolean orgsDifferent = false;
        // Only a reported id absent from the stored list counts as a difference; e.g. stored {A,
        // B} and reported {A} leave orgsDifferent false, while a null on either side sets it true.
        if (organizations != null && feedModel.organizations != null) {
            //  Check whether any organization is missing from the previous ones
            for (PEOrganizationInfo orgInfo : organizations) {
                boolean foundOrg = false;
                for (PEOrganizationInfo oldOrgInfo : feedModel.organizations) {
                    if (oldOrgInfo.getOrganizationID().equals(orgInfo.getOrganizationID())) {
                        foundOrg = true;
                    }
                }
                if (!foundOrg) {
                    orgsDifferent = true;
                    break;
                }
            }
        } else orgsDifferent = true;

        if(orgsDifferent){
            // The flag is only cleared here; setting it back to true is left to
            // setOrganizationsUnchanged.
            feedModel.organizationsUnchanged = false;
        }

        //Replace the stored orgs with the current ones
        feedModel.organizations = organizations;
    }
}
