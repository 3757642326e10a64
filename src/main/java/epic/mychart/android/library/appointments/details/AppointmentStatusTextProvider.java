/*
 * Supplies a DisplayableText with an appointment's status text from AppointmentTextHelper. It
 * reads the view model's appointment field each time, so the status always matches the view
 * model's current appointment.
 */
package epic.mychart.android.library.appointments.details;

import android.content.Context;

import epic.mychart.android.library.appointments.helpers.AppointmentTextHelper;
import epic.mychart.android.library.customobjects.DisplayableText;

/**
 * A DisplayableText utility class that dynamically fetches detailed text regarding an appointment's status.
 */
class AppointmentStatusTextProvider implements DisplayableText.PlainText.Provider
{
    final UpcomingAppointmentViewModel provider;

    AppointmentStatusTextProvider(UpcomingAppointmentViewModel provider)
    {
        this.provider = provider;
    }

    @Override
    public String getText(Context context)
    {
        // Reading provider.appointment here, rather than a stored copy, keeps the status in step
        // with the view model's appointment.
        return AppointmentTextHelper.getStatusText(context, provider.appointment);
    }
}
