/*
 * Sends any error from the appointment-details request to the fragment's shared failure handler.
 */
package com.brivitra.patientengagement.happeningsoon.appointmentdetails;

import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

class DetailsErrorListener implements OnWebServiceErrorListener {
    final AppointmentDetailsFragment fragment;

    DetailsErrorListener(AppointmentDetailsFragment parentFragment) {
        this.fragment = parentFragment;
    }

    @Override
    public void onWebServiceError(WebServiceFailedException exception) {
        // The exception itself is dropped; onLoadFailed hands the host null instead.
        fragment.onLoadFailed();
    }
}
