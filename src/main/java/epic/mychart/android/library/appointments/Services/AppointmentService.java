package epic.mychart.android.library.appointments.Services;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Appointment helpers that do not call the server.
 */
public final class AppointmentService {

    private AppointmentService() {
    }

    /**
     * @return The time now, against which appointment times are compared.
     */
    public static Date getCurrentTime() {
        return new Date();
    }

    /**
     * @return The short name of the time zone at the given date (daylight time where it applies), or null without a zone.
     */
    public static String getTimeZoneAbbreviation(TimeZone timeZone, Date date) {
        if (timeZone == null) {
            return null;
        }
        boolean daylight = date != null && timeZone.inDaylightTime(date);
        return timeZone.getDisplayName(daylight, TimeZone.SHORT, Locale.getDefault());
    }
}
