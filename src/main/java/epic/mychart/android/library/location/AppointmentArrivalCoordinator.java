package epic.mychart.android.library.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIAppointmentLocationManager;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.general.WPAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.api.interfaces.IWPAppointment;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentServiceClient;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity;
import epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity;
import epic.mychart.android.library.location.models.ArrivalAppointment;
import epic.mychart.android.library.location.models.ArrivalStatus;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.pushnotifications.PushDeepLinks;
import epic.mychart.android.library.utilities.ArrivalEligibilityUtil;
import epic.mychart.android.library.utilities.CookieStore;
import epic.mychart.android.library.utilities.NotificationBuilder;
import epic.mychart.android.library.utilities.NotificationIntentFactory;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Coordinates appointment self-arrival monitoring and check-in.
 */
public final class AppointmentArrivalCoordinator {
    /**
     * Read and written through setMonitoringActive and markMonitoringActive; markMonitoringActive
     * returns the old value, so only the first caller after a reset sees false.
     */
    protected static final AtomicBoolean monitorFlag = new AtomicBoolean(false);

    /**
     * Held from a successful tryAcquireUpdateLock until finishUpdate or resetState clears it;
     * every early return in startUpdate goes through finishUpdate, so the lock is never left set
     * by it.
     */
    private static final AtomicBoolean updateLock = new AtomicBoolean(false);
    private static boolean monitoringActive;

    private static CheckInWorkflowListener checkInListener;

    /**
     * Never null after class load: finishUpdate and resetState replace it with a no-op listener,
     * so calls on it need no null check.
     */
    private static AppointmentUpdateListener updateListener = createUpdateListener();

    private static boolean checkInPending;

    /**
     * Set by callers ahead of an update; startUpdate consumes it once and clears it whether or not
     * it matched the current account.
     */
    private static ArrivalAppointment pendingAppointment;

    private static ArrivalHandler arrivalHandler;

    private static ArrivalHandler defaultArrivalHandler = new DefaultArrivalHandler();

    /**
     * Listener that allows clients of {@link #startUpdate(Context, AppointmentUpdateListener)} to receive the resulting monitored appointment.
     */
    public interface AppointmentUpdateListener {
        void didFinishUpdate(IWPAppointment appointment);
    }

    /**
     * Listener that receives information about the state of the check-in workflow.
     */
    public interface CheckInWorkflowListener {
        void didCancelCheckInWorkflow();

        void didFinishCheckInWorkflow(IWPAppointment.WPAppointmentArrivalStatus progressStatus);
    }

    /**
     * Handles arrival notifications.
     */
    public interface ArrivalHandler {
        /**
         * Handles arrival from a monitored appointment.
         * @param context The current context.
         * @param appointment The appointment to arrive at.
         */
        void onArrival(Context context, ArrivalAppointment appointment);
    }

    /**
     * Begins an update to check for nearby appointments and start/stop monitoring based on the results.
     *
     * @param context  The current context
     * @param callback an {@link AppointmentUpdateListener} to subscribe to callback
     */
    public static void startUpdate(Context context, AppointmentUpdateListener callback) {
        // Only allow one update at a time
        if (!tryAcquireUpdateLock()) return;
        updateListener = callback;

        // Abort if the user is not logged in
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
            // finishUpdate also releases the update lock, so this return leaves the next
            // startUpdate free to run.
            finishUpdate(context, null);
            return;
        }

        // Clear the monitoredAppointment if not authenticated with any access
        if (SessionUtil.getAccessCount() == 0) {
            // The callback still receives the currently monitored appointment, but monitoring
            // itself is left running here.
            finishUpdate(context, AppointmentArrivalMonitoringManager.getMonitoredAppointment(context));
            return;
        }

        // Abort if app doesn't have access to appointment-based regions
        if (WPAPIAppointmentLocationManager.accessResultForAppointmentMonitoring(context) != WPAPIAccessResult.ACCESS_ALLOWED) {
            finishUpdate(context, AppointmentArrivalMonitoringManager.getMonitoredAppointment(context));
            // finishUpdate runs first, so the listener sees the appointment that was monitored
            // before monitoring stops.
            AppointmentArrivalMonitoringManager.stopMonitoring(context);
            return;
        }

        // If a pending appointment is set.
        if (pendingAppointment != null) {
            // If the user is currently logged in to proper organization/ account, handle arrival.
            // Otherwise, do normal flow.
            String targetOrgId = pendingAppointment.getOrganizationId();
            String targetAccountId = pendingAppointment.getAccountId();
            String currentAccountId = null;
            // Only the first user in the session context is compared; if the users list is empty,
            // get(0) throws rather than leaving the id null.
            if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getUsers() != null && ContextProvider.get().getContext().getUsers().get(0) != null) {
                currentAccountId = ContextProvider.get().getContext().getUsers().get(0).getIdentifier();
            }
            boolean validDeeplink = !StringUtil.isNullOrEmpty(targetOrgId) && PushDeepLinks.isServerMatching(targetOrgId);
            // Both ids must be non-empty, and they are compared ignoring case; a missing id on
            // either side never counts as a match.
            boolean sameAccount = !(StringUtil.isNullOrEmpty(currentAccountId) || StringUtil.isNullOrEmpty(targetAccountId)) && currentAccountId.equalsIgnoreCase(targetAccountId);
            if (validDeeplink && sameAccount) {
                getArrivalHandler().onArrival(context, pendingAppointment);
                setPendingAppointment(null);
                finishUpdate(context, null);
                return;
            }
            // A pending appointment for another account is dropped, not kept for a later update.
            setPendingAppointment(null);
        }

        // Stored before the fetch so the asynchronous path through finishUpdate reports to this
        // caller; any earlier listener is replaced without being notified.
        updateListener = callback;
        // If user enabled self check-in,
        if (ArrivalEligibilityUtil.isArrivalMonitoringEnabled(context)) {
            // The location request only refreshes the cached last location, which scheduleArrival
            // reads later, possibly before a fresh fix arrives.
            LocationClientManager.getInstance(context).requestLocation();
        }
        checkAllAppointments(context);
    }

    /**
     * Verifies that an appointment is suitable for self arrival and, if so, begins the self arrival flow for that
     * appointment. Otherwise resets appointment arrival monitoring.
     *
     * @param context The current context.
     * @param appointment The appointment to begin self arrival for.
     */
    public static void scheduleArrival(Context context, Appointment appointment, int linkIndex) {
        ArrivalAppointment arrivalAppointment = new ArrivalAppointment(appointment, linkIndex);
        // The update is completed before arrival handling, so the lock is released even if
        // onArrival or resetMonitoring starts another update.
        finishUpdate(context, arrivalAppointment);
        // Immediate arrival needs all three: geofence mechanism, last known location inside the
        // region, and an open arrival window; otherwise monitoring is restarted for this
        // appointment.
        if (ArrivalEligibilityUtil.usesGeofence(arrivalAppointment) && arrivalAppointment.isWithinRegion(LocationClientManager.getInstance(context).getLastLocation()) && arrivalAppointment.isArrivalWindowOpen()) {
            getArrivalHandler().onArrival(context, arrivalAppointment);
        }
        else {
            // Reset monitoring
            AppointmentArrivalMonitoringManager.resetMonitoring(context, arrivalAppointment);
        }
    }

    /**
     * Records the arrival at a monitored appointment and handles it.
     *
     * @param context The current context.
     * @param appointment The appointment that was arrived at.
     */
    public static void processArrival(Context context, ArrivalAppointment appointment) {
        if (appointment == null) {
            return;
        }
        AppointmentArrivalMonitoringManager.recordArrival(context, appointment);
        handleArrival(context, appointment);
    }

    /**
     * Starts check-in for the arrived appointment when the matching account is in the foreground,
     * otherwise shows an arrival notification.
     *
     * @param context The current context.
     * @param appointment The appointment that was arrived at.
     */
    public static void handleArrival(Context context, ArrivalAppointment appointment) {
        // Any pending appointment is cleared because this arrival is being handled now.
        setPendingAppointment(null);
        boolean fullyAuthenticated = WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED;
        boolean appInForeground = MyChartManager.isAppInForeground();
        String targetOrgId = appointment.getOrganizationId();
        String targetAccountId = appointment.getAccountId();
        if (fullyAuthenticated) {
            String currentAccountId = null;
            if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getUsers() != null && ContextProvider.get().getContext().getUsers().get(0) != null) {
                currentAccountId = ContextProvider.get().getContext().getUsers().get(0).getIdentifier();
            }
            boolean validDeeplink = !StringUtil.isNullOrEmpty(targetOrgId) && PushDeepLinks.isServerMatching(targetOrgId);
            boolean sameAccount = !StringUtil.isNullOrEmpty(currentAccountId) && !StringUtil.isNullOrEmpty(targetAccountId) && currentAccountId.equalsIgnoreCase(targetAccountId);
            if (appInForeground) {
                if (validDeeplink) {
                    if (sameAccount) {
                        // Outside an activity, the app cannot start check-in directly, so an
                        // ordered broadcast restricted to this package carries the appointment
                        // instead.
                        if (!(context instanceof AppCompatActivity) && !(context instanceof Activity)) {
                            Intent arrivedIntent = new Intent("epic.mychart.android.library.location.ARRIVED");
                            arrivedIntent.setPackage(context.getPackageName());
                            arrivedIntent.putExtra("appt", appointment.toExtra());
                            context.sendOrderedBroadcast(arrivedIntent, null);
                        }
                        else {
                            WPAppointmentSelfArrivalMechanism selfArrivalMechanism = appointment.getSelfArrivalMechanism();
                            Intent checkInIntent = createCheckInIntent(context, appointment.getCsn(), appointment.getDisplayTime(), appointment.getPatient(),
                                    selfArrivalMechanism == WPAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS,
                                    selfArrivalMechanism == WPAppointmentSelfArrivalMechanism.USER_INITIATED, true, appointment);
                            if (checkInIntent != null) {
                                context.startActivity(checkInIntent);
                            }
                        }
                    }
                }
                else {
                    // In the foreground, an unsupported organization shows the wrong-provider
                    // message, while a supported organization with a different account does
                    // nothing.
                    showArrivalNotification(context, appointment, targetOrgId, true);
                }
            }
            else if (validDeeplink) {
                if (sameAccount) {
                    // In the background, a supported organization with a matching account shows
                    // the arrival message; a mismatched account shows nothing.
                    showArrivalNotification(context, appointment, targetOrgId, false);
                }
            }
            else {
                showArrivalNotification(context, appointment, targetOrgId, true);
            }
        }
        else {
            // When not fully authenticated, the account cannot be checked, so the regular arrival
            // message is always shown.
            showArrivalNotification(context, appointment, targetOrgId, false);
        }
    }

    /**
     * Returns true if the caller is able to acquire the lock to update monitoring
     */
    public static boolean tryAcquireUpdateLock() {
        // Returns true only for the caller that changes the flag from false to true; concurrent
        // callers get false and must not run an update.
        return updateLock.compareAndSet(false, true);
    }

    /**
     * Sets whether an appointment monitoring update is happening.
     */
    public static void setUpdateLock(boolean updating) {
        updateLock.set(updating);
    }

    /**
     * Sets the pendingAppointment that should be marked as arrived when the next update is requested.
     */
    public static void setPendingAppointment(ArrivalAppointment appointment) {
        pendingAppointment = appointment;
    }

    /**
     * Determines the arrival status of the user.
     *
     * @param context The current context.
     */
    public static ArrivalStatus getArrivalStatus(Context context) {
        // Enabled wins over every other state; onboarding is checked before setup requirements.
        if (ArrivalEligibilityUtil.isArrivalMonitoringEnabled(context)) {
            return ArrivalStatus.ENABLED;
        }
        if (!ArrivalEligibilityUtil.hasShownOnboarding()) {
            return ArrivalStatus.ONBOARDING_NOT_SHOWN;
        }
        if (ArrivalEligibilityUtil.isMissingSetupRequirement()) {
            return ArrivalStatus.MISSING_SETUP_REQUIREMENT;
        }
        return ArrivalStatus.DISABLED;
    }

    public static CheckInWorkflowListener getCheckInListener() {
        return checkInListener;
    }

    public static void setCheckInListener(CheckInWorkflowListener listener) {
        checkInListener = listener;
    }

    public static void clearCheckInListener() {
        checkInListener = null;
    }

    /**
     * Sets monitoring active status
     */
    public static void setMonitoringActive(boolean active) {
        monitorFlag.set(active);
    }

    /**
     * Marks monitoring active status and returns the previous status
     */
    public static boolean markMonitoringActive() {
        return monitorFlag.getAndSet(true);
    }


    /**
     * Resets appointment self arrival to the initial state
     */
    public static synchronized void resetState(Context context) {
        // The waiting listener is told the current monitored appointment before it is dropped, so
        // a caller of startUpdate is not left waiting.
        if (updateListener != null) {
            updateListener.didFinishUpdate(AppointmentArrivalMonitoringManager.getMonitoredAppointment(context));
        }

        updateListener = createUpdateListener();
        // monitoringActive is reset here alongside the atomic flags.
        monitoringActive = false;
        checkInPending = false;
        monitorFlag.set(false);
        updateLock.set(false);
    }

    /**
     * Stops monitoring, adds the specified appointment to the blacklist and starts a new update.
     *
     * @param context The current context.
     * @param csn The csn of the appointment to blacklist.
     */
    public static void addToBlacklist(Context context, String csn) {
        AppointmentArrivalMonitoringManager.stopMonitoring(context);
        // The set from the store is changed and written back; the next update prunes entries that
        // no longer match an appointment.
        Set<String> appointmentBlacklist = CookieStore.getStringSet("wp_arrival_blacklist");
        appointmentBlacklist.add(csn);
        CookieStore.putStringSet("wp_arrival_blacklist", appointmentBlacklist);

        // Update the current appointment
        dispatchPendingUpdate(context);
    }

    /**
     * Sets the handler for arrival notifications. If none is set, {@link DefaultArrivalHandler} is used.
     *
     * @param handler the handler to use for arrival notifications
     */
    public static void setArrivalHandler(ArrivalHandler handler) {
        arrivalHandler = handler;
    }

    public static ArrivalHandler getArrivalHandler() {
        return arrivalHandler == null ? defaultArrivalHandler : arrivalHandler;
    }

    /**
     * Starts an appointment update using the currently assigned update listener.
     *
     * @param context The current context.
     */
    public static void dispatchPendingUpdate(Context context) {
        // Reuses the listener from the last startUpdate, or the no-op listener if that update
        // already finished.
        startUpdate(context, updateListener);
    }

    /**
     * Marks the update as complete and informs the update listener.
     *
     * @param context The current context.
     * @param monitoredAppointment The appointment that is being monitored.
     */
    public static void finishUpdate(Context context, ArrivalAppointment monitoredAppointment) {
        // Mark the update as done
        Intent complete = new Intent("APPOINTMENT_ARRIVAL_MONITORED_APPOINTMENT_UPDATED");
        // The local broadcast goes out before the lock is released and before the listener runs.
        LocalBroadcastManager.getInstance(context).sendBroadcast(complete);

        // Allow another update to run
        setUpdateLock(false);

        // Message the originating client with the updated monitoredAppointment
        if (updateListener != null) {
            updateListener.didFinishUpdate(monitoredAppointment);
        }

        // Yield listener ownership
        updateListener = createUpdateListener();
    }

    static void handleFailedSetup(Context context) {
        AppointmentArrivalMonitoringManager.clearMonitoredRegions(context);
        finishUpdate(context, null);

        boolean fullyAuthenticated = WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED;
        if (!fullyAuthenticated) {
            // The error toast only appears when the user is not fully authenticated.
            Toast.makeText(context, R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
        }
    }

    private static AppointmentUpdateListener createUpdateListener() {
        return new AppointmentUpdateListener() {
            public void didFinishUpdate(IWPAppointment appointment) {
                // Do nothing
            }
        };
    }

    private static void checkAllAppointments(Context context) {
        // A concurrent map, since each link's response callback fills its own list, possibly on
        // another thread.
        final Map<Integer, ArrayList<Appointment>> appointmentMap = new ConcurrentHashMap<>();
        // Create map of links where self arrival is enabled
        for (int linkIndex = 0; linkIndex < SessionUtil.getAccessCount(); linkIndex++) {
            PatientAccess link = SessionUtil.getAccess(linkIndex);
            if (ArrivalEligibilityUtil.isAvailableForAccess(link)) {
                appointmentMap.put(linkIndex, new ArrayList<Appointment>());
            }
        }

        // If self arrival is enabled for any link,
        // Gather appointments from all linked organizations
        if (appointmentMap.size() > 0) {
            // Shared by every callback so the last response can tell when all links have answered
            // and whether any failed.
            final AtomicInteger responseCount = new AtomicInteger(0);
            final AtomicBoolean responseError = new AtomicBoolean(false);
            for (final int linkIndex : appointmentMap.keySet()) {
                AppointmentServiceClient.fetchAppointments(linkIndex, new AppointmentsResponseCallback(appointmentMap, linkIndex, responseCount, responseError, context));
            }
        }
        else {
            // With no eligible link, monitored regions are cleared and the update ends with no
            // appointment.
            AppointmentArrivalMonitoringManager.clearMonitoredRegions(context);
            finishUpdate(context, null);
        }
    }

    static void findArrivalAppointment(Context context, Map<Integer, ArrayList<Appointment>> eligibleAppointments) {
        Appointment arrivalAppointment = null;
        int arrivalAppointmentLinkIndex = -1;

        Set<String> appointmentBlacklist = CookieStore.getStringSet("wp_arrival_blacklist");
        // Only blacklisted csns that are still returned are kept, so stale entries drop out of the
        // stored set.
        Set<String> updatedAppointmentBlacklist = new HashSet<>();

        // Find the earliest eligible appointment
        for (int linkIndex : eligibleAppointments.keySet()) {
            for (Appointment appointment : eligibleAppointments.get(linkIndex)) {
                // Skip appointments that have been blacklisted
                if (appointmentBlacklist.contains(appointment.getCsn())) {
                    updatedAppointmentBlacklist.add(appointment.getCsn());
                    continue;
                }

                // Find the earliest appointment that is eligible for self arrival
                if (!ArrivalEligibilityUtil.isEligibleForArrival(appointment)) continue;
                // Ties keep the appointment found first; Date.before is strict.
                if (arrivalAppointment == null || appointment.getStartDate().before(arrivalAppointment.getStartDate())) {
                    arrivalAppointment = appointment;
                    arrivalAppointmentLinkIndex = linkIndex;
                }
                // Only the first eligible appointment of each link is compared, so the lists are
                // assumed to be sorted by start time. Blacklisted appointments after it on that
                // link are never seen, so they drop off the stored blacklist.
                break;
            }
        }

        // Keep only the blacklist entries that still match a current appointment
        CookieStore.putStringSet("wp_arrival_blacklist", updatedAppointmentBlacklist);

        startArrivalFlow(context, arrivalAppointment, arrivalAppointmentLinkIndex);
    }

    public static void startArrivalFlow(Context context, Appointment arrivalAppointment, int arrivalAppointmentLinkIndex) {
        // Clear any existing region before creating a new one
        AppointmentArrivalMonitoringManager.clearMonitoredRegions(context);

        // If no appointment has been found, inform the update listener that the search is over.
        if (arrivalAppointment == null) {
            finishUpdate(context, null);
            return;
        }

        // Show onboarding if needed, otherwise schedule the arrival
        boolean needsOnboarding = !ArrivalEligibilityUtil.hasShownOnboarding() && context instanceof Activity;
        if (needsOnboarding) {
            UserContext proxyContext = ContextProvider.get().getContext(SessionUtil.getCurrentOrganization(), SessionUtil.getCurrentUser());
            Intent onboardingIntent = AppointmentArrivalSetupActivity.makeIntent(context, proxyContext, arrivalAppointment, arrivalAppointmentLinkIndex);
            context.startActivity(onboardingIntent);
        }
        else if (!ArrivalEligibilityUtil.isArrivalMonitoringEnabled(context)){
            finishUpdate(context, null);
        }
        else {
            scheduleArrival(context, arrivalAppointment, arrivalAppointmentLinkIndex);
        }
    }

    /**
     * Creates an Intent that can be used to launch the check-in activity for an appointment.
     *
     * @param context The current context.
     * @param appointmentCsn The CSN of the appointment to check in with.
     * @param epicLink The patient's chart access for the organization that owns the appointment.
     * @return An Intent that can be used to launch the check-in activity.
     */
    public static Intent createCheckInIntent(Context context, String appointmentCsn, Date appointmentStartTime, PatientAccess epicLink, boolean isAutoCheckIn, boolean isAutomaticCheckin) {
        // Uses the arrival-less form: not a notified arrival, with no ArrivalAppointment attached.
        return createCheckInIntent(context, appointmentCsn, appointmentStartTime, epicLink, isAutoCheckIn, isAutomaticCheckin, false, null);
    }

    /**
     * Creates an Intent that can be used to launch the check-in activity for an appointment.
     * @param context The current context.
     * @param appointmentCsn The CSN of the appointment to check in with.
     * @param epicLink The patient's chart access for the organization that owns the appointment.
     * @return An Intent that can be used to launch the check-in activity.
     */
    public static Intent createCheckInIntent(Context context, String appointmentCsn, Date appointmentStartTime, PatientAccess epicLink, boolean isAutoCheckIn, boolean isAutomaticCheckin, boolean isNotifiedArrival, ArrivalAppointment arrivalAppointment) {
        UserContext proxyContext = ContextProvider.get().getContext(SessionUtil.getCurrentOrganization(), SessionUtil.getCurrentUser(), epicLink);
        CheckInData checkInData = new CheckInData(appointmentCsn, appointmentStartTime, epicLink, isAutoCheckIn, isAutomaticCheckin, isNotifiedArrival, arrivalAppointment);
        return AppointmentArrivalCheckInActivity.makeIntent(context, proxyContext, checkInData);
    }

    private static void showArrivalNotification(Context context, ArrivalAppointment appointment, String orgId, boolean orgMismatch) {
        // Send arrival notification
        String title = context.getString(R.string.app_name);
        String message = context.getString(orgMismatch ? R.string.wp_geofence_wrong_provider_error : R.string.wp_geofence_correct_time_dwell_message);
        Intent intent = NotificationIntentFactory.createIntent(context, orgId, "");
        intent.putExtra("epic.mychart.android.library.device.notificationactivity#arrivedappt", appointment.toExtra());
        // The fixed id 199 with FLAG_UPDATE_CURRENT means a later arrival replaces the earlier
        // notification instead of stacking.
        NotificationBuilder.showNotification(context, title, message, 199, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Monitoring is marked inactive once the user has been notified.
        setMonitoringActive(false);
    }
}
