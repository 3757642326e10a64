/*
 * Supplies a DisplayableText with an appointment's location text. The appointment is read from the
 * view model's appointment field on every call, and a null result means the appointment has no
 * location.
 */
package epic.mychart.android.library.appointments.details;

import android.content.Context;

import epic.mychart.android.library.appointments.helpers.AppointmentTextHelper;
import epic.mychart.android.library.customobjects.DisplayableText;

/**
 * A DisplayableText utility class that dynamically fetches text for an appointment's location based on an appointment.
 */
class AppointmentLocationTextProvider implements DisplayableText.PlainText.Provider
{
    final UpcomingAppointmentViewModel provider;

    AppointmentLocationTextProvider(UpcomingAppointmentViewModel provider)
    {
        this.provider = provider;
    }

    @Override
    public String getText(Context context)
    {
        // The view model's appointment is read at call time, not captured at construction. The
        // text therefore follows whichever appointment the view model holds when it is resolved.
        if (AppointmentTextHelper.hasLocation(provider.appointment))
        {
            return AppointmentTextHelper.getLocationText(context, provider.appointment);
        }
        // A null result signals that there is no location to show.
        return null;
    }
}
