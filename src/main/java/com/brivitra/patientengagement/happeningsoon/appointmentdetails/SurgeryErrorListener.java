/*
 * Sends any error from the surgery-details request to the fragment's shared failure handler.
 */
package com.brivitra.patientengagement.happeningsoon.appointmentdetails;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

class SurgeryErrorListener implements OnWebServiceErrorListener {
    final AppointmentDetailsFragment fragment;

    SurgeryErrorListener(AppointmentDetailsFragment parentFragment) {
        this.fragment = parentFragment;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException exception) {
        // The exception is not passed on; onLoadFailed gives the host null.
        fragment.onLoadFailed();
    }
}
