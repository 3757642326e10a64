/*
 * Formats an appointment's visit date whenever getText receives a Context, using the stored time
 * zone. ED visits get a weekday-and-full-month date placed inside an expected-date sentence. Other
 * visits get the FULL date style.
 */
package epic.mychart.android.library.appointments.details;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.utilities.DateFormatter;

import java.util.Date;
import java.util.TimeZone;

/**
 * Provides the formatted visit date of an appointment; ED visits show an expected date.
 */
class VisitDateProvider implements DisplayableText.Dynamic.TextProvider {

	final UpcomingAppointmentViewModel owner;
	final Appointment appointment;
	/**
	 * The date and time zone are fixed at construction and passed unchanged to DateFormatter on
	 * every call.
	 */
	final Date visitDate;
	final TimeZone timeZone;

	VisitDateProvider(UpcomingAppointmentViewModel owner,
	                  Appointment appointment,
	                  Date visitDate,
	                  TimeZone timeZone) {
		this.owner = owner;
		this.appointment = appointment;
		this.visitDate = visitDate;
		this.timeZone = timeZone;
	}

	@Override
	public String getText(Context context) {
		// The ED check runs on the appointment each time text is requested, not when the provider
		// is built.
		if (appointment.isEdVisit()) {
			return context.getString(R.string.wp_ed_visit_expected_date,
					DateFormatter.format(context, visitDate, DateFormatter.Style.DAY_IN_WEEK_AND_FULL_MONTH, timeZone));
		} else {
			return DateFormatter.format(context, visitDate, DateFormatter.Style.FULL, timeZone);
		}
	}
}
