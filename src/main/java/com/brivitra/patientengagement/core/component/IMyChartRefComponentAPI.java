package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Interface defining the functionality of a Component which deals with MyChartRef components.
 */
@Keep
public interface IMyChartRefComponentAPI extends IComponentAPI {

    /**
     * Provides the appointment Id to tie to the location monitoring service.
     *
     * @param context the context to use to get the user setting containing the monitored appointment.
     * @return a appt Id of a future check-in appointment that the user is checking in for
     */
    String getMonitoredAppointmentCSN(Context context);

    /**
     * Get the current Person's Wpr Id. This should be used to get the server's version of a person's
     * wpr id, any stored values should only be intermediates until they can be confirmed with the server.
     *
     * @return the PatientContext's current wpr id or null if nothing currently set
     */
    String getDefaultPersonWprId(String orgId);

    /**
     * Updates the current patient context's wpr id in a local store. This should be used to store intermediate
     * results when a patient context is created, but the wpr id has not yet been confirmed by the server.
     *
     * @param wprId the new wpr id to set for the current patient context
     */
    void setDefaultPersonWprId(String orgId, String wprId);

    /**
     * Invalidates all cached web alerts that were downloaded for the current person.
     *
     * @param context  - A Context to use in invalidating the cached alerts.
     */
    void invalidateAlertsForPatient(Context context);

    /**
     * Will prevent the secondary login alert in Home from also being invoked.
     */
    void setPreventSecondaryLoginAlert();

    /**
     * Forgets the secondary login (passcode or biometric) stored on this device for the
     * organisation.
     */
    void removeSecondaryLogin(Context context, String orgId);

    /**
     * Takes the organisation off the user's list of organisations to log in to.
     */
    void removeWebServerFromPreferred(Context context, String orgId);

    /**
     * @return Whether the user was already offered to set up a secondary login.
     */
    boolean hasUserViewedSecondaryLogin();

    void setSecondaryLoginViewed();

    /**
     * @return Whether the user was already shown the notifications onboarding.
     */
    boolean hasUserViewedNotificationsOnboarding();

    void setNotificationsOnboardingViewed();

    /**
     * @return Whether the end-user licence agreement was accepted on this device.
     */
    boolean getEulaAccepted(Context context);

    void setEulaAccepted();

    boolean hasUserViewedAppHibernationOnboarding();

    void setAppHibernationOnboardingViewed();

    boolean hasUserViewedLocationOnboarding();

    void setLocationOnboardingViewed();

    /**
     * @return Whether the system leaves the app's permissions in place when it goes unused.
     */
    boolean isAppExemptedFromHibernation(Context context);

    /**
     * @return The screen where the user picks their organisation.
     */
    Intent getOrgSelectionIntent(Context context);

    /**
     * Lets the user pick their organisation from the QR code it gave them.
     */
    void scanOrgSelectQRCode(Context context);

    /**
     * @return Whether the user is asked to confirm before a file is shared.
     */
    boolean shouldShowShareWarning();

    /**
     * Stops asking the user to confirm before a file is shared.
     */
    void disableShareWarning();

    /**
     * Asks the user where to save a file, after the share warning when it is asked for and still
     * shown; the chosen place comes back to the launcher, whose caller writes the data there.
     */
    void tryDownloadFileWithPermissionCheck(android.app.Activity activity,
            androidx.activity.result.ActivityResultLauncher<Intent> launcher, String fileName, String fileExtension,
            byte[] data, boolean showShareWarning,
            com.brivitra.patientengagement.core.utilities.file.IOnDownloadFileListener listener);

    /**
     * Loads every organisation this app can sign in to and hands them to the listener.
     */
    void loadAllPhonebookEntries(Context context, OnWebServiceCompleteListener<List<IPEPhonebookEntry>> listener);

    /**
     * @return Whether the host hides the library's top bar.
     */
    boolean shouldHideToolBar();

    /**
     * @return Whether there is an app preferences screen to open from the bar menu.
     */
    boolean hasAppPreferencesIntent(Context context);

    /**
     * @return The intent that opens the app preferences screen, or null when there is none.
     */
    @Nullable
    Intent getAppPreferencesIntent(Context context);

    /**
     * @return Whether the app keeps the notifications onboarding from showing at all.
     */
    boolean shouldSuppressNotificationsOnboarding(Context context);

    /**
     * Saves whether push notifications for the user may show their details, and reports the
     * outcome to the callback.
     */
    void saveDetailedPushNotifications(Context context, com.brivitra.patientengagement.core.session.UserContext userContext,
            boolean enabled, com.brivitra.patientengagement.core.pushnotifications.IEnableDetailedPushCallback callback);

    /**
     * @return Whether the customer of a self-submitted app uses the homepage.
     */
    boolean isSelfSubmittedCustomerUsingHomepage();

    /**
     * @return Whether the list of patients the user can access may change during the session.
     */
    boolean hasDynamicPatientAccessList(Context context);

    /**
     * Counts one more completed login of the user.
     */
    void incrementLoginCounter();

    /**
     * Gets the available secondary login methods that the user can setup.
     *
     * @param context  - A Context to use.
     */
    List<SecondaryLoginMethod> getAvailableSecondaryLoginMethodsToSetUp(Context context);

    /**
     * returns whether or not the locale is arabic.
     * @return whether or not the locale is arabic.
     */
    boolean isArabicLocale();

    /**
     * returns whether the locale's order of month and weekdays is month, then weekdays.
     * @return true if the order is "month, weekday" false if "weekday, month"
     */
    boolean isOrderMonthWeekday();

    /**
     * returns the locale properly formatted according to the server's local config, locale setup, and arabic digits settings.
     * @return the locale properly formatted according to the server's local config, locale setup, and arabic digits settings
     */
    Locale getFormatterLocale();

    /**
     * Gets the best locale for the current language (localization).
     *
     * @return the best locale for the current language (localization)
     */
    Locale getLanguageLocale();

    /**
     * Gets a Date based on a date-time string from the server.
     *
     * @param dateText dateText the date-time string to use in making the Date
     * @return a Date based on the given date-time string
     */
    Date getDateFromServerDateFormat(String dateText);

    /**
     * Defines different methods of secondary login which can be used to login an authenticated user.
     */
    enum SecondaryLoginMethod {
        /**
         * Distinct login mechanisms a user may be offered to set up; a list of these comes from
         * getAvailableSecondaryLoginMethodsToSetUp.
         */
        PASSCODE, FINGERPRINT, TOUCHID, FACEID, BIOMETRIC, PASSKEY
    }

    /**
     * This will return a detailed information view of a provider that can be added to a slideout dialog.
     *
     * @param context the context to use
     * @param id the provider's id
     * @param providerName the provider's name
     * @param specialty the provider's specialty
     * @param location the provider's address
     * @param phone the provider's phone number
     * @param canSchedule whether or not the provider is available for scheduling
     * @param canSendMessages whether or not the provider is available to message
     * @param canReorderMeds whether or not the provider is available to reorder meds
     * @param isFeaturedProvider whether or not the provider is one of the featured providers
     * @param imageURL The URL for the provider image to display.
     * @param canRequestAppointment Whether or not the user can request an appointment with the provider.
     * @param providerRoleStringId The string id to use to display the providers role.
     * @param lastSeenTimeframeStr The timeframe timestamp for when the patient last saw the provider, if they have.
     *
     * @return the detailed information view of the provider
     */
    View getProviderDetailedView(Context context, String id, String providerName, String specialty,
                                 String location, String phone, boolean canSchedule, boolean canSendMessages,
                                 boolean canReorderMeds, boolean isFeaturedProvider,
                                 String imageURL, boolean canRequestAppointment, final String providerRoleStringId, String lastSeenTimeframeStr);

    /**
     * Checks if the user has access to Health Advisory and the Health Advisory Schedule Appointment Activity.
     * Patient, global, and organization level features are checked.
     *
     * @param patientContext the patient context to check if the feature is available on
     * @return a ComponentAccessResult which encapsulates whether the user has access to use Health Advisory and, if not, a reason why
     */
    ComponentAccessResult hasAccessForHealthAdvisoryActivity(PatientContext patientContext);

    /**
     * Gets the Health Advisory Activity intent to view details of a given health advisory.
     *
     * @param context - Context from the component so we can use the activity.
     * @param advisoryId - the advisory Id for a given advisory.
     */
    Intent getHealthAdvisoryActivityIntent(PatientContext patientContext, Context context, String advisoryId, String title, String eduAdvisorCsn, String eduEncounterCsn);

    /**
     * Gets the Health Advisory Schedule Appointment Activity intent to view details of a given health advisory.
     *
     * @param context - Context from the component so we can use the activity.
     * @param advisoryId - the advisory Id for a given advisory.
     * @param csn the csn for an advisory with schedulable dependencies.
     * @param showDialogInsteadOfSnackbar if the schedulable entry point should try and show a dialog directly.
     */
    Intent getHealthAdvisoryScheduleAppointmentActivityIntent(PatientContext patientContext, Context context, String advisoryId, String csn, boolean showDialogInsteadOfSnackbar);

    /**
     * Returns an activity intent to switch to the Ticket Scheduling Activity.
     *
     * @param context the context to create the activity
     * @param ticketId the ticket id
     * @return an intent that will start the ticket scheduling activity
     */
    Intent getTicketSchedulingActivityIntent(PatientContext patientContext, Context context, String ticketId);


    /**
     * Whether the user allowed Health Connect to be read in the background, as the app keeps it:
     * each status is stored as its value.
     */
    enum HealthConnectBackgroundAccessStatus {
        UNKNOWN("0"),
        STORE_DECLINED("1"),
        PROMINENT_DISCLOSURE_DECLINED("2");

        private final String mValue;

        HealthConnectBackgroundAccessStatus(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }

        /**
         * @return The status stored as the value, or UNKNOWN for any other value.
         */
        public static HealthConnectBackgroundAccessStatus getEnum(String value) {
            for (HealthConnectBackgroundAccessStatus status : values()) {
                if (status.mValue.equals(value)) {
                    return status;
                }
            }
            return UNKNOWN;
        }
    }
}
