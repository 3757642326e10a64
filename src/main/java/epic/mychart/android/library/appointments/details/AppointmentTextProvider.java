/*
 * Supplies a DisplayableText whose text comes from the view model's getAppointmentText. It is
 * called with the appointment fixed at construction and the caller's context, and is recomputed on
 * each resolve.
 */
package epic.mychart.android.library.appointments.details;

import android.content.Context;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayableText;

/**
 * A DisplayableText utility class that dynamically fetches appointment text from the view model.
 */
class AppointmentTextProvider implements DisplayableText.PlainText.Provider
{
    final UpcomingAppointmentViewModel provider;
    final Appointment appointment;

    AppointmentTextProvider(UpcomingAppointmentViewModel provider, Appointment appointment)
    {
        this.provider = provider;
        this.appointment = appointment;
    }

    @Override
    public String getText(Context context)
    {
        // The view model formats the text, while this class only binds one appointment to it.
        // Several providers can share one view model for different appointments.
        return provider.getAppointmentText(appointment, context);
    }
}
