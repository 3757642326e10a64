package epic.mychart.android.library.location;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;

/**
 * Keeps the appointment whose arrival is being monitored.
 */
public final class AppointmentArrivalMonitoringManager {

    private static final String PREFERENCES_NAME = "wp_arrival_monitoring";
    private static final String KEY_MONITORED_APPOINTMENT = "wp_monitored_appointment";

    private AppointmentArrivalMonitoringManager() {
    }

    /**
     * @param context A Context, used to read the stored appointment.
     * @return The appointment monitored for arrival, or null when none is.
     */
    public static MonitoredForArrivalAppointment getMonitoredAppointment(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String json = preferences.getString(KEY_MONITORED_APPOINTMENT, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, MonitoredForArrivalAppointment.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
