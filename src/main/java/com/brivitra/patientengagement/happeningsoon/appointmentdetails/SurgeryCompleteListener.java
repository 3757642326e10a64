/*
 * Hands the result of the surgery-details request back to the fragment. A response carrying
 * surgery details is shown, and anything else counts as a failed load.
 */
package com.brivitra.patientengagement.happeningsoon.appointmentdetails;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.SurgeryDetailsResponse;

class SurgeryCompleteListener implements OnWebServiceCompleteListener<SurgeryDetailsResponse> {
    final AppointmentDetailsFragment fragment;

    SurgeryCompleteListener(AppointmentDetailsFragment parentFragment) {
        this.fragment = parentFragment;
    }

    @Override
    public void onWebServiceComplete(SurgeryDetailsResponse surgeryData) {
        // A null response and null surgery details both fail, since the adapter builds its surgery
        // rows from that object.
        if (surgeryData == null || surgeryData.getSurgeryDetails() == null) {
            // Skipped once the fragment has no context.
            if (fragment.getContext() != null) {
                fragment.onLoadFailed();
            }
        } else {
            fragment.showSurgeryDetails(surgeryData);
        }
    }
}
