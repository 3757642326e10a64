package epic.mychart.android.library.appointments.util;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Rules shared by the appointment screens about an appointment's check-in state.
 */
public final class AppointmentUtil {

    private AppointmentUtil() {}

    /**
     * @return whether the patient still has check-in work to do for the appointment
     */
    public static boolean needsAttention(Appointment appointment) {
        return appointment.canECheckIn() || appointment.isAdditionalStepsRequired();
    }

    /**
     * @return whether the appointment shows the arrival and check-in status header: an active
     * visit that has arrival information or e-check-in
     */
    public static boolean shouldShowStatusHeader(Appointment appointment) {
        return appointment != null && !appointment.isCancelled()
                && (appointment.getArrivalStatus() != Appointment.ArrivalStatus.DEFAULT || appointment.isECheckInEnabled());
    }
}
