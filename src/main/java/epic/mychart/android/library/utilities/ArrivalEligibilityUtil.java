package epic.mychart.android.library.utilities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import epic.mychart.android.library.api.general.WPAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.location.models.ArrivalAppointment;

import java.util.Date;

/**
 * Whether arrival monitoring may run: for the device (location permission and services), for the
 * user (onboarding seen), for a patient and for an appointment.
 */
public final class ArrivalEligibilityUtil {

    private ArrivalEligibilityUtil() {
    }

    public static boolean hasShownOnboarding() {
        return CookieStore.getBoolean(PreferenceKeys.getArrivalPromptShownKey(), false);
    }

    public static void markOnboardingSeen() {
        CookieStore.putBoolean(PreferenceKeys.getArrivalPromptShownKey(), true);
    }

    /**
     * @return Whether the app may use the device's precise location.
     */
    public static boolean isEligible(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return Whether the device's location services are on.
     */
    public static boolean isLocationEnabled(Context context) {
        return com.brivitra.patientengagement.core.utilities.LocationUtil.isLocationEnabled(context);
    }

    /**
     * @return Whether the permission or the location services that monitoring needs are missing.
     */
    public static boolean isMissingSetupRequirement() {
        Context context = MyChartManager.applicationContext;
        return context == null || !isEligible(context) || !isLocationEnabled(context);
    }

    /**
     * @return Whether arrival monitoring runs: the user has seen the onboarding and nothing it needs
     * is missing.
     */
    public static boolean isArrivalMonitoringEnabled(Context context) {
        return hasShownOnboarding() && isEligible(context) && isLocationEnabled(context);
    }

    public static boolean isArrivalEnabled(Context context) {
        return isArrivalMonitoringEnabled(context);
    }

    /**
     * @return Whether the patient's appointments may be monitored: the user sees them.
     */
    public static boolean isAvailableForAccess(PatientAccess link) {
        return link != null && !link.isAccessRefused() && link.hasSecurityPoint("APPOINTMENTS");
    }

    /**
     * @return Whether the appointment can be arrived at by the app: a scheduled visit, not yet
     * arrived at, that allows arrival, has its department's coordinates, and has not ended.
     */
    public static boolean isEligibleForArrival(Appointment appointment) {
        Date start = appointment.getStartDate();
        if (start == null || appointment.getStatus() != Appointment.Status.Scheduled || appointment.hasArrived()
                || appointment.getArrivalAllowedStatus() == Appointment.ArrivalAllowedStatus.NO || appointment.isArrivalDisabled()
                || appointment.getCoordinates() == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        long end = start.getTime() + Math.max(appointment.getDurationMinutes(), 0) * 60 * 1000L;
        return end >= now;
    }

    public static boolean usesGeofence(ArrivalAppointment appointment) {
        return appointment != null && appointment.getSelfArrivalMechanism() == WPAppointmentSelfArrivalMechanism.GEOFENCE
                && appointment.hasCoordinates();
    }

    public static boolean usesBeacons(ArrivalAppointment appointment) {
        return appointment != null && appointment.getSelfArrivalMechanism() == WPAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS
                && !StringUtil.isNullOrEmpty(appointment.getBeaconUuid());
    }

    public static boolean isGeolocationEligible(ArrivalAppointment appointment) {
        return usesGeofence(appointment);
    }

    public static boolean isBeaconEligible(ArrivalAppointment appointment) {
        return usesBeacons(appointment);
    }
}
