package epic.mychart.android.library.api.classes;

import android.content.Context;

import epic.mychart.android.library.api.interfaces.IWPAppointment;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;

/**
 * Tells the hosting application about the appointment whose arrival is being monitored.
 */
public final class WPAPIAppointmentLocationManager {

    private WPAPIAppointmentLocationManager() {
    }

    /**
     * @return The appointment whose arrival is monitored now, or null.
     */
    public static IWPAppointment getCurrentMonitoredAppointment(Context context) {
        return AppointmentArrivalMonitoringManager.getMonitoredAppointment(context);
    }
}
