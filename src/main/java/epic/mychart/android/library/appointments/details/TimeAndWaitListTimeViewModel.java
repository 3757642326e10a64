package epic.mychart.android.library.appointments.details;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The time block shown in the time and wait-list section of an appointment's details.
 */
public class TimeAndWaitListTimeViewModel extends TimeViewModel {

    public TimeAndWaitListTimeViewModel(Appointment appointment) {
        super(appointment);
    }
}
