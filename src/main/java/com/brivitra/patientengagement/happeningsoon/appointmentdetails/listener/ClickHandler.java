package com.brivitra.patientengagement.happeningsoon.appointmentdetails.listener;

import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.Provider;

/**
 * Told when a provider row of the appointment details is clicked.
 */
public interface ClickHandler {
    void onProviderClick(Provider provider);
}
