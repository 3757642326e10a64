/*
 * Handles a failed hide or unhide request by reporting onProviderHideFailed to the dialog's
 * listener, if one is set.
 */
package com.brivitra.patientengagement.careteam.fragments;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

class OutpatientDetailErrorListener implements OnWebServiceErrorListener {

    final OutpatientProviderDetailFragment detailFragment;

    OutpatientDetailErrorListener(OutpatientProviderDetailFragment detailFragment) {
        this.detailFragment = detailFragment;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException e) {
        // The provider's status is left as it was when the request fails.
        if (detailFragment.listener != null) {
            detailFragment.listener.onProviderHideFailed();
        }
    }
}
