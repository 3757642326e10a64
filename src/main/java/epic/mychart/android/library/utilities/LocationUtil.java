/*
 * Decides whether appointment arrival monitoring can run, by combining device checks (location and
 * Bluetooth permissions, location service, Bluetooth state, exact-alarm access), server and
 * security-point checks per patient account, and per-appointment data (CSN, arrival status,
 * arrival window, coordinates or location text). State lives in PreferenceStore under the
 * arrival-prompt and arrival-monitoring keys, and getArrivalFeatureStatus turns that pair into a
 * feature status. isArrivalMonitoringReady is the combined gate: stored preference, then location
 * prerequisites, then beacon checks. isSameMonitoredAppointment compares an appointment with the
 * one AppointmentArrivalMonitoringManager has stored, first by CSN and start time, then by
 * geofence coordinates or location text.
 */
package epic.mychart.android.library.utilities;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.permissions.PermissionUtil;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.general.FeatureAccess;
import epic.mychart.android.library.general.PatientAccount;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;

import java.util.Date;
import java.util.List;

public class LocationUtil {

    /**
     * Prerequisites for arrival monitoring permissions
     */
    public enum LocationPermissionStatus {
        ALL_PREREQUISITE_MET,
        MISSING_MULTIPLE_LOCATION_PERMISSIONS,
        MISSING_BACKGROUND_LOCATION_PERMISSION,
        MISSING_PRECISE_LOCATION_PERMISSION,
        MISSING_GENERAL_LOCATION_PERMISSION,
        MISSING_LOCATION_SERVICE
    }

    /**
     * This enum defines all the known states the arrival feature can be in
     */
    @SuppressWarnings("unused")
    public enum ArrivalFeatureStatus {
        /**
         * None of the states below were detected
         */
        FEATURE_UNKNOWN(0),
        /**
         * The user has never gone past the arrival prompt, so the feature is not set up
         */
        FEATURE_NOT_SETUP(1),
        /**
         * The user has declined the arrival prompt
         */
        FEATURE_DECLINED(2),
        /**
         * The user actively disabled the arrival notifications
         */
        FEATURE_USER_DISABLED(3),
        /**
         * The feature is currently enabled in app
         */
        FEATURE_ENABLED(4);

        /**
         * Integer code for each status, from 0 for FEATURE_UNKNOWN to 4 for FEATURE_ENABLED,
         * returned by getValue.
         */
        private int _value;
        ArrivalFeatureStatus(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

    }

    /**
     * Checks if the given context can use arrival monitoring.
     * @param context An Android context for checking permissions
     * @return True if the device can use arrival monitoring; false otherwise.
     */
    public static boolean canUseArrivalMonitoring(Context context) {
        // When the current server has beacon arrival off, no beacon checks apply and the result is
        // true whatever the device state.
        if (!SessionUtil.isBluetoothArrivalEnabled()) {
            return true;
        }

        // Short-circuits left to right, so Bluetooth state and alarm access are only queried once
        // the beacon permission group is granted.
        return PermissionUtil.checkPermission(context, PermissionGroup.BLUETOOTH_BEACONS) && //checks necessary permissions
                isBluetoothEnabled(context) && //checks if bluetooth is installed and enabled
                canScheduleAlarms(context); //checks if exact alarms can be scheduled
    }

    /**
     * A geofence needs a region id and at least one non-zero coordinate; latitude 0 with longitude
     * 5 passes, while exactly 0,0 counts as no coordinates.
     */
    public static boolean hasMonitoredCoordinates(MonitoredForArrivalAppointment appointment) {
        return appointment.getGeofence() != null && appointment.getGeofence().getRequestId() != null &&
                (appointment.getGeofence().getLatitude() != 0 || appointment.getGeofence().getLongitude() != 0);
    }

    /**
     * Checks run in order and the first failure returns false; only after CSN, external
     * organization, allowed status and arrival window all pass does the result depend on having
     * coordinates or location text.
     */
    public static boolean isEligibleForArrivalMonitoring(Appointment appointment) {
        // no CSN, no monitoring
        if (StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
            return false;
        }

        // If external, can't use geolocation
        if (FeatureAccess.isServiceAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER) && appointment.getOrganization().isExternal()) {
            return false;
        }

        // cannot arrive at appt
        if (appointment.getArrivalAllowedStatus() == Appointment.ArrivalAllowedStatus.NO) {
            return false;
        }

        // If we don't know if the user can arrive and the arrival status is not open, then we can't monitor arrival
        if (appointment.getArrivalAllowedStatus() == Appointment.ArrivalAllowedStatus.UNKNOWN && !isArrivalStatusOpen(appointment)) {
            return false;
        }

        // If the time window for arrival has not even started, we cannot monitor now
        if (!isArrivalWindowOpen(appointment)) {
            return false;
        }

        // Geofencing requires coordinates
        boolean canGeofence = hasAppointmentCoordinates(appointment);

        // Otherwise, location text must be present
        boolean hasLocationValue = hasAppointmentLocation(appointment);

        // if we have coordinates or a location line, pass, otherwise fail
        return canGeofence || hasLocationValue;

    }

    /**
     * A suppressed location fails even when a location name is present; otherwise a non-empty
     * location name is required.
     */
    public static boolean hasAppointmentLocation(Appointment appointment) {
        if(appointment.isLocationSuppressed()) {
            return false;
        }
        return  appointment.getDepartment() != null &&
                !StringUtil.isNullOrEmpty(appointment.getDepartment().getName());
    }

    /**
     * Suppression wins over stored coordinates; like hasMonitoredCoordinates, a point at exactly
     * 0.0,0.0 is treated as missing.
     */
    public static boolean hasAppointmentCoordinates(Appointment appointment) {
        if (appointment.isCoordinatesSuppressed()) {
            return false;
        }

        if (appointment.getCoordinates() == null) {
            return false;
        }

        return appointment.getCoordinates().longitude != 0.0 || appointment.getCoordinates().latitude != 0.0;
    }

    /**
     * Checks if Bluetooth permissions are declared and Bluetooth hardware is available.
     * @param context An Android context.
     * @return True if Bluetooth hardware is available and the permissions are declared.
     */
    public static boolean isBluetoothAvailable(Context context) {
        // Only checks that some Bluetooth permission is declared in the manifest, not that it is
        // granted, before checking for a default adapter.
        if (!PermissionUtil.hasAnyPermissionsDeclaredInManifest(context, PermissionGroup.BLUETOOTH_ALL)) {
            return false;
        }

        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * Checks if bluetooth permissions are declared, and if bluetooth is actually turned on.
     * @param context An Android context.
     * @return True if Bluetooth is enabled and permissions are declared.
     */
    public static boolean isBluetoothEnabled(Context context) {
        // Same manifest check as isBluetoothAvailable, plus the adapter must exist and be switched
        // on.
        if (!PermissionUtil.hasAnyPermissionsDeclaredInManifest(context, PermissionGroup.BLUETOOTH_ALL)) {
            return false;
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Arrival counts as open only if it is not disabled, not already arrived, has the DEFAULT
     * status with status code 0, is not cancelled, and neither an arrival alert nor an action
     * sheet has been shown.
     */
    private static boolean isArrivalStatusOpen(Appointment appointment) {
        if(appointment.isArrivalDisabled()) {
            return false;
        }

        //Check if the person has already arrived
        if (appointment.hasArrived()) {
            return false;
        }

        //Check if the arrival status is no longer the default
        if (appointment.getArrivalStatus() != Appointment.ArrivalStatus.DEFAULT) {
            return false;
        }

        if (appointment.getArrivalStatusCode() != 0) {
            return false;
        }

        //Check if the arrival has been cancelled
        if (appointment.isArrivalCancelled()) {
            return false;
        }

        // if we have displayed an alert or an action sheet
        //  don't display the arrival status on the card
        return !appointment.isArrivalAlertShown() && !appointment.isArrivalActionSheetShown();
    }

    /**
     * Only the location name is checked; address and city are compared later in
     * isSameMonitoredAppointment.
     */
    public static boolean hasLocationText(MonitoredForArrivalAppointment appointment) {
        // check for location text
        return !StringUtil.isNullOrEmpty(appointment.getLocationName());
    }

    /**
     * Reports whether exact alarms may be scheduled through the system AlarmManager; used by both
     * canUseArrivalMonitoring and hasArrivalPrerequisites.
     */
    public static boolean canScheduleAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        return alarmManager.canScheduleExactAlarms();
    }

    /**
     * Without a window start time the window is closed; otherwise it is open once the start time
     * is before the current service time, or when the appointment start time is open.
     */
    private static boolean isArrivalWindowOpen(Appointment appointment) {
        if (appointment.getArrivalWindowStartTime() == null) {
            return false;
        }

        Date now = AppointmentService.getCurrentTime();

        // Built with 0 where isSameMonitoredAppointment passes the configured arrival window
        // minutes, and used only for isAppointmentStartTimeOpen.
        MonitoredForArrivalAppointment monitoredArrivalAppointment = new MonitoredForArrivalAppointment(appointment, 0);
        return appointment.getArrivalWindowStartTime().before(now) || monitoredArrivalAppointment.isAppointmentStartTimeOpen();
    }

    /**
     * Finds if any user has arrival enabled.
     *
     * @return True if a patient account is eligible for arrival.
     */
    public static boolean hasArrivalEnabledUser() {
        // Returns on the first eligible account; with no accounts the loop never runs and the
        // result is false.
        for (PatientAccount patientAccount : (List<PatientAccount>) PatientAccount.getAccounts()) {
            if (isArrivalEligibleUser(patientAccount)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null context is rejected up front because every later check needs one.
     */
    public static boolean isArrivalMonitoringReady(Context context) {
        if(context == null) {
            return false;
        }
        // Order is stored user preference, then location permissions, location service and exact
        // alarms, then the beacon checks.
        return isArrivalMonitoringEnabled() && hasArrivalPrerequisites(context) && LocationUtil.canUseArrivalMonitoring(context);
    }

    public static void resetArrivalPrompt() {
        PreferenceStore.setBoolean(PreferenceKeys.getArrivalPromptShownKey(), false);
    }

    /**
     * Checks if the given appointment is the same as the appointment currently monitored for arrival.
     * @param appointment The appointment to compare to the stored one.
     * @param context A Context, used to access the stored appointment.
     * @return True if the appointment is the same as the stored one; false otherwise.
     */
    public static boolean isSameMonitoredAppointment(Appointment appointment, Context context) {

        // An appointment with arrival disabled never matches, even if it is the stored one.
        if (appointment.isArrivalDisabled()) {
            return false;
        }

        MonitoredForArrivalAppointment storedAppointment = AppointmentArrivalMonitoringManager.getMonitoredAppointment(context);
        if (storedAppointment == null) {
            return false;
        }
        // Wrapped with the configured arrival window minutes so its CSN, start time, geofence and
        // location fields can be compared with the stored entry field by field.
        MonitoredForArrivalAppointment newAppointment = new MonitoredForArrivalAppointment(appointment, FeatureAccess.getArrivalWindowMinutes());

        if (!storedAppointment.getCsn().equals(newAppointment.getCsn())) {
            return false;
        }

        if (!storedAppointment.getAppointmentStartTime().equals(newAppointment.getAppointmentStartTime())) {
            return false;
        }

        // The branch is chosen by the stored entry: if it has coordinates, only exact latitude and
        // longitude equality decides; location text is consulted only when it has none.
        if (hasMonitoredCoordinates(storedAppointment)) { //if the appointment has coordinates, we will compare just coordinates
            if (newAppointment.getGeofence() == null || storedAppointment.getGeofence() == null) {
                return false;
            }
            double latitude1 = storedAppointment.getGeofence().getLatitude();
            double longitude1 = storedAppointment.getGeofence().getLongitude();
            double latitude2 = newAppointment.getGeofence().getLatitude();
            double longitude2 = newAppointment.getGeofence().getLongitude();
            return latitude1 == latitude2 && longitude1 == longitude2;
        } else if (hasLocationText(storedAppointment)) { //if the new appointment name or address does not match at all, we will not consider it the same appointment
            String locationName1 = storedAppointment.getLocationName();
            String locationName2 = newAppointment.getLocationName();
            if (StringUtil.isNullOrEmpty(locationName1)) {
                return false;
            }
            if (StringUtil.isNullOrEmpty(locationName2)) {
                return false;
            }
            if (!locationName1.equalsIgnoreCase(locationName2)) {
                return false;
            }

            String address1 = storedAppointment.getAddress();
            String address2 = newAppointment.getAddress();
            // Address rule: both empty returns true at once without comparing cities; stored set
            // with new empty returns false; stored empty with new set returns true; both set must
            // match ignoring case.
            if (StringUtil.isNullOrEmpty(address1) && StringUtil.isNullOrEmpty(address2)) {
                return true;
            } else if (!StringUtil.isNullOrEmpty(address1) && StringUtil.isNullOrEmpty(address2)) {
                return false;
            } else if (StringUtil.isNullOrEmpty(address1) && !StringUtil.isNullOrEmpty(address2)) {
                return true;
            } else if (!address1.equalsIgnoreCase(address2)) {
                return false;
            }

            String city1 = storedAppointment.getCity();
            String city2 = newAppointment.getCity();
            // City uses the same rule as address; for example stored city empty and new city set
            // returns true.
            if (StringUtil.isNullOrEmpty(city1) && StringUtil.isNullOrEmpty(city2)) {
                return true;
            } else if (!StringUtil.isNullOrEmpty(city1) && StringUtil.isNullOrEmpty(city2)) {
                return false;
            } else if (StringUtil.isNullOrEmpty(city1) && !StringUtil.isNullOrEmpty(city2)) {
                return true;
            } else if (!city1.equalsIgnoreCase(city2)) {
                return false;
            }
            return true;
        }

        // Reached only when the stored entry has neither coordinates nor location text, which
        // never counts as a match.
        return false;

    }

    /**
     * Checks the user's device for the location permissions and services and the exact alarm access needed for arrival monitoring
     * @param context An Android context, to check permissions
     * @return True if the necessary permissions are given; false otherwise.
     */
    public static boolean hasArrivalPrerequisites(Context context) {
        // Location permission status and exact-alarm access must both pass; Bluetooth is not
        // checked here.
        return getLocationPermissionStatus(context) == LocationPermissionStatus.ALL_PREREQUISITE_MET && canScheduleAlarms(context);
    }



    public static boolean isArrivalPromptShown() {
        // Defaults to false when the key has never been written.
        return PreferenceStore.getBoolean(PreferenceKeys.getArrivalPromptShownKey(), false);
    }


    public static boolean isArrivalMonitoringEnabled() {
        // Defaults to false, so an unset key reads as monitoring off.
        return PreferenceStore.getBoolean(PreferenceKeys.getArrivalMonitoringKey(),false);
    }
    /**
     * Missing-permission checks come before the location-service check; for example background
     * granted but location missing yields MISSING_PRECISE_LOCATION_PERMISSION, and the service is
     * only checked once both permissions are granted.
     */
    public static LocationPermissionStatus getLocationPermissionStatus(Context context) {
        boolean hasBackgroundLocationPermission = PermissionUtil.checkPermission(context, PermissionGroup.BACKGROUND_LOCATION);
        boolean hasLocationPermission = PermissionUtil.checkPermission(context, PermissionGroup.LOCATION);

        if (!hasBackgroundLocationPermission && !hasLocationPermission) {
            return LocationPermissionStatus.MISSING_MULTIPLE_LOCATION_PERMISSIONS;
        } else if (!hasBackgroundLocationPermission) {
            return LocationPermissionStatus.MISSING_BACKGROUND_LOCATION_PERMISSION;
        } else if (!hasLocationPermission) {
            return LocationPermissionStatus.MISSING_PRECISE_LOCATION_PERMISSION;
        }
        else if (!com.brivitra.patientengagement.core.utilities.LocationUtil.isLocationEnabled(context)) {
            return LocationPermissionStatus.MISSING_LOCATION_SERVICE;
        }
        return LocationPermissionStatus.ALL_PREREQUISITE_MET;
    }

    public static void setArrivalMonitoringEnabled(boolean enabled) {
        PreferenceStore.setBoolean(PreferenceKeys.getArrivalMonitoringKey(), enabled);
    }

    public static boolean isArrivalEligibleUser(PatientAccount patientAccount) {
        // Uses the current user from FeatureAccess, so the result can change when that user
        // changes.
        return isArrivalAllowedForUser(patientAccount, FeatureAccess.getCurrentUser());
    }

    /**
     * Null account or user, or a user restricted to proxy subject access, is never allowed;
     * otherwise both the geolocation self-arrival and appointment review security points must be
     * present on the account.
     */
    public static boolean isArrivalAllowedForUser(PatientAccount patientAccount, IPEUser currentUser) {
        if (patientAccount == null || currentUser == null) {
            return false;
        }

        if (currentUser.isRestrictedToProxySubjectAccess()) {
            return false;
        }

        boolean geolocationArrivalSetting = FeatureAccess.hasSecurityPoint("GEOLOCATIONSELFARRIVAL", patientAccount);
        boolean isAppointmentsAvailable = FeatureAccess.hasSecurityPoint("APPTREVIEW", patientAccount);

        return geolocationArrivalSetting && isAppointmentsAvailable;
    }

    /**
     * An enabled preference wins; otherwise a shown prompt with the monitoring key written means
     * the user turned it off, a shown prompt with the key never written means declined, and no
     * prompt means not set up.
     */
    public static ArrivalFeatureStatus getArrivalFeatureStatus() {
        if (isArrivalMonitoringEnabled()) {
            return ArrivalFeatureStatus.FEATURE_ENABLED;
        }

        if (isArrivalPromptShown()) {
            if (PreferenceStore.isKeySet(PreferenceKeys.getArrivalMonitoringKey())) {
                return ArrivalFeatureStatus.FEATURE_USER_DISABLED;
            } else {
                return ArrivalFeatureStatus.FEATURE_DECLINED;
            }
        } else {
            return ArrivalFeatureStatus.FEATURE_NOT_SETUP;
        }

    }
}
