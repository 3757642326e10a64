package epic.mychart.android.library.appointments;

import epic.mychart.android.library.appointments.Models.Appointment;

import java.util.List;
import java.util.function.Predicate;

/**
 * Keeps a related appointment only when no appointment already listed has its ID.
 */
class LinkedAppointmentFilter implements Predicate<Appointment>
{
    final CancelAppointmentActivity activity;
    final List<Appointment> listed;

    LinkedAppointmentFilter(CancelAppointmentActivity activity, List<Appointment> listed)
    {
        this.activity = activity;
        this.listed = listed;
    }

    @Override
    public boolean test(Appointment related)
    {
        for (Appointment appointment : listed)
        {
            if (appointment.getId() != null && appointment.getId().equals(related.getId()))
            {
                return false;
            }
        }
        return true;
    }
}
