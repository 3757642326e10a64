package com.brivitra.patientengagement.happeningsoon.appointmentdetails.handlers;

import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.Provider;

/**
 * Told when a provider of a task's details is selected.
 */
public interface ClickHandler {
    void onProviderSelected(Provider provider);
}
