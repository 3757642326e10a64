/*
 * Supplies plain text for a DisplayableText by asking AppointmentTextHelper for the details text
 * of the appointment given at construction. The text is built again with the caller's context each
 * time getText runs and is never cached.
 */
package epic.mychart.android.library.appointments.details;

import android.content.Context;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.helpers.AppointmentTextHelper;
import epic.mychart.android.library.customobjects.DisplayableText;

/**
 * A DisplayableText utility class that dynamically fetches appointment details based on an appointment.
 */
class AppointmentDetailsTextProvider implements DisplayableText.PlainText.Provider
{
    final UpcomingAppointmentViewModel provider;
    final Appointment appointment;

    /**
     * Both references are kept as passed. Only the appointment is read when text is produced.
     */
    AppointmentDetailsTextProvider(UpcomingAppointmentViewModel provider, Appointment appointment)
    {
        this.provider = provider;
        this.appointment = appointment;
    }

    @Override
    public String getText(Context context)
    {
        // The helper is called anew on every resolve, so the result reflects the stored
        // appointment's state at that moment.
        return AppointmentTextHelper.getDetailsText(context, appointment);
    }
}
