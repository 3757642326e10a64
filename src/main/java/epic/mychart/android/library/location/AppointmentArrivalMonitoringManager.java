package epic.mychart.android.library.location;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import epic.mychart.android.library.location.models.ArrivalAppointment;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.location.services.AppointmentArrivalService;

/**
 * Keeps the appointment whose arrival is being monitored, and starts and stops the monitoring
 * service (AppointmentArrivalService) that watches its geofence or beacons.
 */
public final class AppointmentArrivalMonitoringManager {

    private static final String PREFERENCES_NAME = "wp_arrival_monitoring";
    private static final String KEY_MONITORED_APPOINTMENT = "wp_monitored_appointment";
    private static final String KEY_CHECK_IN_APPOINTMENT = "wp_check_in_appointment";

    private AppointmentArrivalMonitoringManager() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @param context A Context, used to read the stored appointment.
     * @return The appointment monitored for arrival, or null when none is.
     */
    public static MonitoredForArrivalAppointment getMonitoredAppointment(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = getPreferences(context);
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

    /**
     * Monitors the arrival at the appointment, in place of any appointment monitored before: the
     * service watches its geofence (or beacons) until the visit ends.
     */
    public static void resetMonitoring(Context context, ArrivalAppointment appointment) {
        clearMonitoredRegions(context);
        if (appointment == null) {
            return;
        }
        getPreferences(context).edit().putString(KEY_MONITORED_APPOINTMENT, appointment.toMessage()).apply();
        Intent intent = new Intent(context, AppointmentArrivalService.class);
        intent.putExtra("appt", appointment.toMessage());
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Tells the monitoring service to stop watching the monitored appointment, and forgets it.
     */
    public static void clearMonitoredRegions(Context context) {
        MonitoredForArrivalAppointment appointment = getMonitoredAppointment(context);
        if (appointment == null) {
            return;
        }
        Intent stopIntent = new Intent("epic.mychart.android.library.location.stopMonitoringAppointment");
        stopIntent.setPackage(context.getPackageName());
        stopIntent.putExtra("apptstop", appointment.toMessage());
        context.sendBroadcast(stopIntent);
        getPreferences(context).edit().remove(KEY_MONITORED_APPOINTMENT).apply();
    }

    /**
     * Stops arrival monitoring altogether: the monitored appointment is forgotten and the service
     * ends.
     */
    public static void stopMonitoring(Context context) {
        clearMonitoredRegions(context);
        context.stopService(new Intent(context, AppointmentArrivalService.class));
    }

    /**
     * Updates monitoring after the device starts again: the stored appointment is handed to the
     * service once more.
     */
    public static void refreshMonitoring(Context context) {
        MonitoredForArrivalAppointment appointment = getMonitoredAppointment(context);
        if (appointment != null) {
            resetMonitoring(context, appointment);
        }
    }

    /**
     * Records that the patient arrived for the appointment: it is no longer monitored.
     */
    public static void recordArrival(Context context, ArrivalAppointment appointment) {
        MonitoredForArrivalAppointment monitored = getMonitoredAppointment(context);
        if (monitored != null && monitored.getCsn() != null && monitored.getCsn().equals(appointment.getCsn())) {
            clearMonitoredRegions(context);
        }
    }

    /**
     * @param geofenceId The id of the geofence that was entered.
     * @param consume Whether the appointment is forgotten once read.
     * @return The monitored appointment of the geofence, or null when another one is monitored.
     */
    public static ArrivalAppointment getAppointment(Context context, String geofenceId, boolean consume) {
        MonitoredForArrivalAppointment appointment = getMonitoredAppointment(context);
        if (appointment == null || geofenceId == null || !geofenceId.equals(appointment.getGeofenceId())) {
            return null;
        }
        if (consume) {
            getPreferences(context).edit().remove(KEY_MONITORED_APPOINTMENT).apply();
        }
        return appointment;
    }

    /**
     * The patient wants to be asked again later: the appointment is monitored again.
     */
    public static void remindLater(Context context, ArrivalAppointment appointment) {
        resetMonitoring(context, appointment);
    }

    /**
     * A check-in is about to be sent: the monitored appointment is set aside and not watched
     * meanwhile.
     */
    public static void prepareForCheckIn(Context context) {
        MonitoredForArrivalAppointment appointment = getMonitoredAppointment(context);
        clearMonitoredRegions(context);
        if (appointment != null) {
            getPreferences(context).edit().putString(KEY_CHECK_IN_APPOINTMENT, appointment.toMessage()).apply();
        }
    }

    /**
     * The check-in request failed: the appointment set aside for it is monitored again.
     */
    public static void onCheckInFailed(Context context, String csn) {
        SharedPreferences preferences = getPreferences(context);
        String message = preferences.getString(KEY_CHECK_IN_APPOINTMENT, null);
        preferences.edit().remove(KEY_CHECK_IN_APPOINTMENT).apply();
        if (message != null) {
            ArrivalAppointment appointment = new ArrivalAppointment(message);
            if (csn != null && csn.equals(appointment.getCsn())) {
                resetMonitoring(context, appointment);
            }
        }
    }
}
