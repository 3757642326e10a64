package com.brivitra.patientengagement.happeningsoon.ui.callbacks;

import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.Provider;

/**
 * Told when the provider row of a task's status is clicked.
 */
public interface ClickHandler {
    void onProviderClicked(Provider provider);
}
