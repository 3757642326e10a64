package epic.mychart.android.library.appointments.display;

import android.content.Context;

import epic.mychart.android.library.appointments.Models.Appointment;

import java.util.Date;

/**
 * What an appointment's summary shows: its date, its time (or the surgery's time of day) and its
 * department.
 */
public final class AppointmentDisplayHelper {

    private AppointmentDisplayHelper() {
    }

    /**
     * Scheduled visits show their date; on-demand visits and e-visits have none.
     */
    public static boolean shouldShowDate(Appointment appointment) {
        return appointment != null && !appointment.isOnDemand() && !appointment.isEVisit() && appointment.getStartDate() != null;
    }

    /**
     * Visits seen in person show their department; virtual and video visits don't.
     */
    public static boolean shouldShowDepartment(Appointment appointment) {
        return appointment != null && !appointment.isVirtual() && !appointment.isVideoVisit();
    }

    /**
     * The start time in the appointment's own time zone, or null without a date.
     */
    public static String getTimeText(Context context, Appointment appointment) {
        Date start = appointment.getStartDate();
        if (start == null || !shouldShowDate(appointment)) {
            return null;
        }
        java.text.DateFormat format = android.text.format.DateFormat.getTimeFormat(context);
        if (appointment.getTimeZone() != null) {
            format.setTimeZone(appointment.getTimeZone());
        }
        return format.format(start);
    }

    /**
     * The time the organisation gives in words (such as a surgery's time of day) in place of a clock
     * time; the clock time when it gives none.
     */
    public static String getAlternateTimeText(Context context, Appointment appointment) {
        String text = appointment.getSurgeryTime12Hour();
        return text == null || text.isEmpty() ? getTimeText(context, appointment) : text;
    }
}
