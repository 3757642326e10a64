/*
 * Hands the result of the appointment-details request back to the fragment that started it. A
 * response carrying event details is shown, and anything else counts as a failed load.
 */
package com.brivitra.patientengagement.happeningsoon.appointmentdetails;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.EventDetailsResponse;

class AppointmentCompleteListener implements OnWebServiceCompleteListener<EventDetailsResponse> {
    final AppointmentDetailsFragment fragment;

    AppointmentCompleteListener(AppointmentDetailsFragment parentFragment) {
        this.fragment = parentFragment;
    }

    @Override
    public void onWebServiceComplete(EventDetailsResponse appointmentData) {
        // A null response and a response with null event details are both failures, because the
        // adapter builds its appointment rows from that details object.
        if (appointmentData == null || appointmentData.getEventDetails() == null) {
            // The failure path runs only while the fragment still has a context. Otherwise the
            // result is dropped.
            if (fragment.getContext() != null) {
                fragment.onLoadFailed();
            }
        } else {
            fragment.showAppointmentDetails(appointmentData);
        }
    }
}
