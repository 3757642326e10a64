/*
 * Passes the result of a provider-details refresh to ProviderBioFragment, either as a provider
 * update or as a load failure.
 */
package com.brivitra.patientengagement.careteam.fragments;

import com.brivitra.patientengagement.careteam.CareTeamResponse;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

class ProviderRefreshCompleteListener implements OnWebServiceCompleteListener<CareTeamResponse.ProviderDetailsResponse> {

    final ProviderBioFragment fragment;

    ProviderRefreshCompleteListener(ProviderBioFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWebServiceComplete(CareTeamResponse.ProviderDetailsResponse response) {
        // A null response, or one without a provider, is reported as a load failure with a generic
        // unknown-error exception.
        if (response != null && response.getProvider() != null) {
            fragment.updateProvider(response.getProvider());
        } else {
            fragment.showLoadFailure(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError));
        }
    }
}
