/*
 * Handles a successful hide or unhide request from OutpatientProviderDetailFragment by storing the
 * requested status on the provider and telling the dialog's listener.
 */
package com.brivitra.patientengagement.careteam.fragments;

import com.brivitra.patientengagement.careteam.CareTeamResponse;
import com.brivitra.patientengagement.careteam.members.OutpatientCareTeamProvider;
import com.brivitra.patientengagement.careteam.status.CareTeamStatus;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

class OutpatientDetailCompleteListener implements OnWebServiceCompleteListener<CareTeamResponse.StatusUpdateResponse> {

    final OutpatientProviderDetailFragment detailFragment;
    final OutpatientCareTeamProvider provider;
    final CareTeamStatus status;

    OutpatientDetailCompleteListener(OutpatientProviderDetailFragment detailFragment, OutpatientCareTeamProvider provider, CareTeamStatus status) {
        this.detailFragment = detailFragment;
        this.provider = provider;
        this.status = status;
    }

    @Override
    public void onWebServiceComplete(CareTeamResponse.StatusUpdateResponse response) {
        // The new status is stored on the provider object only after the request succeeds; the
        // response body is not read.
        provider.setCareTeamStatus(status);
        if (detailFragment.listener != null) {
            detailFragment.listener.onProviderHidden();
        }
    }
}
