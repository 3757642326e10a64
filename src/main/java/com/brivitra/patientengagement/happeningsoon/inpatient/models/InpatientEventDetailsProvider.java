package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.Provider;

/**
 * A provider named in an inpatient event's details (who ordered or gave a medication).
 */
public class InpatientEventDetailsProvider extends Provider {
}
