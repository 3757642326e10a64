package epic.mychart.android.library.appointments.Models;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * An earlier time offered from a wait list, its state and who answered it.
 */
public class Offer {

    public enum Status { Unknown, Active, Accepted, Declined, Deleted, Expired, Unavailable }

    private final Bundle values;
    private final WaitListEntry waitListEntry;

    Offer(Bundle values, WaitListEntry waitListEntry) {
        this.values = values;
        this.waitListEntry = waitListEntry;
    }

    public Status getStatus() {
        return Appointment.enumValue(values, "Status", Status.class, Status.Unknown);
    }

    public WaitListEntry getWaitListEntry() {
        return waitListEntry;
    }

    /**
     * @return The earlier visit offered, or null when the offer names none.
     */
    public Appointment getOfferedAppointment() {
        ArrayList<Bundle> offered = Appointment.items(values, null, "OfferedAppointment");
        if (offered.isEmpty()) {
            return null;
        }
        Appointment appointment = new Appointment();
        appointment.values = offered.get(0);
        return appointment;
    }

    public RespondingMyChartUser getRespondingUser() {
        ArrayList<Bundle> users = Appointment.items(values, null, "RespondingUser");
        return users.isEmpty() ? null : new RespondingMyChartUser(users.get(0));
    }
}
