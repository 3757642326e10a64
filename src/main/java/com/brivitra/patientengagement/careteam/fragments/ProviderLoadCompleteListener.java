/*
 * Passes the result of an initial provider-details request to ProviderBioFragment, either as a
 * provider update or as a load failure.
 */
package com.brivitra.patientengagement.careteam.fragments;

import com.brivitra.patientengagement.careteam.CareTeamResponse;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

class ProviderLoadCompleteListener implements OnWebServiceCompleteListener<CareTeamResponse.ProviderDetailsResponse> {

    final ProviderBioFragment fragment;

    ProviderLoadCompleteListener(ProviderBioFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWebServiceComplete(CareTeamResponse.ProviderDetailsResponse response) {
        // A null response, or one without a provider, counts as a failure and is reported with a
        // generic unknown-error exception.
        if (response != null && response.getProvider() != null) {
            fragment.updateProvider(response.getProvider());
        } else {
            fragment.showLoadFailure(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError));
        }
    }
}
