/*
 * Forwards a failed initial provider-details request to ProviderBioFragment.showLoadFailure with
 * the request's own exception.
 */
package com.brivitra.patientengagement.careteam.fragments;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

class ProviderLoadErrorListener implements OnWebServiceErrorListener {

    final ProviderBioFragment fragment;

    ProviderLoadErrorListener(ProviderBioFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException exception) {
        fragment.showLoadFailure(exception);
    }
}
