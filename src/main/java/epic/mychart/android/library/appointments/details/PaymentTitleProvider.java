/*
 * Supplies a payment title on demand by inserting the appointment's visit title into a localized
 * format string each time getText is called with a Context.
 */
package epic.mychart.android.library.appointments.details;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayableText;

/**
 * Provides the payment title, which includes the visit title of the appointment.
 */
class PaymentTitleProvider implements DisplayableText.Dynamic.TextProvider {

	final CopayDetailViewModel owner;
	final Appointment appointment;

	PaymentTitleProvider(CopayDetailViewModel owner,
	                     Appointment appointment) {
		this.owner = owner;
		this.appointment = appointment;
	}

	@Override
	public String getText(Context context) {
		// The visit title is resolved with the same Context as the format string, so both come
		// from that Context's resources.
		return context.getString(R.string.wp_appointment_payment_title_with_visit_title, appointment.getVisitTitle(context));
	}
}
