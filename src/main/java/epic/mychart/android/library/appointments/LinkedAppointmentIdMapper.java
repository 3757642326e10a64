package epic.mychart.android.library.appointments;

import com.brivitra.patientengagement.core.utilities.ListUtil;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Maps each related appointment to the ID it is cancelled by.
 */
class LinkedAppointmentIdMapper implements ListUtil.IMapping<Appointment, String>
{
    final CancelAppointmentActivity activity;

    LinkedAppointmentIdMapper(CancelAppointmentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public String map(Appointment appointment)
    {
        return appointment.getId();
    }
}
