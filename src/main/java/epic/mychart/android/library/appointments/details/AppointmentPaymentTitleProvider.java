/*
 * Builds the payment title for a DisplayableText by placing the appointment's visit title into a
 * string resource. The text is formatted with the caller's context on every call.
 */
package epic.mychart.android.library.appointments.details;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayableText;

/**
 * A DisplayableText utility class that dynamically fetches an appointment's payment title.
 */
class AppointmentPaymentTitleProvider implements DisplayableText.PlainText.Provider
{
    final CopayDetailViewModel parent;
    final Appointment appointment;

    AppointmentPaymentTitleProvider(CopayDetailViewModel parent, Appointment appointment)
    {
        this.parent = parent;
        this.appointment = appointment;
    }

    @Override
    public String getText(Context context)
    {
        // The visit title is resolved with the same context and passed as the format argument of
        // the payment-title resource. The resource's wording wraps around that title.
        return context.getString(R.string.wp_appointment_payment_title_with_visit_title, appointment.getVisitTitle(context));
    }
}
