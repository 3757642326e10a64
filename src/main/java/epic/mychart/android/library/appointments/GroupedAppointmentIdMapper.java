/*
 * ListUtil mapping that turns an Appointment into its id string, so a list of appointments can be
 * mapped to a list of ids.
 */
package epic.mychart.android.library.appointments;

import com.brivitra.patientengagement.core.utilities.ListUtil;

import epic.mychart.android.library.appointments.Models.Appointment;

class GroupedAppointmentIdMapper implements ListUtil.IMapping<Appointment, String>
{
    final CancelAppointmentActivity activity;

    GroupedAppointmentIdMapper(CancelAppointmentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public String map(Appointment appointment)
    {
        return appointment.getId();
    }
}
