package epic.mychart.android.library.appointments.Models;

import android.os.Bundle;

import java.util.Date;
import java.util.TimeZone;

/**
 * The visit a wait list books by itself when an earlier time opens.
 */
public class AutoWaitListAppointment {
    private final Bundle values;

    AutoWaitListAppointment(Bundle values) {
        this.values = values;
    }

    public TimeZone getTimeZone() {
        TimeZone zone = Appointment.timeZone(values.getString("TimeZone"));
        return zone == null ? TimeZone.getDefault() : zone;
    }

    public Date getDate() {
        return Appointment.date(values, "Date", getTimeZone());
    }

    public boolean isSurgery() {
        return Appointment.bool(values, "IsSurgery");
    }

    public boolean hasNoTime() {
        return Appointment.bool(values, "HasNoTime");
    }

    public String getFuzzyTime() {
        return values.getString("FuzzyTime");
    }
}
