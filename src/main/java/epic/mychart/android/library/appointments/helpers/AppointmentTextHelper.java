package epic.mychart.android.library.appointments.helpers;

import android.content.Context;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;

/**
 * The texts of an upcoming visit's row: who it is with, its status and where it is.
 */
public final class AppointmentTextHelper {

    private AppointmentTextHelper() {
    }

    /**
     * @return The provider and department of the visit, e.g. "Dr. Ana Ruiz, East Tower Clinic".
     */
    public static String getDetailsText(Context context, Appointment appointment) {
        Provider provider = appointment.getProvider();
        Department department = appointment.getDepartment();
        if (provider == null) {
            return department == null ? null : department.getName();
        }
        return department == null ? provider.getName() : provider.getName() + ", " + department.getName();
    }

    /**
     * @return The visit's status as the patient reads it, or null for a visit that is simply
     * scheduled.
     */
    public static String getStatusText(Context context, Appointment appointment) {
        Appointment.Status status = appointment.getStatus();
        return status == Appointment.Status.Scheduled ? null : status.name();
    }

    public static boolean hasLocation(Appointment appointment) {
        Department department = appointment.getDepartment();
        return department != null && department.getAddress() != null && !department.getAddress().trim().isEmpty();
    }

    public static String getLocationText(Context context, Appointment appointment) {
        return appointment.getDepartment().getAddress();
    }
}
