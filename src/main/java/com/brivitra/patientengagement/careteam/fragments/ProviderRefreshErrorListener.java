/*
 * Forwards a failed provider-details refresh to ProviderBioFragment.showLoadFailure with the
 * request's own exception.
 */
package com.brivitra.patientengagement.careteam.fragments;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

class ProviderRefreshErrorListener implements OnWebServiceErrorListener {

    final ProviderBioFragment fragment;

    ProviderRefreshErrorListener(ProviderBioFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException exception) {
        fragment.showLoadFailure(exception);
    }
}
