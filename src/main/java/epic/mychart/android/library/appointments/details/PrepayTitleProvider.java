/*
 * Builds the title for a prepay view by placing the appointment's visit title into the prepay
 * title string resource. It is formatted with the caller's context on every call.
 */
package epic.mychart.android.library.appointments.details;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayableText;

/**
 * A DisplayableText utility class to dynamically get the title for a prepay view.
 */
class PrepayTitleProvider implements DisplayableText.PlainText.Provider
{
    final CopayDetailViewModel parent;
    final Appointment appointment;

    PrepayTitleProvider(CopayDetailViewModel parent, Appointment appointment)
    {
        this.parent = parent;
        this.appointment = appointment;
    }

    @Override
    public String getText(Context context)
    {
        // This mirrors the payment title but uses the prepay format resource. The visit title,
        // resolved with the same context, is the format argument.
        return context.getString(R.string.wp_appointment_prepay_title_with_visit_title, appointment.getVisitTitle(context));
    }
}
