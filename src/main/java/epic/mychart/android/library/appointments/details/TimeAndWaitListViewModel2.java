package epic.mychart.android.library.appointments.details;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * The time block shown in the time and wait-list section of an appointment's details.
 */
public class TimeAndWaitListViewModel2 extends TimeViewModel {

    public TimeAndWaitListViewModel2(Appointment appointment) {
        super(appointment);
    }
}
