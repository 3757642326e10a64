package epic.mychart.android.library.appointments;

import com.brivitra.patientengagement.core.utilities.ListUtil;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Maps each appointment of a group, and each related appointment, to the ID it is cancelled by.
 */
class SeparateAppointmentIdMapper implements ListUtil.IMapping<Appointment, String>
{
    final CancelAppointmentActivity activity;

    SeparateAppointmentIdMapper(CancelAppointmentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public String map(Appointment appointment)
    {
        return appointment.getId();
    }
}
