package epic.mychart.android.library.location.models;

import java.io.Serializable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.general.PatientAccess;

/**
 * Borrowed placeholder (owner: check-in part): the patient and appointment an arrival check-in is for.
 */
public class CheckInData implements Serializable {

    private final transient PatientAccess mPatient;
    private final transient Appointment mAppointment;

    public CheckInData(PatientAccess patient, Appointment appointment) {
        mPatient = patient;
        mAppointment = appointment;
    }
}
