/*
 * Acts as a single bridge that lets the shared patient-engagement components reach this app, by
 * implementing many component API interfaces at once and forwarding each call to the app's own
 * helpers: DeepLinkRouter, SessionUtil, SessionHelper, MyChartManager, LocaleUtil,
 * DeviceSettingsUtil and others. The class keeps no fields; every answer comes from session or
 * static state held elsewhere, so results depend on who is logged in and which patient is selected
 * when the call is made. Most Intent and Fragment getters first run a matching hasAccess check and
 * return null unless it yields ACCESS_ALLOWED. The access checks share one order:
 * NOT_AUTHENTICATED when the patient context, its patient or its organization is missing, then
 * MISSING_SECURITY for absent security points, then MISSING_SERVER_UPDATE for organization
 * features.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.core.component.IHealthSummaryBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagesComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.INativeMessagesComponentAPI;
import com.brivitra.patientengagement.core.component.IQuestionnairesBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.component.ITrackMyHealthComponentAPI;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.H2GDataSourceFragment;
import com.brivitra.patientengagement.core.utilities.PELocale;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

import epic.mychart.android.library.accountsettings.AddDeviceService;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.api.classes.WPAPIDeepLinkManager;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.appointments.Services.AppointmentServiceClient;
import epic.mychart.android.library.appointments.WebCheckInOnlineActivity;
import epic.mychart.android.library.appointments.WebSchedulingActivity;
import epic.mychart.android.library.community.OrganizationLookup;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkRouter;
import epic.mychart.android.library.general.DefaultThemeHelper;
import epic.mychart.android.library.session.SessionHelper;
import epic.mychart.android.library.healthadvisories.HealthAdvisoryMarkCompleteActivity;
import epic.mychart.android.library.healthsummary.HealthIssuesFragment;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.models.ArrivalAppointment;
import epic.mychart.android.library.medications.MedicationsFragment;
import epic.mychart.android.library.medications.MedicationsWebViewDelegate;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.preferences.PreferencesFragmentActivity;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.springboard.ProviderDetailViewHolder;
import epic.mychart.android.library.testresults.TestResultDetailActivity;
import epic.mychart.android.library.todo.PatientAssignedQuestionnaireWebViewActivity;
import epic.mychart.android.library.trackmyhealth.TrackMyHealthActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Has no instance state, so any number of instances behave the same; callers usually reach it
 * through ComponentAPIProvider under one of the interfaces it implements.
 */
public class MyChartRefComponentAPI implements IMyChartRefComponentAPI, IQuestionnairesBridgingComponentAPI,
        IAppointmentComponentAPI, ITrackMyHealthComponentAPI, IHealthSummaryBridgingComponentAPI, ITestResultDetailComponentAPI,
        IMedicationsBridgingComponentAPI, IH2GManageMyAccountComponentAPI, IApplicationComponentAPI,
        IDeepLinkComponentAPI, IH2GOrgPopupComponentAPI, INativeMessagesComponentAPI {

    /**
     * Launches an activity in the app for the given person.
     */

    @Override
    public void launchActivity(Context context, @Nullable IPEPerson recipient, String activityKey, String dataString) {
        // The recipient is passed to DeepLinkRouter as given, so a null person is handled entirely
        // by the router.
        DeepLinkRouter.launchActivity(context, recipient, activityKey, dataString);
    }

    /**
     * Forces a navigation to the Activity specified by the activityKey parameter, using the Person provided
     * to set context.
     *
     * @param activitiesKey  an activity key string
     * @param recipient      The Person that should be associated with the requested Activity
     * @param callerContext        the context making the request
     * @return Intent to navigate to the Activity specified
     */
    @Override
    public Intent makeIntentForActivity(String activitiesKey, IPEPerson recipient, Context callerContext) {
        // The Intent is whatever DeepLinkRouter builds; this method adds no extras and runs no
        // access check.
        return DeepLinkRouter.makeIntentForActivity(activitiesKey, recipient, callerContext);
    }

    @Override
    public void switchOrg(Context context) {
        // Shares the logout path with logout(); the two differ only in the third argument, true
        // here and false there, and ViewTextUtil decides what that flag changes.
        ViewTextUtil.performLogout(context, false, true);
    }

    /**
     * Sets the correct state for a log out and forces it to happen.
     */
    @Override
    public void logout(Context c) {
        // Same call as switchOrg but with the third flag false; the first flag is false in both.
        ViewTextUtil.performLogout(c, false, false);
    }

    @Override
    public PatientContext getCurrentPatientContext() {
        // Reads the patient context fresh from SessionUtil on every call, so it follows any person
        // switch made in between.
        return SessionUtil.getCurrentPatientContext();
    }

    @Override
    public UserContext getCurrentUserContext() {
        // Like the patient context, the user context is read from SessionUtil each time rather
        // than cached here.
        return SessionUtil.getCurrentUserContext();
    }

    @Override
    public void switchCurrentPerson(Context c, IPEPerson newPerson) {
        // The router switches the person first, so the MyChartNow flag below is reset for the new
        // patient rather than the old one.
        DeepLinkRouter.switchCurrentPerson(c, newPerson);
        // The lookup yields null when no MyChartNow component is registered, which the null check
        // below covers.
        IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        if (myChartNowComponentAPI != null) {
            // Clearing the flag lets MyChartNow treat the newly selected patient as one it has not
            // shown yet; skipping this would carry the previous patient's state over.
            myChartNowComponentAPI.setMyChartNowHasShownForCurrPatient(false);
        }
    }

    /**
     * Invalidates the alerts for the current patient.
     */
    @Override
    public void invalidateAlertsForPatient(Context context) {
        // The patient id comes from SessionUtil's current patient, not from the context argument,
        // which only serves the AlertManager call.
        AlertManager.getInstance().invalidateAlerts(context, SessionUtil.getCurrentPatientId());
    }

    /**
     * Gets the app specific unique identifier for this Application instance.
     *
     * @return a unique identifier for this Application
     */
    @Override
    public String getApplicationId() {
        // The key is owned by MyChartManager; this method only passes it through.
        return MyChartManager.getApplicationKey();
    }

    /**
     * This method resets the timer that tracks the "idle time" for the user. This should be
     * called any time the user takes an action.
     */
    @Override
    public void resetIdleTimer() {
        // A thin pass-through; the idle timer itself lives in SessionHelper, so all reset, start
        // and stop calls act on the same timer.
        SessionHelper.resetIdleTimer();
    }

    /**
     * This method starts the idle timer.
     */
    @Override
    public void startIdleTimer() {
        // Starts the same SessionHelper timer that resetIdleTimer and stopIdleTimer act on.
        SessionHelper.startIdleTimer();
    }

    /**
     * This method stops the idle timer that might be currently running.
     */
    @Override
    public void stopIdleTimer() {
        // Stopping goes through the same SessionHelper timer the other two idle methods use.
        SessionHelper.stopIdleTimer();
    }

    /**
     * Gets whether or not this app is a self-submitted app.
     *
     * @return true if this app is self-submitted
     */
    @Override
    public boolean isSelfSubmittedApp() {
        // Read from MyChartManager on every call; nothing is cached here.
        return MyChartManager.isSelfSubmittedApp();
    }

    /**
     * Gets whether or not the user is fully authenticated.
     *
     * @return whether or not the user is fully authenticated
     */
    @Override
    public boolean isFullyAuthenticated() {
        // Only FULLY_AUTHENTICATED counts; every other AuthenticationStatus value returns false.
        return WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED;
    }

    /**
     * Check whether or not this is a branded app.
     */
    @Override
    public boolean isBrandedApp() {
        // Answered by MyChartManager, like isSelfSubmittedApp.
        return MyChartManager.isBrandedApp();
    }

    @Override
    public boolean isEpicSubmittedApp() {
        return MyChartManager.isEpicSubmittedApp();
    }

    @Override
    public boolean isNotAuthenticated() {
        return WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.NOT_AUTHENTICATED;
    }

    @Override
    public String getAppLaunchScheme(Context context) {
        return context.getString(epic.mychart.android.library.R.string.Branding_Launch_Scheme);
    }

    /**
     * The organisation's save-username preference off means a login's username is not kept.
     */
    @Override
    public boolean isSaveUsernameDisabled() {
        return !WebServer.getWebServer(getAppContext()).isUsernameSaved();
    }

    @Override
    public boolean canAsynLoadingExternalData() {
        // Answered entirely by OrgIconLoader.
        return OrgIconLoader.canAsyncLoadExternalData();
    }

    @Override
    public DialogFragment getH2gErrorPopup(List<PEOrganizationInfo> list, String source, boolean isOnWelcomePage) {
        // The second and third arguments to newInstance are fixed at false and true; only the
        // list, the source and isOnWelcomePage vary. The two-argument overload further down calls
        // this with isOnWelcomePage set to true.
        return H2GDataSourceFragment.newInstance(list, source, false, true, isOnWelcomePage);
    }

    /**
     * Gets whether or not the logout button should be enabled.
     */
    @Override
    public boolean shouldEnableLogoutButton() {
        // Answered by MyChartManager.
        return MyChartManager.shouldEnableLogoutButton();
    }

    /**
     * Gets whether or not this date order for this languages month and days should be reversed.
     *
     * @return whether or not this languages date order needs to be reversed
     */
    @Override
    public boolean isOrderMonthWeekday() {
        // Answered by LocaleUtil, which also supplies the locale methods at the end of the class.
        return LocaleUtil.isOrderMonthWeekday();
    }

    @Override
    public boolean isInternalBuild() {
        // This bridge always reports a non-internal build.
        return false;
    }

    @Override
    public void setDefaultPersonWprId(String person, String id) {
        // The id is stored per person through DeviceSettingsUtil and read back by
        // getDefaultPersonWprId with the same first argument.
        DeviceSettingsUtil.setDefaultPersonWprId(person, id);
    }

    @Override
    public String getDefaultPersonWprId(String EUID) {
        // Returns what setDefaultPersonWprId stored for this EUID.
        return DeviceSettingsUtil.getDefaultPersonWprId(EUID);
    }

    @Override
    public List<SecondaryLoginMethod> getAvailableSecondaryLoginMethodsToSetUp(Context c) {
        // A new list is built on every call, so callers may change it freely.
        List<SecondaryLoginMethod> methods = new ArrayList<>();

        // When AddDeviceService reports that secondary login cannot be set up, the list is
        // returned empty and fingerprint is not even checked.
        if (AddDeviceService.canSetUpSecondaryLogin()) {
            // If passcode is currently allowed, then we allow it as an option.
            methods.add(SecondaryLoginMethod.PASSCODE);

            // If fingerprint is available on this mobile device, then we allow it as an option.
            if (ActivityCleaner.isFingerprintAvailable(c)) {
                // Fingerprint is only offered alongside passcode, never alone, and always comes
                // second; for example, setup allowed without a fingerprint sensor gives
                // [PASSCODE], and with one gives [PASSCODE, FINGERPRINT].
                methods.add(SecondaryLoginMethod.FINGERPRINT);
            }
        }

        return methods;
    }

    /**
     * Prevents the secondary login alert for the current user.
     */
    @Override
    public void setPreventSecondaryLoginAlert() {
        // The setting is keyed by the current user id from SessionUtil, so it applies to whoever
        // is logged in at the time of the call.
        DeviceSettingsUtil.setPreventSecondaryLoginAlert(SessionUtil.getCurrentUserId());
    }

    /**
     * Check whether or not outpatient meds are disabled.
     *
     * @return boolean whether or not the outpatient meds feature is disabled.
     */
    @Override
    public boolean shouldDisableOutpatientMeds() {
        // Answered by SessionUtil for the current session.
        return SessionUtil.shouldDisableOutpatientMeds();
    }

    @Override
    public String constructEpicHttpDeepLinkUrl(String subdomain, HashMap<String, String> parameters) {
        // The URL is built entirely by DeepLinkRouter from the subdomain and parameter map.
        return DeepLinkRouter.constructEpicHttpDeepLinkUrl(subdomain, parameters);
    }

    /**
     * Retrieves the correct android test result detail intent based on the parameters passed in.
     *
     * @param patientContext                 The PatientContext for the user.
     * @param encounterContext               The EncounterContext for the user.
     * @param context                        An android context for getting the intent.
     * @param id                             The ID of the test result.
     * @param name                           The name of the test result.
     * @param organizationInfo               Information about the organization.
     * @param identifierExtendedAttributeNum An optional string containing the extended ID for a test result.
     * @param activityTitle                  The title for the activity
     * @return An android Intent for the test result detail screen.
     */
    @Override
    public Intent getTestResultDetailIntent(PatientContext patientContext, EncounterContext encounterContext, Context context,
                                            String id, String name, IOrganizationInfo organizationInfo,
                                            String identifierExtendedAttributeNum, String activityTitle) {
        // Any result other than ACCESS_ALLOWED, including NOT_AUTHENTICATED for a null patient
        // context, yields a null Intent. Because the access check tests patientContext for null
        // first, patientContext is known to be non-null from here on.
        if (hasAccessToTestResultDetails(patientContext, organizationInfo) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        // A Dxr link type marks the result read-only. This is the same link type that lets
        // hasAccessToTestResultDetails grant access without LABDETAILS, so such a result opens but
        // read-only.
        boolean isReadOnly = organizationInfo != null && (organizationInfo.getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr.getValue());

        if (patientContext.getPatient() == null) {
            return null;
        }

        // The patient is cast to IPEPatientIndex to get its index; a patient object that does not
        // implement that interface would throw ClassCastException here.
        Intent intent = TestResultDetailActivity.makeIntent(context, ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex(),
                id, identifierExtendedAttributeNum, isReadOnly);
        // Extras are only added when makeIntent returns an Intent; a null from it is passed back
        // to the caller unchanged.
        if (intent != null) {
            intent.putExtra("patientContext", patientContext);
            intent.putExtra("encounterContext", encounterContext);
            intent.putExtra("id", id);
            // fromOrganization is never null: an empty OrganizationInfo is stored when no
            // organization was passed in.
            intent.putExtra("fromOrganization", (organizationInfo != null) ? new OrganizationInfo(organizationInfo) : new OrganizationInfo());
            intent.putExtra("testResultName", name);
            intent.putExtra("activityTitle", activityTitle);
        }
        return intent;
    }

    /**
     * Signals that the user is actively running the checks for the intended orgID
     * @param orgID the organization that is currently being checked
     */
    @Override
    public void setFeatureIsCurrentlyCheckingStatus(String orgID) {
        // Records the organization in the OrganizationLookup singleton, so the state is shared
        // with every other user of that lookup.
        OrganizationLookup.getInstance().setCurrentlyCheckingStatus(orgID);
    }

    /**
     * Starts a request to get the loading status of the organizations on the user's list.
     *
     * @param context a context for things like preferences
     */
    @Override
    public void launchCommunityLoadingStatusRequest(Context context) {
        // The request is started by OrganizationLookup.
        OrganizationLookup.launchLoadingStatusRequest(context);
    }

    /**
     * Gets the correct Intent for handling a future appointment in your application.
     *
     * @param patientContext     The PatientContext for the user.
     * @param context            The context for making the Intent.
     * @param appointmentCSN     The csn for the appointment.
     * @param organizationID     The id for the organization / app that has the appointment.
     * @return An android Intent to handle a future appointment in the correct application.
     */
    @Override
    public Intent getFutureAppointmentActivityIntent(PatientContext patientContext, Context context,
                                                  String appointmentCSN, String organizationID) {
        // Returns null unless the patient holds APPTDETAILS or PREADMISSION; see
        // hasAccessForFutureAppointmentActivity.
        if (hasAccessForFutureAppointmentActivity(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        // Only the organization id and the non-external flag are set on this OrganizationInfo;
        // nothing else comes from the patient context.
        OrganizationInfo orgInfo = new OrganizationInfo();
        orgInfo.setOrganizationId(organizationID);
        orgInfo.setExternal(false);

        // The literal false, null and false arguments are fixed for every caller of this bridge.
        return FutureAppointmentFragment.createWaitListIntent(context, appointmentCSN, false, orgInfo, null, false);
    }

    /**
     * Gets the correct Intent for opening track my health in your application.
     *
     * @param patientContext     The PatientContext for the user.
     * @param context            The context that is making the Intent.
     * @return An android Intent to handle opening track my health Activity in the correct application.
     */
    @Override
    public Intent getTrackMyHealthActivityIntent(PatientContext patientContext, Context context) {
        // Needs both the PTENTDFLSH security point and the PATIENT_ENTERED_FLOWSHEETS server
        // feature.
        if (hasAccessForTrackMyHealthActivity(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        // The Intent carries only the context; the patient context is used for the access check
        // and not passed to the activity.
        return TrackMyHealthActivity.makeIntent(context);
    }

    /**
     * Gets the correct Intent for handling a patient assigned questionnaire activity in your application.
     *
     * @param patientContext     The PatientContext for the user.
     * @param context            The context for making the Intent.
     * @param organizationID     The id for the organization.
     * @param questionnaireID    The ID of the quesitonnaire.
     * @param eventCSN           The CSN of the encounter if there is one, null otherwise.
     * @return An android Intent to handle a patient assigned questionnaire activity in the correct application.
     */
    @Override
    public Intent getPatientAssignedQuestionnaireActivityIntent(PatientContext patientContext, Context context,
                                                             String organizationID, String questionnaireID,
                                                             String eventCSN) {
        // The questionnaire check only requires a patient and an organization, so any
        // authenticated context passes.
        if (hasAccessForQuestionnaireActivity(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        // eventCSN goes through as given; per the parameter doc it is null when there is no
        // encounter.
        return PatientAssignedQuestionnaireWebViewActivity.makeIntent(context, organizationID, questionnaireID, eventCSN);
    }

    /**
     * Gets the correct Intent for handling a health advisory activity in your application.
     *
     * @param patientContext The PatientContext for the user.
     * @param context        The context for making the Intent.
     * @return An android Intent to handle a health advisory activity in the correct application.
     */
    @Override
    public Intent getHealthAdvisoryActivityIntent(PatientContext patientContext, Context context, String topicName, String topicID, String orgID, String epicKey) {
        // Requires the HEALTHREMINDERS security point and the MARK_HMTOPIC_COMPLETE server
        // feature.
        if (hasAccessForHealthAdvisoryActivity(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        // All five strings go straight to the activity's factory.
        return HealthAdvisoryMarkCompleteActivity.makeIntent(context, topicName, topicID, orgID, epicKey);
    }

    /**
     * Gets the correct intent to schedule an appointment for health advisories.
     *
     * @param patientContext      The patient context for the user.
     * @param context             The context for making the Intent.
     * @param activityName        The activity from the health advisory (protocol) that we should schedule an
     *                            appointment for.
     * @param organizationID      The ID of the organization.
     * @param shouldShowProgressBar Whether or not the web view should show the progress bar.
     * @return The Intent to launch the web view.
     */
    @Override
    public Intent getHealthAdvisoryScheduleAppointmentActivityIntent(PatientContext patientContext, Context context,
                                                                     String activityName, String organizationID,
                                                                     boolean shouldShowProgressBar) {
        // Scheduling from a health advisory reuses the health advisory check, so it too needs
        // HEALTHREMINDERS and MARK_HMTOPIC_COMPLETE rather than the web scheduling check.
        if (hasAccessForHealthAdvisoryActivity(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        // shouldShowProgressBar is passed on to WebSchedulingActivity unchanged.
        return WebSchedulingActivity.makeHealthAdvisorySchedulingIntent(context, activityName, organizationID, shouldShowProgressBar);
    }

    /**
     * Gets the provider detailed view for the shuriken and care team UI.
     *
     * @param context                The Android context to reference layout defaults and theme info
     * @param preferredName          The name that is preferred for this provider
     * @param specialty              The medical specialty for the provider
     * @param visitDate              Date last seen for the provider
     * @param imageDownloadURL       URL which we will fetch provider image from
     * @param phoneNumber            Phone number for the provider
     * @param isProviderPCP          True if the provider is the PCP, false otherwise
     * @param shouldShowPin          True if the Provider be marked with a pin, false otherwise
     * @param showSecondaryPhoneView True if the Provider should show secondary phone view, false otherwise
     * @param shouldShowSubtitle     True if the sub-title should be shown, false otherwise
     * @param timeZone               The time zone for the Provider
     * @param shouldTintImageBlue    Should we tint the provider image blue?
     * @param gender                 The gender for the provider
     * @param note                   The note we show for this provider
     */
    @Override
    public View getProviderDetailedView(Context context, String preferredName, String specialty, String visitDate,
                                        String imageDownloadURL, String phoneNumber, boolean isProviderPCP,
                                        boolean shouldShowPin, boolean showSecondaryPhoneView,
                                        boolean shouldShowSubtitle, String timeZone, boolean shouldTintImageBlue,
                                        String gender, String note) {
        // The final Provider argument is fixed at false; every other field comes straight from the
        // parameters.
        Provider provider = new Provider(preferredName, specialty, visitDate, imageDownloadURL, phoneNumber,
                                            isProviderPCP, shouldShowPin, showSecondaryPhoneView,
                                            shouldShowSubtitle, timeZone, shouldTintImageBlue, gender, note, false);
        // The two trailing false flags are fixed for this bridge.
        ProviderDetailViewHolder providerView = new ProviderDetailViewHolder(context, provider, false, false);
        // Only the built View is returned; the holder itself is not kept anywhere.
        return providerView.getView();
    }

    /**
     * Gets a dialog that allows users to select which organization data they would like to hide in
     * the event multiple orgs report contradicting data.
     *
     * @param updatedOrgs The orgs that reported the data that caused the conflict
     * @param source The page the user is picking the org for
     * @return A dialog that allows users to get rid of contradicting data.
     */
    @Override
    public DialogFragment getH2gErrorPopup(List<PEOrganizationInfo> updatedOrgs, String source) {
        // Delegates to the three-argument overload with isOnWelcomePage set to true.
        return getH2gErrorPopup(updatedOrgs, source, true);
    }

    /**
     * Launch the appropriate version of the Ask A Question Compose Activity.
     *
     * @param patientContext The request to send the message from.
     * @param context context to generate the intent from if necessary
     * @param messageProvider Provider object with information on who to send the message to.
     * @return Intent of the Ask A Question page.
     */
    @Override
    public Intent getNativeProviderMessageIntent(PatientContext patientContext, Context context, IMessagesComponentAPI.IMessageProvider messageProvider) {
        // Whether the user may compose is decided by the Messages component, not by a check in
        // this class.
        IMessagesComponentAPI messagesAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagesComponentAPI.class);
        if (messagesAPI == null) {
            // No registered Messages component means no Intent.
            return null;
        } else if (messagesAPI.hasAccessForSendingMedicalAdviceMessage(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
            // The compose Intent is made only when that component returns ACCESS_ALLOWED; any
            // other result falls through to the null below.
            return ComposeActivity.makeIntent(context, messageProvider);
        }
        return null;
    }

    /**
     * Gets the health issues fragment.
     * @param context The context for making the Fragment.
     *
     * @return The new Fragment Instance.
     */
    @Override
    @Nullable
    public Fragment getHealthIssuesFragment(Context context) {
        // Fragment.instantiate creates the fragment by reflection from the class name, so
        // HealthIssuesFragment needs a public no-argument constructor.
        return Fragment.instantiate(context, HealthIssuesFragment.class.getName());
    }

    /**
     * Gets the correct Intent for checking in online in your application.
     *
     * @param patientContext The PatientContext to determine which patient/organization to use.
     * @param context        The context that is making the Intent.
     * @param appointmentCSN The CSN of the appointment we are check in for.
     * @return An android Intent to handle checking in online in the correct application.
     */
    @Nullable
    @Override
    public Intent getEcheckinActivityIntent(PatientContext patientContext, Context context,
                                            String appointmentCSN) {
        // Returns null unless the patient holds the ECHECKIN security point.
        if (hasAccessForEcheckinActivity(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        // The organization passed to the activity is a new non-external OrganizationInfo, not one
        // taken from the patient context.
        return WebCheckInOnlineActivity.createIntent(context, appointmentCSN, new OrganizationInfo(false), null, false, null);
    }

    /**
     * Gets the Fragment for the Medications activity.
     *
     * @return The Medications fragment.
     */
    @Nullable
    @Override
    public Fragment getMedicationsFragment() {
        Fragment fragment;
        // The web medications list is used only when SessionUtil reports the feature both
        // available and enabled; otherwise the native MedicationsFragment is used.
        if (SessionUtil.isWebMedicationsAvailable() && SessionUtil.isWebMedicationsEnabled()) {
            // Both contexts come from ContextProvider for the current organization and user; the
            // patient context uses the patient at the current patient index.
            UserContext user = ContextProvider.get().getContext(SessionUtil.getCurrentOrganization(), SessionUtil.getCurrentUser());
            PatientContext context = ContextProvider.get().getContext(SessionUtil.getCurrentOrganization(), SessionUtil.getCurrentUser(),
                    SessionUtil.getPatient(SessionUtil.getCurrentPatientIndex()));
            // Only the user context is null-checked; when it is missing the code falls back to the
            // native fragment even though web medications are on.
            if (user != null) {
                // The web view loads the "medslist" target with a MedicationsWebViewDelegate and
                // no button bar.
                fragment = MyChartWebViewFragment.newInstance(new MyChartWebArgs(user, context, "medslist", null),
                                                        new MedicationsWebViewDelegate(), null, MyChartWebViewFragment.ButtonStyle.NONE);
            } else {
                fragment = MedicationsFragment.newInstance();
            }
        } else {
            // Native fallback when web medications are unavailable or disabled.
            fragment = MedicationsFragment.newInstance();
        }
        return fragment;
    }

    /**
     * Gets the correct Intent for handling a ticket scheduling appointment in your application.
     *
     * @param patientContext     The PatientContext of the logged in user that we are interested in.
     * @param context        The application context.
     * @param appointmentType The type to send the user scheduling.
     * @return An android Intent to handle a ticket scheduling appointment in the correct application.
     */
    @Override
    public Intent getTicketSchedulingActivityIntent(PatientContext patientContext, Context context, String appointmentType) {
        // Ticket scheduling is gated only by hasAccessForWebScheduling, which takes no patient
        // context.
        if (hasAccessForWebScheduling() != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        // Built with null for two factory arguments and a new non-external OrganizationInfo.
        return WebSchedulingActivity.makeTicketSchedulingIntent(context, appointmentType, null, null, new OrganizationInfo(false));
    }

    /**
     * Gets the correct Intent for handling a care team scheduling appointment in your application.
     *
     * @param context        The context that is making the Intent.
     * @param provider       The provider to send the user scheduling.
     * @return An android Intent to handle care team scheduling in the correct application.
     */
    @Override
    public Intent getCareTeamSchedulingIntent(Context context, IAppointmentProvider provider) {
        // Uses the same web scheduling check as ticket scheduling.
        if (hasAccessForWebScheduling() != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        // The provider is handed to WebSchedulingActivity unchanged.
        return WebSchedulingActivity.makeCareTeamSchedulingIntent(context, provider);
    }

    /**
     * Returns an Intent for the community refresh activity.
     *
     * @param patientContext A PatientContext object that represents the currently selected patient.
     * @param context A Context object used to make the Intent.
     * @param updateContext The current state of the app; MANAGEMYACCOUNT is used when null
     * @return An android Intent for the community refresh activity.
     */
    @Override
    public Intent getCommunityRefreshActivityIntent(PatientContext patientContext, Context context, @Nullable CommunityUpdateContext updateContext) {
        // Needs a patient context with both a patient and an organization; otherwise the method
        // returns null without building an Intent.
        if (patientContext != null && patientContext.getPatient() != null &&
                patientContext.getOrganization() != null) {
            if (updateContext == null) {
                // A null update context falls back to MANAGEMYACCOUNT, so OrgIconLoader always
                // receives a non-null value.
                updateContext = CommunityUpdateContext.MANAGEMYACCOUNT;
            }
            return OrgIconLoader.makeCommunityRefreshIntent(context, updateContext);
        }
        return null;
    }

    /**
     * Each check below first needs a patient context with a patient and an organization; any
     * missing piece gives NOT_AUTHENTICATED before security points are looked at.
     */
    @Override
    public ComponentAccessResult hasAccessForEcheckinActivity(PatientContext patientContext) {
        if (patientContext != null && patientContext.getPatient() != null && patientContext.getOrganization() != null) {
            // ECHECKIN is the only security point needed for e-check-in; no server feature is
            // checked.
            if (!patientContext.getPatient().hasSecurityPoint("ECHECKIN")) {
                return ComponentAccessResult.MISSING_SECURITY;
            }
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
        return ComponentAccessResult.NOT_AUTHENTICATED;
    }

    @Override
    public ComponentAccessResult hasAccessForFutureAppointmentActivity(PatientContext patientContext) {
        if (patientContext != null && patientContext.getPatient() != null && patientContext.getOrganization() != null) {
            // Either point is enough: a patient with only PREADMISSION, or only APPTDETAILS, gets
            // ACCESS_ALLOWED; only a patient with neither gets MISSING_SECURITY.
            if (!patientContext.getPatient().hasSecurityPoint("APPTDETAILS")
                    && !patientContext.getPatient().hasSecurityPoint("PREADMISSION")) {
                return ComponentAccessResult.MISSING_SECURITY;
            }
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
        return ComponentAccessResult.NOT_AUTHENTICATED;
    }

    @Override
    public ComponentAccessResult hasAccessForHealthAdvisoryActivity(PatientContext patientContext) {
        if (patientContext != null && patientContext.getPatient() != null && patientContext.getOrganization() != null) {
            // Security is checked before the server feature, so a patient who lacks
            // HEALTHREMINDERS and whose organization also lacks MARK_HMTOPIC_COMPLETE gets
            // MISSING_SECURITY.
            if (!patientContext.getPatient().hasSecurityPoint("HEALTHREMINDERS")) {
                return ComponentAccessResult.MISSING_SECURITY;
            }
            // Reached only when the security point is present; the organization must support
            // marking health topics complete.
            if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.MARK_HMTOPIC_COMPLETE)) {
                return ComponentAccessResult.MISSING_SERVER_UPDATE;
            }
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
        return ComponentAccessResult.NOT_AUTHENTICATED;
    }

    @Override
    public ComponentAccessResult hasAccessForQuestionnaireActivity(PatientContext patientContext) {
        // No security point or feature is needed; only the authentication pieces are checked.
        if (patientContext != null && patientContext.getPatient() != null && patientContext.getOrganization() != null) {
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
        return ComponentAccessResult.NOT_AUTHENTICATED;
    }

    @Override
    public ComponentAccessResult hasAccessForTrackMyHealthActivity(PatientContext patientContext) {
        if (patientContext != null && patientContext.getPatient() != null && patientContext.getOrganization() != null) {
            // Same order as the health advisory check: PTENTDFLSH first, then the
            // PATIENT_ENTERED_FLOWSHEETS feature.
            if (!patientContext.getPatient().hasSecurityPoint("PTENTDFLSH")) {
                return ComponentAccessResult.MISSING_SECURITY;
            }
            if (!patientContext.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_ENTERED_FLOWSHEETS)) {
                return ComponentAccessResult.MISSING_SERVER_UPDATE;
            }
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
        return ComponentAccessResult.NOT_AUTHENTICATED;
    }

    @Override
    public ComponentAccessResult hasAccessForWebScheduling() {
        // Decided only by AppointmentServiceClient, with no patient context, so this check never
        // returns NOT_AUTHENTICATED.
        if (!AppointmentServiceClient.isWebSchedulingAvailable()) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Test result details need the LABDETAILS security point unless the organization is a Dxr link.
     */
    @Override
    public ComponentAccessResult hasAccessToTestResultDetails(PatientContext patientContext, IOrganizationInfo organizationInfo) {
        if (patientContext != null && patientContext.getPatient() != null && patientContext.getOrganization() != null) {
            // LABDETAILS alone grants access; without it, access is granted only when an
            // organization is given and its link type is Dxr. For example, no LABDETAILS and a
            // null organization gives MISSING_SECURITY, while no LABDETAILS and a Dxr organization
            // gives ACCESS_ALLOWED.
            if (!patientContext.getPatient().hasSecurityPoint("LABDETAILS") && (organizationInfo == null
                    || organizationInfo.getOrganizationLinkType() != PEOrganizationInfo.OrganizationLinkType.Dxr.getValue())) {
                return ComponentAccessResult.MISSING_SECURITY;
            }
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
        return ComponentAccessResult.NOT_AUTHENTICATED;
    }

    /**
     * Grab the monitored appointment csn id.
     * 
     * @param context A context used to get the Appointment Arrival Monitored Manager.
     * @return CSN of the monitored appointment, or an empty string if there is none
     */
    @Override
    public String getMonitoredAppointmentCSN(Context context) {
        // Asks AppointmentArrivalMonitoringManager for the appointment being monitored, which is
        // null when none is.
        ArrivalAppointment arrivalAppointment = AppointmentArrivalMonitoringManager.getMonitoredAppointment(context);
        if (arrivalAppointment != null) {
            return arrivalAppointment.getCsn();
        }
        // Returns an empty string instead of null, so callers can compare without a null check.
        return "";
    }

    /**
     * Converts a given String to a Date using the server date format.
     *
     * @param dateStr The String to convert.
     * @return Date The converted Date.
     */
    @Override
    public Date getDateFromServerDateFormat(String dateStr) {
        // Parsing is handled by DateFormatter using its SERVER_DATE format.
        return DateFormatter.parse(dateStr, DateFormatter.DateFormatType.SERVER_DATE);
    }


    @Override
    public Locale getFormatterLocale() {
        // The formatter locale and the language locale below are separate values, both supplied by
        // LocaleUtil.
        return LocaleUtil.getFormatterLocale();
    }

    @Override
    public Locale getLanguageLocale() {
        // Supplied by LocaleUtil, alongside the formatter locale above.
        return LocaleUtil.getLanguageLocale();
    }

    @Override
    public boolean isArabicLocale() {
        // Answered by LocaleUtil.
        return LocaleUtil.isArabicLocale();
    }

    @Override
    public Context getAppContext() {
        return MyChartManager.applicationContext;
    }

    /**
     * The identifier of this installation, kept by SettingsReader; secondary login registers the
     * device under the same one.
     */
    @Override
    public String getDeviceUId() {
        return SettingsReader.getDeviceId();
    }

    @Override
    public PELocale getCommandLocale() {
        return new PELocale(LocaleUtil.getLanguageLocale());
    }

    /**
     * Ends whatever session a failed or abandoned login started, and the server it was for.
     */
    @Override
    public void clearLoginSession(Context context) {
        ContextProvider.get().clearContext();
        WebServer.currentServer = null;
    }

    /**
     * This build has no app review mode.
     */
    @Override
    public boolean isAppReviewModeEnabled() {
        return false;
    }

    /**
     * This build is a release library, not a test library, so it has no test period to expire.
     */
    @Override
    public boolean isTestLibraryExpired() {
        return false;
    }

    /**
     * Applies the languages the organisation's server allows to this app's resources.
     */
    @Override
    public void applyStoredPreferredLocale(Context context, IPEPhonebookEntry phonebookEntry) {
        if (phonebookEntry instanceof WebServer) {
            LocaleUtil.configureLocales((WebServer) phonebookEntry, context.getResources());
        }
    }

    /**
     * The device's name as its user knows it: maker and model.
     */
    @Override
    public String getDeviceName() {
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    }

    /**
     * The application's label as the launcher shows it.
     */
    @Override
    public String getAppDisplayName(Context context) {
        return context == null ? "" : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The session ticket of a login to this library is a MyChart token.
     */
    @Override
    public TokenType getTokenTypeForSessionTicket() {
        return TokenType.MyChart;
    }

    @Override
    public IDeepLink getDeepLinkPendedForLogin() {
        return DeepLinkRouter.getDeepLinkPendedForLogin();
    }

    /**
     * Forgets the passcode and biometric login set up on this device for the organisation; the
     * same flags AddDeviceService reads.
     */
    @Override
    public void removeSecondaryLogin(Context context, String orgId) {
        CookieStore.remove(orgId + "isPasscodeEnabled");
        CookieStore.remove(orgId + "isTouchIdEnabled");
    }

    /**
     * Forgets what the device keeps for the organisation's login: its remembered username and its
     * secondary logins.
     */
    @Override
    public void removeWebServerFromPreferred(Context context, String orgId) {
        WebServer server = WebServer.getWebServer(context);
        if (server.getOrgId().equalsIgnoreCase(orgId)) {
            server.deleteSavedUsername();
            removeSecondaryLogin(context, orgId);
        }
    }

    @Override
    public boolean hasUserViewedSecondaryLogin() {
        return CookieStore.getBoolean(SessionUtil.getCurrentUserId() + "hasViewedSecondaryLogin", false);
    }

    @Override
    public void setSecondaryLoginViewed() {
        CookieStore.putBoolean(SessionUtil.getCurrentUserId() + "hasViewedSecondaryLogin", true);
    }

    @Override
    public boolean shouldShowShareWarning() {
        return !CookieStore.getBoolean(SessionUtil.getCurrentUserId() + "shareWarningDisabled", false);
    }

    @Override
    public void disableShareWarning() {
        CookieStore.putBoolean(SessionUtil.getCurrentUserId() + "shareWarningDisabled", true);
    }

    @Override
    public void tryDownloadFileWithPermissionCheck(android.app.Activity activity,
            androidx.activity.result.ActivityResultLauncher<Intent> launcher, String fileName, String fileExtension,
            byte[] data, boolean showShareWarning,
            com.brivitra.patientengagement.core.utilities.file.IOnDownloadFileListener listener) {
        if (data == null || data.length == 0) {
            listener.onFailure();
            return;
        }
        // A document the user creates needs no storage permission on any version.
        Runnable save = () -> {
            String mimeType = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(mimeType != null ? mimeType : "application/octet-stream")
                    .putExtra(Intent.EXTRA_TITLE, (fileName != null ? fileName : "document") + "." + fileExtension);
            try {
                launcher.launch(intent);
                listener.onSuccess();
            } catch (android.content.ActivityNotFoundException e) {
                listener.onFailure();
            }
        };
        if (showShareWarning && shouldShowShareWarning()) {
            new androidx.appcompat.app.AlertDialog.Builder(activity)
                    .setMessage(epic.mychart.android.library.R.string.wp_generic_file_share_warning)
                    .setPositiveButton(epic.mychart.android.library.R.string.wp_core_generic_yes, (dialog, which) -> save.run())
                    .setNegativeButton(epic.mychart.android.library.R.string.wp_core_generic_no, (dialog, which) -> listener.onNoClicked())
                    .show();
        } else {
            save.run();
        }
    }

    @Override
    public void loadAllPhonebookEntries(Context context, OnWebServiceCompleteListener<List<IPEPhonebookEntry>> listener) {
        // The app signs in to the organisation its branding names, and to no other.
        listener.onWebServiceComplete(Collections.<IPEPhonebookEntry>singletonList(WebServer.getWebServer(context)));
    }

    @Override
    public boolean shouldHideToolBar() {
        // The library's screens keep their own top bar in this app.
        return false;
    }

    @Override
    public boolean hasAppPreferencesIntent(Context context) {
        return getAppPreferencesIntent(context) != null;
    }

    @Override
    @Nullable
    public Intent getAppPreferencesIntent(Context context) {
        return new Intent(context, PreferencesFragmentActivity.class);
    }

    @Override
    public boolean hasUserViewedNotificationsOnboarding() {
        return CookieStore.getBoolean(SessionUtil.getCurrentUserId() + "hasViewedNotificationsOnboarding", false);
    }

    @Override
    public void setNotificationsOnboardingViewed() {
        CookieStore.putBoolean(SessionUtil.getCurrentUserId() + "hasViewedNotificationsOnboarding", true);
    }

    /**
     * The same setting the licence screen saves when the user accepts it.
     */
    @Override
    public boolean getEulaAccepted(Context context) {
        return CookieStore.getBoolean("Preference_EULAAccepted_01", false);
    }

    @Override
    public void setEulaAccepted() {
        CookieStore.putBoolean("Preference_EULAAccepted_01", true);
    }

    /**
     * The pre-login pages are shown before anyone signs in, so they are kept for the device.
     */
    @Override
    public boolean hasUserViewedAppHibernationOnboarding() {
        return CookieStore.getBoolean("hasViewedAppHibernationOnboarding", false);
    }

    @Override
    public void setAppHibernationOnboardingViewed() {
        CookieStore.putBoolean("hasViewedAppHibernationOnboarding", true);
    }

    @Override
    public boolean hasUserViewedLocationOnboarding() {
        return CookieStore.getBoolean("hasViewedLocationOnboarding", false);
    }

    @Override
    public void setLocationOnboardingViewed() {
        CookieStore.putBoolean("hasViewedLocationOnboarding", true);
    }

    /**
     * Systems before Android 11 do not take permissions from unused apps.
     */
    @Override
    public boolean isAppExemptedFromHibernation(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || context.getPackageManager().isAutoRevokeWhitelisted();
    }

    @Override
    public Intent getOrgSelectionIntent(Context context) {
        return OrgSelectionActivity.createIntent(context);
    }

    /**
     * The app has no camera code reader: the organisation the code names is picked from the list.
     */
    @Override
    public void scanOrgSelectQRCode(Context context) {
        context.startActivity(getOrgSelectionIntent(context));
    }

    /**
     * The organisation's branding can turn the homepage onboarding, notifications included, off.
     */
    @Override
    public boolean shouldSuppressNotificationsOnboarding(Context context) {
        return context.getResources().getBoolean(epic.mychart.android.library.R.bool.Branding_Suppress_Homepage_Onboarding);
    }

    /**
     * Keeps the user's choice to see details in push notifications with the user's other settings;
     * without a signed-in user there is nothing to save it for.
     */
    @Override
    public void saveDetailedPushNotifications(Context context, UserContext userContext, boolean enabled,
            com.brivitra.patientengagement.core.pushnotifications.IEnableDetailedPushCallback callback) {
        if (userContext.getUser() == null) {
            callback.onFailure();
            return;
        }
        CookieStore.putBoolean(userContext.getUser().getIdentifier() + "detailedPushNotificationsEnabled", enabled);
        callback.onSuccess();
    }

    /**
     * A self-submitted app uses the homepage when its organisation has it.
     */
    @Override
    public boolean isSelfSubmittedCustomerUsingHomepage() {
        WebServer server = SessionUtil.getCurrentOrganization();
        return server != null && server.isFeatureAvailable(SupportedFeature.HOME_PAGE);
    }

    /**
     * The people the user may act for can change during the session when the organisation
     * offers remote proxy access.
     */
    @Override
    public boolean hasDynamicPatientAccessList(Context context) {
        WebServer server = SessionUtil.getCurrentOrganization();
        return server != null && server.isFeatureAvailable(SupportedFeature.REMOTE_PROXY_ACCESS);
    }

    /**
     * Counts the user's completed logins on this device.
     */
    @Override
    public void incrementLoginCounter() {
        String key = SessionUtil.getCurrentUserId() + "loginCount";
        int count = Integer.parseInt(CookieStore.getString(key, "0"));
        CookieStore.putString(key, Integer.toString(count + 1));
    }

    /**
     * The application's own theme, from DefaultThemeHelper.
     */
    @Override
    public IPETheme getDefaultTheme() {
        return DefaultThemeHelper.getDefaultTheme();
    }

    /**
     * A link from a page or a notification, as the library's deep link.
     */
    @Override
    public IDeepLink constructDeepLinkFromUri(Uri uri) {
        return uri == null ? null : new DeepLink(uri.toString());
    }

    /**
     * Runs the deep link; before sign-in it is kept and opened once the user has signed in.
     */
    @Override
    public void execute(Context context, IDeepLink deepLink) {
        DeepLink link = deepLink instanceof DeepLink ? (DeepLink) deepLink : new DeepLink(deepLink.getUrl());
        if (!isFullyAuthenticated()) {
            WPAPIDeepLinkManager.keepForLogin(link);
            return;
        }
        WPAPIDeepLinkManager.execute(context, link);
    }
}
