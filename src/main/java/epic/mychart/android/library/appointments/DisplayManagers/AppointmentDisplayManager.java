/*
 * Decides what appointment cards and detail screens show, and builds the localized text for them:
 * flags for barcode check-in, e-check-in, video joining, details and summaries, and strings for
 * times, durations, e-check-in labels, wait-list offers, alerts and accessibility descriptions.
 * Every method is static and keeps no state of its own. The methods read the appointment model,
 * the licensed features of the global current web server, the current user's security points, and
 * the device's 24-hour setting. The e-check-in checks are layered: isEcheckInEnabled judges one
 * appointment and feeds isEcheckInAllowed, which feeds isEcheckInActionable and then
 * isEcheckInAvailable, and the header, body and action label builders read that last result. The
 * time text builds on getAppointmentTimeParts and getFormattedTime, and getVoiceOverDescription
 * combines most of the other helpers into one spoken description.
 */
package epic.mychart.android.library.appointments.DisplayManagers;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024;
import com.brivitra.patientengagement.authentication.login.models.MyChartUser;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AutoWaitListAppointment;
import epic.mychart.android.library.appointments.Models.ECheckInStep;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.RespondingMyChartUser;
import epic.mychart.android.library.appointments.Models.SurgicalCase;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.ViewModels.AppointmentCardViewModel;
import epic.mychart.android.library.customobjects.BannerState;
import epic.mychart.android.library.customobjects.MessageAlert;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.FeatureAccess;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.webapp.BannerActionListener;

import java.util.Date;
import java.util.TimeZone;

/**
 * Static methods that provide display logic for appointments, such as whether something should be
 * shown and what text it should have, so that appointment display classes share the same logic.
 */
@SuppressWarnings("SimplifiableIfStatement")
public final class AppointmentDisplayManager {

    /**
     * The private constructor prevents instances, because the class only groups static helpers.
     */
    private AppointmentDisplayManager(){
        // Nothing to see here, move along.
    }

    /**
     * Indicates if an {@link Appointment} can be checked in with a barcode.
     * @param appointment The Appointment
     * @return True if the Appointment can be checked in
     */
    public static boolean canCheckIn(Appointment appointment) {
        // All four conditions must hold. Video visits and eVisits never qualify even when they
        // carry a barcode, an appointment that is already CHECKEDIN is excluded, and a null or
        // whitespace-only barcode means there is nothing to scan.
        return !appointment.isVideoVisit()  // Not a video visit
                && !appointment.isEVisit() // and it is not an eVisit
                && appointment.getArrivalStatus() != Appointment.ArrivalStatus.CHECKEDIN // and it is not already checked-in
                && !StringUtils.isNullOrWhiteSpace(appointment.getCheckInBarcode()); // and it has a barcode
    }

    /**
     * Determines if visit security is being applied.
     * @param item The appointment
     * @return True if visit security is being applied, false otherwise
     */
    private static boolean isVisitsSecurityApplied(Appointment item) {
        // Visit security applies only to external, non-exempt appointments, and only when the
        // server offers the VISITS_LIST_SECURITY service. When it applies, callers read the
        // appointment's own security flags instead of the current user's security points.
        return item.isExternal()
                && !item.isVisitSecurityExempt()
                && FeatureAccess.isServiceAvailable(EpicServicesAvailable2024.VISITS_LIST_SECURITY);
    }

    /**
     * Indicates whether or not e-check in is eligible for a given appointment. This does not take into account upcoming appointment sections.
     * @param appointment Appointment
     * @return True if the Appointment can be displayed
     */
    public static boolean isEcheckInEligible(Appointment appointment) {
        // Group, external and eVisit appointments are rejected outright, before any arrival state
        // is looked at.
        if (appointment.isGroupAppointment()) {
            return false;
        }
        if (appointment.isExternal()) {
            return false;
        }
        if (appointment.isEVisit()) {
            return false;
        }
        // ED visits are rejected only after they reach EDARRIVED. An ED visit in any other arrival
        // state falls through to the final test.
        if (appointment.isEDVisit() && appointment.getArrivalStatus() == Appointment.ArrivalStatus.EDARRIVED) {
            return false;
        }
        // The appointment is eligible if it allows e-check-in directly, or if it has a nonzero
        // arrival check-in value together with a non-DEFAULT arrival status. For example,
        // canECheckIn false, value 2 and SIGNEDIN gives true, while a value of 0 gives false
        // whatever the status.
        return appointment.canECheckIn() || (appointment.getArrivalCheckInValue() != 0 && appointment.getArrivalStatus() != Appointment.ArrivalStatus.DEFAULT);
    }

    /**
     * Indicates if a given video appointment is ready to be joined.
     * @param appointment The Appointment
     * @return True if video appointment is joinable
     */
    public static boolean isVideoVisitReady(Appointment appointment) {
        // Joinability is checked first, so appointments that are not video visits never reach the
        // video-window test.
        if (!canJoinVideoVisit(appointment)) {
            return false;
        }

        // A joinable visit is only ready while the appointment reports that it is inside its video
        // window.
        return appointment.isInVideoWindow();
    }

    /**
     * Indicates if a given appointment can be joined.
     * @param appointment The Appointment
     * @return True if video appointment can be joined
     */
    public static boolean canJoinVideoVisit(Appointment appointment) {
        if (!appointment.isVideoVisit()) {
            return false;
        }
        // External video visits also need TelemedicineUtil to report external support; without it
        // they are never joinable, whatever the appointment's own flag says.
        if (appointment.isExternal() && !TelemedicineUtil.isExternalVideoVisitSupported()) {
            return false;
        }
        // The appointment's own canJoinVideo flag decides every case that passed the checks above.
        return appointment.canJoinVideo();
    }

    /**
     * Returns label text for a given label string type.
     * @return  The label text.
     */
    public static String getEcheckInLabel(@NonNull Context context, @NonNull Appointment appointment, @NonNull eCheckInLabelType labelType) {
        // eVisits never get multi-phase e-check-in labels; an empty string tells the caller to
        // show nothing.
        if(appointment.isEVisit())
        {
            return "";
        }

        // If currentServer is null, both license checks are skipped and the labels are still
        // built.
        if(WebServer.currentServer != null && !WebServer.currentServer.isLicensedFeatureEnabled("MultiPhaseECheckIn"))
        {
            //Not displayed for organizations without multi phase check ins
            return "";
        }

        // The ECheckInBranding license hides these labels even when MultiPhaseECheckIn is
        // licensed.
        if(WebServer.currentServer != null && WebServer.currentServer.isLicensedFeatureEnabled("ECheckInBranding"))
        {
            //Do not display if check in branding is enabled
            return "";
        }

        // The private builders assume the eVisit and license checks above have already passed, so
        // all callers must come through this method.
        switch(labelType)
        {
            case HEADER:
                return getEcheckInHeader(context, appointment);
            case BODY:
                return getEcheckInBody(context, appointment);
            case ACTION:
                return getEcheckInAction(context, appointment);
        }

        // Fallback for when the switch returns nothing, so the caller always gets a string.
        return "";
    }

    /**
     * @return The correct label string for the eCheckIn complete state.
     */
    public static String getEcheckInCompleteDetails(@NonNull Context context, @NonNull Appointment appointment) {
        // The custom completion text is fetched up front, but only the second branch uses it.
        String checkInComplete = CustomStrings.getCustomString(context, CustomStrings.StringType.ECHECKIN_COMPLETE_DETAILS);
        // A MultiPhaseECheckIn license takes priority over any custom completion text the
        // organization set.
        if(WebServer.currentServer != null && WebServer.currentServer.isLicensedFeatureEnabled("MultiPhaseECheckIn")) {
            return context.getString(R.string.wp_appointments_multiphase_echeckin_complete_body);
        }
        else if (!StringUtils.isNullOrWhiteSpace(checkInComplete) && !appointment.isExternal() && !(appointment.isEDVisit() && appointment.isSelfRegistration())) {
            return checkInComplete;
        }
        else {
            return context.getString(R.string.wp_future_appointment_echeckin_complete_details_message, getEcheckInTitle(context, appointment));
        }
    }

    /**
     * Returns the Evisit section title
     * @param context The {@link Context} used to access string resources
     * @return The section text for eVisit
     */
    public static String getEvisitSectionTitle (@NonNull Context context, @NonNull Appointment appointment) {
        String sectionTitle = "";
        // The first matching state wins: an unread response, then any response, then an assigned
        // responsible provider, and otherwise the submitted title. This reads getEVisit without a
        // null check, so it is only reached for eVisits; getEcheckInCompleteHeader checks isEVisit
        // before calling it.
        if(appointment.getEVisit().hasUnreadResponse()){
            sectionTitle = context.getString(R.string.wp_appointment_new_evisit_message_section_title);
        } else if(appointment.getEVisit().hasAnyResponse()){
            sectionTitle = context.getString(R.string.wp_appointment_evisit_has_read_response);
        }else if(appointment.getEVisit().hasResponsibleProvider()){
            sectionTitle = context.getString(R.string.wp_appointment_evisit_under_review_section_title);
        }
        else{
            sectionTitle = context.getString(R.string.wp_appointment_evisit_submitted_section_title);
        }
        return sectionTitle;
    }

    /**
     * @return The correct label string for the eCheckIn complete state.
     */
    public static String getEcheckInCompleteHeader(@NonNull Context context, @NonNull Appointment appointment) {
        // The order of branches decides the header: eVisit, then multi-phase license, then ED
        // self-registration, then the custom string, then the generic header.
        String checkInComplete = CustomStrings.getCustomString(context, CustomStrings.StringType.ECHECKIN_COMPLETE);
        if (appointment.isEVisit()) {
            return getEvisitSectionTitle(context, appointment);
        } else if(WebServer.currentServer != null && WebServer.currentServer.isLicensedFeatureEnabled("MultiPhaseECheckIn")){
            return context.getString(R.string.wp_appointments_multiphase_echeckin_complete_header);
        }
        else if (appointment.isEDVisit() && appointment.isSelfRegistration()) {
            // For ED self-registration, the generic header resource is filled with the ED
            // self-registration custom string instead of the e-check-in one.
            return context.getString(R.string.wp_future_appointment_echeckin_complete_detail_header, CustomStrings.getCustomString(context, CustomStrings.StringType.ED_SELF_REGISTRATION));
        }
        else if(!StringUtils.isNullOrWhiteSpace(checkInComplete)){
            return checkInComplete;
        }
        else {
            // With no usable custom text, the same header resource is filled with the ECHECKIN
            // custom string.
            return context.getString(R.string.wp_future_appointment_echeckin_complete_detail_header, CustomStrings.getCustomString(context, CustomStrings.StringType.ECHECKIN));
        }
    }

    /**
     * Returns the correct label string for title.
     * @return The e-check-in title for the appointment.
     */
    public static String getEcheckInTitle(@NonNull Context context, @NonNull Appointment appointment) {

        // The first match wins: eVisit, inpatient, ED self-registration, then a multi-phase
        // check-in that is already CHECKEDIN. Everything else falls to the plain ECHECKIN string.
        if(appointment.isEVisit())
        {
            return CustomStrings.getCustomString(context, CustomStrings.StringType.EVISIT_TITLE);
        }
        if(appointment.isInpatient()) {
            return CustomStrings.getCustomString(context, CustomStrings.StringType.ECHECKIN_FOR_INPATIENT);
        }
        else if(appointment.isEDVisit() && appointment.isSelfRegistration()) {
            return CustomStrings.getCustomString(context, CustomStrings.StringType.ED_SELF_REGISTRATION);
        }
        else if(WebServer.currentServer != null && WebServer.currentServer.isLicensedFeatureEnabled("MultiPhaseECheckIn") && appointment.getArrivalStatus() == Appointment.ArrivalStatus.CHECKEDIN) {
            return CustomStrings.getCustomString(context, CustomStrings.StringType.POSTARRIVAL_ECHECKIN);
        }
        else
        {
            return CustomStrings.getCustomString(context, CustomStrings.StringType.ECHECKIN);
        }

    }

    private static String getEcheckInAction(@NonNull Context context, @NonNull Appointment appointment)
    {
        // Availability is computed once. For group appointments it reflects whether any child is
        // actionable; otherwise it reflects this appointment.
        boolean isEcheckInAvailable = isEcheckInAvailable(appointment);
        Appointment.ArrivalStatus arrivalStatus = appointment.getArrivalStatus();

        // ED self-registrations always get the post-arrival action, whatever their arrival status
        // or availability.
        if (appointment.isEDVisit() && appointment.isSelfRegistration()) {
            return context.getString(R.string.wp_appointments_multiphase_echeckin_postarrival_action);
        }

        // Any CHECKEDIN appointment gets the post-arrival action, even when e-check-in is no
        // longer available.
        if (arrivalStatus == Appointment.ArrivalStatus.CHECKEDIN) {
            return context.getString(R.string.wp_appointments_multiphase_echeckin_postarrival_action);
        }

        // The signed-in action needs both SIGNEDIN and availability. A signed-in appointment with
        // nothing actionable falls through to the later branches.
        if ((isEcheckInAvailable) && (arrivalStatus == Appointment.ArrivalStatus.SIGNEDIN))
        {
            return context.getString(R.string.wp_appointments_multiphase_echeckin_prearrival_signedin_action);
        }

        // A visit that cannot be joined because e-check-in is incomplete gets the video-specific
        // action.
        if (appointment.getTelemedicineCannotJoinReason() == Appointment.TelemedicineCannotJoinReason.ECHECK_IN_INCOMPLETE) {
            return context.getString(R.string.wp_appointments_multiphase_echeckin_video_visit_action);
        }

        // Every remaining case uses the pre-arrival action.
        return context.getString(R.string.wp_appointments_multiphase_echeckin_prearrival_action);
    }

    private static String getEcheckInBody(@NonNull Context context, @NonNull Appointment appointment)
    {
        // Don't have a body for after checkin is complete
        boolean isEcheckInAvailable = isEcheckInAvailable(appointment);
        // The arrival status only matters after the inpatient, ED and video branches, which return
        // regardless of it.
        Appointment.ArrivalStatus arrivalStatus = appointment.getArrivalStatus();

        // Inpatients always get the pre-arrival body, even when e-check-in is not available.
        if (appointment.isInpatient()){
            return context.getString(R.string.wp_appointments_multiphase_echeckin_prearrival_body);
        }

        if (appointment.isEDVisit() && appointment.isSelfRegistration()) {
            return context.getString(R.string.wp_ed_visit_multiphase_echeckin_body);
        }

        // Video visits take the video body before the arrival switch, so arrival status never
        // changes their body text.
        if (appointment.isVideoVisit())
        {
            return context.getString(R.string.wp_appointments_multiphase_echeckin_video_visit_body);
        }

        switch (arrivalStatus) {

            case SIGNEDIN:
                if (isEcheckInAvailable) {
                    return context.getString(R.string.wp_appointments_multiphase_echeckin_prearrival_signedin_body);
                }
                else
                {
                    // Signed in but nothing actionable falls back to the default next-step
                    // message.
                    return context.getString(R.string.wp_appointment_arrival_nextstep_default_message);
                }

            case CHECKEDIN:
                if (isEcheckInAvailable) {
                    return context.getString(R.string.wp_appointments_multiphase_echeckin_postarrival_body);
                }
                else
                {
                    // Checked in with nothing left to do returns an empty body, which callers
                    // treat as hidden.
                    return "";
                }

            // Any other status, such as DEFAULT, counts as not yet arrived.
            default:
                if (isEcheckInAvailable) {
                    return context.getString(R.string.wp_appointments_multiphase_echeckin_prearrival_body);
                }
                else
                {
                    // Not yet arrived and nothing actionable means e-check-in is done, so the
                    // completion body is shown.
                    return context.getString(R.string.wp_appointments_multiphase_echeckin_complete_body);
                }
        }
    }

    private static String getEcheckInHeader(@NonNull Context context, @NonNull Appointment appointment)
    {
        // Unlike the body, the header handles video visits inside each arrival case, so their text
        // depends on arrival status.
        boolean isEcheckInAvailable = isEcheckInAvailable(appointment);
        Appointment.ArrivalStatus arrivalStatus = appointment.getArrivalStatus();

        // Inpatients always get the pre-arrival header, before the arrival status is considered.
        if (appointment.isInpatient()){
            return context.getString(R.string.wp_appointments_multiphase_echeckin_prearrival_header);
        }

        if (appointment.isEDVisit() && appointment.isSelfRegistration()) {
            return context.getString(R.string.wp_ed_visit_multiphase_echeckin_header);
        }

        switch (arrivalStatus) {

            case SIGNEDIN:
                // A signed-in video visit gets the arrival header whether or not e-check-in is
                // still available.
                if (appointment.isVideoVisit()) {
                    return context.getString(R.string.wp_appointments_multiphase_echeckin_video_visit_arrival_header);
                }
                return context.getString(R.string.wp_appointments_multiphase_echeckin_prearrival_signedin_header);

            case CHECKEDIN:
                // A checked-in video visit gets the same arrival header before availability is
                // considered.
                if (appointment.isVideoVisit()) {
                    return context.getString(R.string.wp_appointments_multiphase_echeckin_video_visit_arrival_header);
                }

                // A checked-in, non-video appointment shows the post-arrival header while
                // e-check-in is actionable, and the completion header after that.
                if (isEcheckInAvailable) {
                    return context.getString(R.string.wp_appointments_multiphase_echeckin_postarrival_header);
                }
                else {
                    return context.getString(R.string.wp_appointments_multiphase_echeckin_complete_header);
                }

            default:
            {
                // Before arrival, an actionable video visit gets its own pre-arrival header; other
                // appointments get the standard one.
                if (isEcheckInAvailable) {
                    if(appointment.isVideoVisit())
                    {
                        return context.getString(R.string.wp_appointments_multiphase_echeckin_video_visit_prearrival_header);
                    }

                    return context.getString(R.string.wp_appointments_multiphase_echeckin_prearrival_header);
                }

                // Before arrival with nothing actionable, the completion header is shown.
                return context.getString(R.string.wp_appointments_multiphase_echeckin_complete_header);
            }
        }
    }

    /**
     * Returns true if any child appointment is e-check in actionable in this group Appt
     * @param groupAppt Appointment
     * @return True if any child appt is actionable.
     */
    public static boolean isAnyChildEcheckInActionable(Appointment groupAppt)
    {
        // A non-group appointment returns false here instead of being judged itself.
        // isEcheckInAvailable sends non-group appointments to isEcheckInActionable.
        if (!groupAppt.isGroupAppointment())
        {
            // This overload is only to be used for group appointments.
            return false;
        }

        // Stops at the first actionable child; an empty child list gives false.
        for (Appointment child : groupAppt.getGroupAppointments())
        {
            if (AppointmentDisplayManager.isEcheckInActionable(child))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true if any child appointment of this group appointment has e-check in enabled but not completed.
     * @param groupAppt Appointment
     * @return True if any child appt still needs e-check in.
     */
    public static boolean hasIncompleteChildEcheckIn(Appointment groupAppt)
    {
        // A child counts when e-check-in is enabled for it and its status is not Completed; an
        // empty child list gives false. This method does not check that the argument is a group
        // appointment.
        for (Appointment child : groupAppt.getGroupAppointments())
        {
            // Completed children are skipped, so a group whose enabled children are all complete
            // gives false.
            if (AppointmentDisplayManager.isEcheckInEnabled(child) && child.getECheckInStatus() != Appointment.ECheckInStatus.Completed)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns eligible for a given appointment. This does not take into account upcoming appointment sections.
     * @return True if the Appointment can be actionable
     */
    public static boolean isEcheckInActionable(Appointment appointment)
    {

        // isEcheckInAllowed accepts a group if any child is enabled, but the status checks below
        // read this appointment's own arrival and e-check-in status.
        if (AppointmentDisplayManager.isEcheckInAllowed(appointment))
        {
            // The license is read from FeatureAccess's current web server, which is checked for
            // null before use.
            if (FeatureAccess.getCurrentWebServer() != null && FeatureAccess.getCurrentWebServer().isLicensedFeatureEnabled("MultiPhaseECheckIn"))
            {
                // If the arrival status is SignedIn AND ECheckIn is not completed we can display, but if they are SignIn and completed then hide
                switch (appointment.getArrivalStatus())
                {
                    case SIGNEDIN:
                        // When signed in, the appointment stays actionable until its e-check-in
                        // status reaches Completed.
                        return (appointment.getECheckInStatus() != Appointment.ECheckInStatus.Completed);
                    default:
                        // Any other arrival status defers to the appointment's post-arrival availability.
                        return appointment.canECheckInAfterArrival();
                }
            }
            else
            {
                //For non multi phase check in only display if it is not complete
                return (appointment.getECheckInStatus() != Appointment.ECheckInStatus.Completed);
            }
        }
        else
        {
           // If e-check-in is not allowed, it is never actionable, whatever its status.
           return false;
        }
    }

    /**
     * Indicates if e-check in can be done for an appointment
     * @return True if the appointment is e-check in eligible
     */
    public static boolean isEcheckInAvailable(Appointment appointment)
    {
        // A group is available if any child is actionable, so the group's own status is not the
        // deciding factor here.
        if (appointment.isGroupAppointment())
        {
            return AppointmentDisplayManager.isAnyChildEcheckInActionable(appointment);
        }
        else
        {
            //Determines if e-check in is available for the given appointment.
            return AppointmentDisplayManager.isEcheckInActionable(appointment);
        }
    }

    /**
     * Indicates whether or not e-check in is enabled for a given Appointment.
     * @param appt The appointment for which we check if e-check in is enabled.
     * @return Whether or not E-Check-in is enabled for the desired Appointment.
     */
    public static boolean isEcheckInEnabled(final Appointment appt) {
        // External appointments need the MO_HAPPYTOGETHER service. The web app check below applies
        // to every appointment.
        if (appt.isExternal() && !FeatureAccess.isServiceAvailable(EpicServicesAvailable2018.MO_HAPPYTOGETHER)) {
            return false;
        }

        // Without the web app there is nowhere to carry out e-check-in, so every appointment
        // reports disabled.
        if (!BannerActionListener.isWebAppAvailable()) {
            return false;
        }

        // The ECHECKIN security point is required only for non-external appointments; external
        // ones skip this check.
        if (!appt.isExternal() && !MyChartUser.hasSecurityPoint("ECHECKIN", FeatureAccess.getCurrentUser())) {
            return false;
        }

        // Only NotStarted, InProgress and Completed count as enabled, so a completed check-in is
        // still enabled. Any other status disables it.
        switch (appt.getECheckInStatus()) {
            case NotStarted:
            case InProgress:
            case Completed:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns true if the given Appointment is allowed to be e-checked in
     */
    public static boolean isEcheckInAllowed(Appointment appt)
    {
        // Groups delegate to their children: one enabled child is enough.
        if (appt.isGroupAppointment())
        {
            return AppointmentDisplayManager.isAnyChildEcheckInEnabled(appt);
        }
        else
        {
            return AppointmentDisplayManager.isEcheckInEnabled(appt);
        }
    }

    /**
     * Returns true if any appointment is enabled in this group Appt
     * @param groupAppt Appointment
     * @return True if any child appt is enabled.
     */
    public static boolean isAnyChildEcheckInEnabled(Appointment groupAppt)
    {
        // Stops at the first enabled child; an empty child list gives false.
        for (Appointment child : groupAppt.getGroupAppointments())
        {
            if (AppointmentDisplayManager.isEcheckInEnabled(child))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Indicates whether or not an appointment details screen can be shown for the given appointment.
     * @param appt The appointment.
     * @return Whether or not the appointment details screen can be viewed.
     */
    public static boolean canViewAppointmentDetails(Appointment appt) {
        // The security source is chosen once: the appointment's own flag when visit security
        // applies, and the user's APPTDETAILS point otherwise.
        boolean isReleaseProhibited = appt.isReleaseProhibited();
        boolean isVisitSecurityApplied = isVisitsSecurityApplied(appt);
        boolean hasApptDetailSecurity = isVisitSecurityApplied ? appt.hasAppointmentDetailsSecurity() : MyChartUser.hasSecurityPoint("APPTDETAILS", FeatureAccess.getCurrentUser());

        // Inpatient access depends only on admissions security, from the appointment flag or the
        // user's ADMISSIONS point, and ignores release prohibition.
        if (appt.isInpatient()) {
            if (isVisitSecurityApplied) {
                return appt.hasAdmissionsSecurity();
            }
            return MyChartUser.hasSecurityPoint("ADMISSIONS", FeatureAccess.getCurrentUser());
        }

        // A viewable visit summary is enough by itself; otherwise the appointment must not be
        // release-prohibited and must pass detail security. For example, not prohibited, no
        // summary, and the user holding APPTDETAILS gives true.
        return canViewVisitSummary(appt) || (!isReleaseProhibited && hasApptDetailSecurity);
    }

    /**
     * Indicates whether or not a visit summary can be shown for the given appointment.
     * @param appt The appointment.
     * @return Whether or not the visit summary can be viewed.
     */
    public static boolean canViewVisitSummary(Appointment appt) {
        // Visit security is computed once and chooses between appointment flags and user security
        // points in both branches below.
        boolean isVisitSecurityApplied = isVisitsSecurityApplied(appt);

        // Inpatients use the same admissions rule as canViewAppointmentDetails, so the two methods
        // always agree for inpatients.
        if (appt.isInpatient()) {
            if (isVisitSecurityApplied) {
                return appt.hasAdmissionsSecurity();
            }
            return MyChartUser.hasSecurityPoint("ADMISSIONS", FeatureAccess.getCurrentUser());
        }

        // VISITSUMMARY security comes from the appointment flag under visit security, and from the
        // user's security point otherwise.
        boolean hasVisitSummarySecurity = isVisitSecurityApplied ? appt.hasVisitSummarySecurity() : MyChartUser.hasSecurityPoint("VISITSUMMARY", FeatureAccess.getCurrentUser());
        // All three are required: not release-prohibited, summary available and summary security.
        // Release prohibition alone blocks the summary.
        return !appt.isReleaseProhibited() && appt.isVisitSummaryAvailable() && hasVisitSummarySecurity;
    }

    /**
     * Indicates if <code>appointment</code> is a standard appointment.
     * Standard appointments are not on demand, group, eVisits, or ED visits
     * @return <code>true</code> if a standard appointment, <code>false</code> if not
     */
    public static boolean isStandardAppointment(Appointment appointment) {
        // A null appointment gives false. On-demand, group, ED and eVisit appointments are never
        // standard.
        return (appointment != null && !appointment.isOnDemand() && !appointment.isGroupAppointment() && !appointment.isEDVisit() && !appointment.isEVisit());
    }

    /**
     * Indicates if <code>appointment</code> has a time that has changed.
     * @param appointment The appointment to evaluate.
     * @return <code>true</code> if appointment time has changed, <code>false</code> if not
     */
    public static boolean isTimeChanged(Appointment appointment) {
        // Only appointments with an arrival date and a fixed clock time are considered; every
        // excluded kind, and null, gives false.
        if (appointment != null &&
            appointment.getArrivalDate() != null &&
            !appointment.isSurgery() &&
            !appointment.isTimeToBeDetermined() &&
            !appointment.isOnDemand() &&
            !appointment.isEVisit() &&
            !appointment.isInpatient() &&
            !appointment.isEDVisit() &&
            !appointment.isSelfRegistration() &&
            !appointment.isTimeHidden()) {

            Date scheduledDate = appointment.getStartDate();
            Date currentDate = appointment.getArrivalDate();
            // The time counts as changed when the server flags a change, or when the arrival date
            // differs from the start date by even one millisecond. For example, a 9:00 start with
            // an 8:45 arrival gives true without the flag.
            return appointment.hasTimeChange() || !currentDate.equals(scheduledDate);
        }

        return false;
    }

    /**
     * Evaluates whether an Appointment has a scheduled date or not.
     * @param appointment The Appointment to be evaluated.
     * @return Whether or not the desired Appointment has been scheduled.
     */
    public static boolean hasScheduledDate(Appointment appointment) {
        // A null appointment gives false. On-demand appointments and eVisits never count as
        // scheduled, even if they carry a start date.
        return (appointment != null &&
                !appointment.isOnDemand() &&
                !appointment.isEVisit() &&
                appointment.getStartDate() != null);
    }

    /**
     * Evaluates whether an Appointment is in person or not.
     * @param appointment The appointment to evaluate.
     * @return Whether or not the given appointment is in person.
     */
    public static boolean isInPerson(Appointment appointment) {
        // A null appointment gives false. Virtual, video and eVisit appointments are not in
        // person.
        return (appointment != null && !appointment.isVirtual() && !appointment.isVideoVisit() && !appointment.isEVisit());
    }

    /**
     * Evaluates whether an Appointment is a scheduled visit or not.
     * @param appointment The Appointment to be evaluated.
     * @return Whether or not the desired Appointment is a scheduled visit.
     */
    public static boolean isScheduledVisit(Appointment appointment) {
        // A null appointment gives false; on-demand appointments and eVisits are not scheduled
        // visits.
        return (appointment != null && !appointment.isOnDemand() & !appointment.isEVisit());
    }

    /**
     * Evaluates whether an Appointment has a duration greater than zero.
     *
     * @param appointment The appointment to evaluate.
     * @return Whether or not the appointment has a duration greater than zero.
     */
    public static boolean hasDuration(Appointment appointment) {
        // Every flag must pass. A flagged time change or a hidden time suppresses the duration,
        // and zero or negative minutes give false. This method does not check for null.
        return !appointment.isInpatient() &&
                !appointment.isEDVisit() &&
                appointment.showsDuration() &&
                !appointment.isOnDemand() &&
                !appointment.isEVisit() &&
                !appointment.isSurgery() &&
                !appointment.hasTimeChange() &&
                !appointment.isTimeHidden() &&
                appointment.getDurationMinutes() > 0;
    }

    /**
     * Evaluates whether an Appointment has visit instructions.
     *
     * @param appointment The appointment under consideration.
     * @return Whether or not the appointment has visit instructions.
     */
    public static boolean hasVisitInstructions(Appointment appointment) {
        // External appointments never show instructions; a null or empty instruction list gives
        // false.
        return !appointment.isExternal() && (appointment.getVisitInstructions() != null && !appointment.getVisitInstructions().isEmpty());
    }

    /**
     * Indicates whether or not an appointment summary can be shown for the given appointment.
     * @param appt The appointment.
     * @return Whether or not the appointment summary can be viewed.
     */
    public static boolean canViewAppointmentSummary(Appointment appt) {
        // Both an appointment summary and the feature switch are required before any security
        // check runs.
        if (!appt.hasAppointmentSummary() || !FeatureAccess.isAppointmentSummaryEnabled(false)) {
            return false;
        }

        boolean isVisitSecurityApplied = isVisitsSecurityApplied(appt);

        // Inpatients use the admissions rule shared with the details and visit summary checks.
        if (appt.isInpatient()) {
            if (isVisitSecurityApplied) {
                return appt.hasAdmissionsSecurity();
            }
            return MyChartUser.hasSecurityPoint("ADMISSIONS", FeatureAccess.getCurrentUser());
        }

        // Under visit security, either the details flag or the visit summary flag is enough.
        if (isVisitSecurityApplied) {
            return appt.hasAppointmentDetailsSecurity() || appt.hasVisitSummarySecurity();
        }
        // Without visit security, either the APPTDETAILS or the VISITSUMMARY security point is
        // enough.
        return MyChartUser.hasSecurityPoint("APPTDETAILS", FeatureAccess.getCurrentUser()) ||
                MyChartUser.hasSecurityPoint("VISITSUMMARY", FeatureAccess.getCurrentUser());
    }

    /**
     * Indicates if <code>appointment</code> has a location that should be shown.
     * @return <code>true</code> if the appointment has a location, <code>false</code> if not
     */
    public static boolean hasLocation(Appointment appointment) {
        // A null appointment gives false. Video visits and eVisits hide their location, and a
        // blank location gives false.
        return(appointment != null &&
                !appointment.isVideoVisit() &&
                !appointment.isEVisit() &&
                !StringUtils.isNullOrWhiteSpace(appointment.getLocation()));
    }

    /**
     * Indicates whether or not the details view should be made available for an appointment.
     * @param appointment Appointment
     * @return True if detail view is available, false otherwise
     */
    public static boolean isDetailViewAvailable(Appointment appointment) {
        // Each value gate returns false early, in this order: details enabled, visit summary
        // available, then not suppressed, restricted or excluded.
        if (!appointment.isDetailsEnabled()) {
            return false;
        }

        if (!appointment.isVisitSummaryAvailable()) {
            return false;
        }

        if (appointment.isDetailViewSuppressed() ||
                appointment.isDetailViewRestricted() ||
                appointment.isDetailViewExcluded()) {
            return false;
        }

        // Finally, if all the value conditions appear to be met, calculate a final result based
        // on visibility settings.
        return AppointmentDisplayManager.canViewAppointmentDetails(appointment);
    }

    /**
     * Returns whether or not to display the self check-in barcode.
     * @param appointment An appointment.
     * @return True if the appointment has a barcode.
     */
    public static boolean hasCheckInBarcode(Appointment appointment) {
        // Video visits and eVisits are rejected before group children are looked at, so a video
        // group never shows a barcode.
        if (appointment.isVideoVisit() || appointment.isEVisit()) {
            // We won't show these to video/eVisits.
            return false;
        }
        // A group shows a barcode if any child passes canCheckIn; the group's own barcode field is
        // not consulted.
        if (appointment.isGroupAppointment()) {
            // Check if the appointment is group.
            for (Appointment groupItem: appointment.getGroupAppointments()) {
                if (canCheckIn(groupItem)) {
                    return true;
                }
            }
            return false;
        }
        // A non-group appointment is judged by canCheckIn alone.
        return canCheckIn(appointment);
    }

    /**
     * Calculates the formatted timezone-specific time to display for the given appointment.
     * @param context The context.
     * @param appointment The appointment to get the time for.
     * @return The formatted time text.
     */
    public static CharSequence getFormattedTime(Context context, Appointment appointment) {
        // The first part is the time and the second is a time zone abbreviation, which stays empty
        // unless the appointment's zone differs from the device's.
        Pair<String, String> dateParts = getAppointmentTimeParts(context, appointment);
        // With no abbreviation the bare time is returned. Otherwise the resource combines both, so
        // ("9:00 AM", "EST") yields one combined string.
        if (dateParts.second.isEmpty()) {
            return dateParts.first;
        }
        return context.getString(R.string.wp_futureappointmenttime_timetimezone, dateParts.first, dateParts.second);
    }

    /**
     * Indicates whether the appointment has e-check-in steps, none of which is of type "7".
     * @param appointment An appointment.
     * @return True if there are steps and none of them is of type "7".
     */
    public static boolean hasECheckInStepsWithoutTypeSeven(Appointment appointment){
        // A null or empty step list gives false, so having no steps never counts as "without type
        // 7".
        if(appointment.getECheckInSteps() == null || appointment.getECheckInSteps().isEmpty()){
            return false;
        }
        boolean shouldHideMonitor = false;
        // One step whose type equals "7", ignoring case, is enough to return false. The loop stops
        // at the first match.
        for(ECheckInStep step: appointment.getECheckInSteps()) {
            if(step.getStepType().equalsIgnoreCase("7")){
                shouldHideMonitor = true;
                break;
            }
        }
        return !shouldHideMonitor;
    }

    /**
     * Determines whether or not the appointment department ID should be displayed.
     * @param appointment The appointment.
     * @return Either the department ID, or null if it shouldn't be displayed.
     */
    public static String getDepartmentId(Appointment appointment) {
        // Virtual and video appointments never expose a department ID.
        if (appointment.isVirtual() || appointment.isVideoVisit()) {
            // Don't bother if it's a video visit.
            return null;
        }

        Department department = appointment.getDepartment();
        // A missing department gives null, the same as a suppressed ID.
        return department == null ? null : department.getId();
    }

    /**
     * Determines whether or not the appointment department's phone number should be displayed.
     * @param appointment The appointment.
     * @return Either the department phone number, or null if it shouldn't be displayed.
     */
    public static String getDepartmentPhoneNumber(Appointment appointment) {
        // Virtual and video appointments never expose a department phone number.
        if (appointment.isVirtual() || appointment.isVideoVisit()) {
            // Don't bother if it's a video visit.
            return null;
        }

        Department department = appointment.getDepartment();
        // A missing department gives null, so callers test for null or empty before showing it.
        return department == null ? null : department.getPhoneNumber();
    }

    /**
     * If a wait list entry failed to be removed from the server
     * @return A {@link MessageAlert} containing information about the failure.
     */
    public static MessageAlert createRemoveFromWaitListErrorAlert(Context context) {
        // Builds the generic failure title with the message for a failed wait-list removal.
        return new MessageAlert(
                context.getString(R.string.wp_generic_failure_title),
                context.getString(R.string.wp_appointments_error_removing_wait_list_alert_message));
    }

    /**
     * Returns a pair of the formatted time as a string, and the timezone, to display for the given appointment.
     * @param context The context.
     * @param appointment The appointment to get the time for.
     * @return The formatted time text as a pair of strings.
     */
    public static Pair<String,String> getAppointmentTimeParts(Context context, @NonNull Appointment appointment) {
        // Calculate the time string
        String time;
        // The zone part starts empty and is filled only on the timed path, when the appointment's
        // zone differs from the device default.
        String localTimezone = "";

        // The first match wins: on-demand, eVisit, TBD, surgery, and then ordinary clock time.
        if (appointment.isOnDemand()) {
            time = context.getString(R.string.wp_futureappointment_time_ondemand);
        } else if (appointment.isEVisit()) {
            CustomStrings.StringType stringType = CustomStrings.StringType.EVISIT_TITLE;
            String eVisitTitle = CustomStrings.getCustomString(context, stringType);
            // The eVisit text embeds the EVISIT_TITLE custom string instead of a clock time.
            time = context.getString(R.string.wp_futureappointment_time_evisit, eVisitTitle);
        } else if(appointment.isTimeToBeDetermined()) {
            time = context.getString(R.string.wp_futureappointment_time_tbd);
        } else if (appointment.isSurgery()) {
            // Surgery prefers the time-of-day enum. Only when it is NONE does the code read the
            // 12-hour string.
            SurgicalCase.SurgeryTimeOfDayEnum timeOfDay = appointment.getSurgeryTimeOfDay();
            String time12Format = appointment.getSurgeryTime12Hour();

            //Prefer the time of day when it is set, otherwise fall back to the 12 hour format
            if (timeOfDay != SurgicalCase.SurgeryTimeOfDayEnum.NONE) {
                switch (appointment.getSurgeryTimeOfDay())
                {
                    case MORNING:
                        time = context.getString(R.string.wp_futureappointment_surgery_morningappointment);
                        break;
                    case AFTERNOON:
                        time = context.getString(R.string.wp_futureappointment_surgery_afternoonappointment);
                        break;
                    case EVENING:
                        time = context.getString(R.string.wp_futureappointment_surgery_eveningappointment);
                        break;
                    case OVERNIGHT:
                        time = context.getString(R.string.wp_futureappointment_surgery_overnightappointment);
                        break;
                    default:
                        // An enum value with no matching resource leaves the time empty.
                        time = "";
                        break;
                }
            }
            else
            {
                // The 12-hour string is searched, ignoring case, for "am" first, then
                // "pm". No match, or a null or empty string, leaves the time empty.
                if (!StringUtil.isNullOrEmpty(time12Format)) {
                    if (time12Format.toLowerCase().contains("am")) {
                        time = context.getString(R.string.wp_futureappointment_surgery_amappointment);
                    } else if (time12Format.toLowerCase().contains("pm")) {
                        time = context.getString(R.string.wp_futureappointment_surgery_pmappointment);
                    } else {
                        time = "";
                    }
                } else {
                    time = "";
                }
            }

        } else {
            Date startDateValue = appointment.getStartDate();
            TimeZone apptTimezone = appointment.getTimeZone();

            // The device's 24-hour preference chooses between the two time formats.
            DateUtil.DateFormatType timeFormatType = DateFormat.is24HourFormat(context) ?
                    DateUtil.DateFormatType.TIME_24 : DateUtil.DateFormatType.TIME;
            // When the appointment has a zone, the time is formatted in the zone taken from its
            // code. The abbreviation is added only if the appointment's zone is not the device
            // default.
            if (apptTimezone != null) {
                //Set time to appointment timezone
                TimeZone timezoneFromCode = appointment.getTimeZoneFromCode();
                time = DateUtil.formatDate(context, startDateValue, timeFormatType, timezoneFromCode);
                if (!TimeZone.getDefault().equals(apptTimezone)) {
                    localTimezone = AppointmentService.getTimeZoneAbbreviation(timezoneFromCode, startDateValue);
                }
            } else {
                // With no appointment zone, the time is formatted with the overload that takes no
                // zone, and no abbreviation is added.
                time = DateUtil.formatDate(context, startDateValue, timeFormatType);
            }

        }
        // Always returns a pair; either part may be an empty string.
        return new Pair<>(time, localTimezone);
    }

    /**
     * Determines whether the appointment location address should be displayed.
     * @param appointment The appointment.
     * @return Either the location address, or null if it shouldn't be displayed.
     */
    public static String getLocationAddress(Appointment appointment) {
        // Virtual and video appointments have no physical address, so null is returned.
        if (appointment.isVirtual() || appointment.isVideoVisit()) {
            // Don't bother if it's a video visit.
            return null;
        }

        // If there's department data return it, otherwise return the provider data (if there is any).
        String result = (appointment.getDepartment() == null) ? null : appointment.getDepartment().getAddress();
        // The department address wins when it is not blank. Otherwise the provider address is
        // tried.
        if(!StringUtils.isNullOrWhiteSpace(result)){
            return result;
        }

        result = (appointment.getProvider() == null) ? null : appointment.getProvider().getAddress();
        // A blank provider address becomes null, so callers never receive whitespace as an
        // address.
        return StringUtils.isNullOrWhiteSpace(result) ? null : result;
    }

    /**
     * Builds the generic failure title with the message for video that failed to initialize.
     */
    public static MessageAlert createVideoInitializationFailedAlert(Context context) {
        String title = context.getString(R.string.wp_generic_failure_title);
        String message = context.getString(R.string.wp_appointment_video_initialization_failed_generic_message);
        return new MessageAlert(title, message);
    }

    /**
     * Determines the text to display indicating the expected time for an Appointment
     * @return String representing the expected time of the Appointment.
     */
    public static String getExpectedTimeText(Context context, Appointment appointment) {
        // The formatted time is computed before the hidden check, so it is built even when the
        // result is discarded.
        CharSequence timeString = getFormattedTime(context, appointment);

        // A hidden time always gives empty text, whatever the appointment kind.
        if (appointment.isTimeHidden()) {
            return "";
        }

        // An empty time string ends here only for non-inpatients; inpatients go on, because their
        // fuzzy-time text does not need it.
        if (StringUtil.isNullOrEmpty(timeString) && !appointment.isInpatient()) {
            //If no time string and not inpatient, return empty string.
            return "";
        }

        // For these kinds the formatted text is already descriptive, such as TBD or a surgery
        // period, so it is returned unwrapped.
        if (appointment.isSurgery() || appointment.isTimeToBeDetermined() || appointment.isOnDemand() || appointment.isEVisit()) {
            return timeString.toString();
        } else if (appointment.isInpatient() && !appointment.isExpectedTimeHidden()) {
            //Inpatient. Show different text depending if we have fuzzy time.
            if (appointment.hasFuzzyTime()) {
                // Show the fuzzy time.
                SurgicalCase.SurgeryTimeOfDayEnum timeOfDay = appointment.getSurgeryTimeOfDay();

                //Prefer the time of day when it is set, otherwise fall back to the 12 hour format
                if (timeOfDay != SurgicalCase.SurgeryTimeOfDayEnum.NONE) {
                    // Inpatients with a time-of-day set get a fixed period phrase, with no clock
                    // time and no zone.
                    switch (appointment.getSurgeryTimeOfDay())
                    {
                        case MORNING:
                            return context.getString(R.string.wp_futureappointment_expected_time_fuzzy_morning);
                        case AFTERNOON:
                            return context.getString(R.string.wp_futureappointment_expected_time_fuzzy_afternoon);
                        case EVENING:
                            return context.getString(R.string.wp_futureappointment_expected_time_fuzzy_evening);
                        case OVERNIGHT:
                            return context.getString(R.string.wp_futureappointment_expected_time_fuzzy_overnight);
                        default:
                            return "";
                    }
                }
                else
                {
                    // The 12-hour string is uppercased so that "am" and "AM" both match. The
                    // resource follows the device's 24-hour setting, and if neither AM nor PM is
                    // found the text stays empty.
                    String time = appointment.getSurgeryTime12Hour();
                    time = time.toUpperCase();
                    String fuzzyTimeString = "";
                    boolean is24Hour = DateFormat.is24HourFormat(context);
                    if(is24Hour)
                    {
                        if (time.contains("AM")) {
                            fuzzyTimeString = context.getString(R.string.wp_futureappointment_expected_time_fuzzy_24Hour_AM);
                        }
                        else if (time.contains("PM")) {
                            fuzzyTimeString = context.getString(R.string.wp_futureappointment_expected_time_fuzzy_24Hour_PM);
                        }
                    }
                    else {
                        if (time.contains("AM")) {
                            fuzzyTimeString = context.getString(R.string.wp_futureappointment_expected_time_fuzzy_12Hour_AM);
                        }
                        else if (time.contains("PM")) {
                            fuzzyTimeString = context.getString(R.string.wp_futureappointment_expected_time_fuzzy_12Hour_PM);
                        }
                    }
                    // The abbreviation is appended only if the zone from the code is not the
                    // device default and the abbreviation is not empty.
                    TimeZone apptTimezone = appointment.getTimeZoneFromCode();
                    if (!TimeZone.getDefault().equals(apptTimezone)) {
                        String timezoneAbbreviation = AppointmentService.getTimeZoneAbbreviation(apptTimezone, appointment.getStartDate());
                        if (!StringUtil.isNullOrEmpty(timezoneAbbreviation)) {
                            fuzzyTimeString = context.getString(R.string.wp_futureappointmenttime_timetimezone, fuzzyTimeString, timezoneAbbreviation);
                        }
                    }
                    return fuzzyTimeString;
                }

            } else {
                // Inpatients without fuzzy time get the exact formatted time inside the
                // expected-time phrase.
                return context.getString(R.string.wp_futureappointment_expected_time, timeString);
            }
        } else if (appointment.isEDVisit()) {
            // ED visits use a fixed phrase and ignore the computed time.
            return context.getString(R.string.wp_ed_visit_expected_time);
        } else if (appointment.hasTimeChange()) {
            // A changed time gives empty text here; getArrivalTimeText reports the changed time
            // instead.
            return "";
        } else {
            // Standard appointments wrap the formatted time, including any zone, in the start-time
            // phrase.
            return context.getString(R.string.wp_futureappointmenttime_start_time, timeString);
        }

    }

    /**
     * If an appointment failed to be confirmed
     * @return A {@link MessageAlert} containing information about the failure.
     */
    public static MessageAlert createConfirmAppointmentErrorAlert(Context context) {
        // Builds the generic failure title with the message for a failed confirmation.
        return new MessageAlert(
                context.getString(R.string.wp_generic_failure_title),
                context.getString(R.string.wp_appointment_error_confirming_message));
    }

    public static MessageAlert createCannotJoinVideoVisitAlert(Context context) {
        String title = context.getString(R.string.wp_generic_failure_title);
        // The message comes from an organization custom string, not a fixed resource.
        String message = CustomStrings.getCustomString(context, CustomStrings.StringType.CANNOT_JOIN_VIDEO_VISIT_MESSAGE);
        return new MessageAlert(title, message);
    }

    /**
     * Determines whether or not the appointment surgical case ID should be displayed.
     * @param appointment The appointment.
     * @return Either the surgical ID or null if it shouldn't be displayed.
     */
    public static String getSurgicalCaseId(Appointment appointment) {
        // Only inpatient appointments carry a surgical case ID here.
        if (!appointment.isInpatient()) {
            // Not an inpatient surgical case.
            return null;
        }

        // Virtual and video inpatient appointments also give null.
        if (appointment.isVirtual() || appointment.isVideoVisit()) {
            // Don't bother calculating for virtual or video visits.
            return null;
        }

        // The ID is read from the appointment's surgery record.
        return appointment.getSurgery().getCaseId();
    }

    public static MessageAlert createNotAllowedToJoinVideoVisitAlert(Context context) {
        String title = context.getString(R.string.wp_generic_failure_title);
        // The message comes from an organization custom string, not a fixed resource.
        String message = CustomStrings.getCustomString(context, CustomStrings.StringType.NOT_ALLOWED_TO_JOIN_VIDEO_VISIT_MESSAGE);
        return new MessageAlert(title, message);
    }

    /**
     * Determines the text to display indicating the time the Appointment has changed to
     * @return The arrival time to display or null if time has not changed.
     */
    public static String getArrivalTimeText(Context context, Appointment appointment) {
        // isTimeChanged also handles null and the excluded appointment kinds, so null is returned
        // whenever no changed time applies.
        if(!isTimeChanged(appointment)){
            return null;
        }
        Date currentDate = appointment.getArrivalDate();
        TimeZone apptTimezone = appointment.getTimeZoneFromCode();

        boolean is24Hour = DateFormat.is24HourFormat(context);
        DateUtil.DateFormatType timeFormatType = is24Hour ? DateUtil.DateFormatType.TIME_24 : DateUtil.DateFormatType.TIME;
        // The arrival date is formatted in the zone taken from the appointment's code, following
        // the device's 24-hour setting.
        String time = DateUtil.formatDate(context, currentDate, timeFormatType, apptTimezone);

        // This test compares the arrival time zone with the device default, but the abbreviation
        // is computed from the zone from the code.
        if (!TimeZone.getDefault().equals(appointment.getArrivalTimeZone())) {
            String timezoneAbbreviation = AppointmentService.getTimeZoneAbbreviation(apptTimezone, currentDate);
            if (!StringUtil.isNullOrEmpty(timezoneAbbreviation)) {
                time = context.getString(
                        R.string.wp_futureappointmenttime_timetimezone,
                        time,
                        timezoneAbbreviation);
            }
        }

        // Virtual appointments use the join-time phrase; every other appointment uses the
        // arrival-time phrase.
        return context.getString(appointment.isVirtual() ? R.string.wp_futureappointment_jointime :
                        R.string.wp_futureappointment_arrivaltime,
                time);
    }

    public static MessageAlert createVideoConferenceFullAlert(Context context) {
        // Unlike the failure alerts, this one has its own title, not the generic failure title.
        String title = context.getString(R.string.wp_appointment_video_conference_full_title);
        String message = context.getString(R.string.wp_appointment_video_conference_full_message);
        return new MessageAlert(title, message);
    }

    public static MessageAlert createVideoTestSucceededAlert(Context context) {
        // A success alert, with its own title and message resources.
        String title = context.getString(R.string.wp_appointment_video_test_succeeded_title);
        String message = context.getString(R.string.wp_appointment_video_test_succeeded_message);
        return new MessageAlert(title, message);
    }

    /////////////////////////////////////////////////// WAIT LIST ///////////////////////////////////

    /**
     * Creates a {@link WaitListRemovalDialog} for removing a wait list entry.
     * @return The dialog.
     */
    public static WaitListRemovalDialog createWaitListRemovalDialog(Context context) {
        // The dialog only carries text; the caller wires up the actions that match confirmText and
        // cancelText.
        WaitListRemovalDialog dialog = new WaitListRemovalDialog();

        dialog.title = context.getString(R.string.wp_appointment_wait_list_confirm_removal_alert_title);
        dialog.message = context.getString(R.string.wp_appointment_wait_list_confirm_removal_alert_message);

        dialog.confirmText = context.getString(R.string.wp_future_appointment_remove_from_wait_list_button_title);
        dialog.cancelText = context.getString(R.string.wp_generic_cancel);

        return dialog;
    }

    /**
     * Encapsulates the text needed for a confirmation dialog for removing a wait list entry.
     */
    public static class WaitListRemovalDialog {
        /**
         * These fields have no defaults, so an instance not built by createWaitListRemovalDialog
         * holds nulls.
         */
        public String title;
        public String message;
        public String confirmText;
        public String cancelText;
    }

    /**
     * Determines the duration text to display for the given appointment.
     * @return String representing the duration of the Appointment.
     */
    public static BannerState getDurationText(final Appointment appointment) {
        // Returns null instead of an empty state when no duration applies, so callers must check
        // for null, as getVoiceOverDescription does.
        if(!hasDuration(appointment)) {
            return null;
        }

        int durationTotalMinutes = appointment.getDurationMinutes();
        // Splits total minutes into whole hours and the remainder. For example, 135 gives hours 2
        // and minutes 15, and 120 gives hours 2 and minutes 0.
        int hours = durationTotalMinutes / 60;
        int minutes = durationTotalMinutes % 60;

        // Both parts nonzero selects the combined plural. Since hasDuration needs more than zero
        // minutes, the last branch always has minutes of at least 1.
        if (hours > 0 && minutes > 0) {
            // Computed delays the plural lookup until a context is given; hours picks the plural
            // form, and both numbers are passed as strings.
            return new BannerState.Computed(context -> context.getResources().getQuantityString(
                            R.plurals.wp_appointment_duration_minutes_hours,
                            hours,
                            Integer.toString(hours),
                            Integer.toString(minutes)
                    )
            );
        }
        else if (hours > 0) {
            // Whole hours, such as 120 minutes, drop the minutes part.
            return new BannerState.Computed(context -> context.getResources().getQuantityString(
                            R.plurals.wp_appointment_duration_hours,
                            hours,
                            Integer.toString(hours)
                    )
            );
        }
        else {
            // Under an hour, a plain string resource takes the minute count, for example "45" for
            // 45 minutes.
            return new BannerState.Resource(
                    R.string.wp_appointment_duration_minutes,
                    Integer.toString(minutes)
            );
        }
    }

    //
    // Wait List display maps.
    //

    /**
     * If a wait list entry failed to be added to the server
     * @return A {@link MessageAlert} containing information about the failure.
     */
    public static MessageAlert createAddToWaitListErrorAlert(Context context) {
        // Builds the generic failure title with the message for a failed wait-list add.
        return new MessageAlert(
                context.getString(R.string.wp_generic_failure_title),
                context.getString(R.string.wp_appointments_error_adding_wait_list_alert_message));
    }

    /**
     * Returns the text to display for expiring offers.
     * @param date The expiration date for the offer.
     * @return The text to display for expiring offers.
     */
    public static String getOfferExpireText(Context context, Date date, boolean isLinkedWl, boolean isSurgery) {
        String expirationText;

        // Get the formatted time.
        String time = DateUtil.formatDate(context, date, DateUtil.DateFormatType.TIME);

        // Sub as today or tomorrow.
        if (isSurgery) {
            // Surgical offers have their own today and tomorrow wording. Any later date falls to
            // the full-date resource shared with ordinary offers.
            if (DateUtil.isToday(date)) {
                expirationText = context.getString(R.string.wp_appointment_offer_surgical_case_expire_today, time);
            } else if (DateUtil.isTomorrow(date)){
                expirationText = context.getString(R.string.wp_appointment_offer_surgical_case_expire_tomorrow, time);
            } else {
                // Show the full date.
                String formattedDate = DateUtil.formatDate(context, date, DateUtil.DateFormatType.FULL);
                expirationText = context.getString(R.string.wp_appointment_offer_expire, formattedDate, time);
            }
        } else {
            // Ordinary offers say today or tomorrow when they apply; otherwise the full date and
            // time are shown.
            if (DateUtil.isToday(date)) {
                expirationText = context.getString(R.string.wp_appointment_offer_expire_today, time);
            } else if (DateUtil.isTomorrow(date)) {
                expirationText = context.getString(R.string.wp_appointment_offer_expire_tomorrow, time);
            } else {
                // Show the full date.
                String formattedDate = DateUtil.formatDate(context, date, DateUtil.DateFormatType.FULL);
                expirationText = context.getString(R.string.wp_appointment_offer_expire, formattedDate, time);
            }
        }

        // Sub the first paragraph.
        String promptText;
        // Linked and standalone offers get different prompts. The prompt is joined to the expiry
        // text with no separator.
        if (isLinkedWl) {
            promptText = context.getString(R.string.wp_appointment_linked_fast_pass_offer_prompt);
        } else {
            promptText = context.getString(R.string.wp_appointment_standalone_fast_pass_offer_prompt);
        }
        return promptText + expirationText;
    }

    /**
     * Returns true if the offer target is actionable
     * @param target Target to check.
     */
    public static boolean isOfferActionable(Offer target) {
        // Active and every closed status except Accepted are actionable, so the user can still
        // open the entry.
        switch (target.getStatus()) {
            case Active:
            case Declined:
            case Deleted:
            case Expired:
            case Unavailable:
                return true;
            // An accepted offer stays actionable only while its wait-list entry has an auto
            // wait-list appointment.
            case Accepted:
                // Only actionable if there is an auto wait list appointment.
                WaitListEntry entry = target.getWaitListEntry();
                return (entry != null && entry.getAutoWaitListAppointment() != null);
            default:
                // Any other status, such as one added later, is not actionable.
                return false;
        }
    }

    /**
     * Returns the text to display for a wait list entry's offer.
     * @param entry Entry with the offer to check.
     * @return The text to display.
     */
    public static String getWaitListOfferStatusText(@NonNull Context context, WaitListEntry entry) {
        // offerString stays null until a case fills it, and the fallback at the end handles every
        // case left unfilled.
        String offerString = null;

        // A null entry, offer or status gives null, not the unavailable text.
        if(entry == null) {
            return null;
        }

        Offer offer = entry.getOffer();
        if (offer == null) {
            return null;
        }
        Offer.Status status = offer.getStatus();
        if (status == null) {
            return null;
        }

        // User.
        String userName = null;
        // The responding user is optional; a missing user or blank name selects the no-user
        // wording below.
        RespondingMyChartUser user = offer.getRespondingUser();
        if (user != null) {
            userName = user.getName();
        }

        switch (status) {
            case Accepted:
                // Accepted without an auto appointment breaks out with no text, which ends in the
                // unavailable text.
                AutoWaitListAppointment autoAppt = entry.getAutoWaitListAppointment();
                if(autoAppt == null)
                {
                    break;
                }

                // The date and time are formatted in the auto appointment's own zone, not the
                // device's.
                TimeZone timezone = autoAppt.getTimeZone();
                String date = DateUtil.formatDate(context, autoAppt.getDate(), DateUtil.DateFormatType.FULL, timezone);
                String time = DateUtil.formatDate(context, autoAppt.getDate(), DateUtil.DateFormatType.TIME, timezone);

                // Should use fuzzy time.
                boolean useFuzzyTime = autoAppt.isSurgery() && !autoAppt.hasNoTime() && !StringUtils.isNullOrEmpty(autoAppt.getFuzzyTime());
                // Fuzzy time is used only for surgeries that have a time and a non-empty fuzzy
                // string. A surgery with no time shows only the date, and any other appointment
                // shows the date and time.
                if (StringUtils.isNullOrWhiteSpace(userName)) {
                    // No user.
                    if (autoAppt.isSurgery() && autoAppt.hasNoTime()) {
                        // Surgical case, no time.
                        offerString = context.getString(R.string.wp_appointment_offer_cell_accepted_no_user_no_time, date);
                    } else if (useFuzzyTime) {
                        // Fuzzy time.
                        offerString = context.getString(R.string.wp_appointment_offer_cell_accepted_no_user_fuzzy_time, date, autoAppt.getFuzzyTime());
                    } else {
                        // Show the date and time.
                        offerString = context.getString(R.string.wp_appointment_offer_cell_accepted_no_user, date, time);
                    }
                } else {
                    // User.
                    if (autoAppt.isSurgery() && autoAppt.hasNoTime()) {
                        // Surgical case, no time.
                        offerString = context.getString(R.string.wp_appointment_offer_cell_accepted_no_time, userName, date);
                    } else if (useFuzzyTime) {
                        // Fuzzy time.
                        offerString = context.getString(R.string.wp_appointment_offer_cell_accepted_fuzzy_time, userName, date, autoAppt.getFuzzyTime());
                    } else {
                        // Show the date and time.
                        offerString = context.getString(R.string.wp_appointment_offer_cell_accepted, userName, date, time);
                    }
                }
                break;
            // Declined names the responding user when one is known, and uses the generic text
            // otherwise.
            case Declined:
                // Check for user.
                if (!StringUtils.isNullOrWhiteSpace(userName)) {
                    offerString = context.getString(R.string.wp_appointment_offer_cell_declined, userName);
                }
                else{
                    // Generic status.
                    offerString = context.getString(R.string.wp_appointment_offer_cell_declined_no_user);
                }
                break;
            // Expired always uses one fixed message, with no user or date.
            case Expired:
                offerString = context.getString(R.string.wp_appointment_offer_cell_expired);
                break;
            // These statuses set no text, so they fall through to the unavailable fallback.
            case Active:
            case Deleted:
            case Unavailable:
                // Nothing to see here. Fall back to unavailable status.
            default:
                break;
        }
        // Any null or blank result becomes the unavailable text, so callers past the early returns
        // always get a message.
        if (StringUtils.isNullOrWhiteSpace(offerString)) {
            offerString = context.getString(R.string.wp_appointment_offer_cell_unavailable);
        }
        return offerString;
    }

    public static MessageAlert createVideoTooEarlyAlert(Context context, int tooFarInAdvanceMinutes) {
        String title = context.getString(R.string.wp_generic_failure_title);
        // The minute count goes into the message as a string.
        String message = context.getString(R.string.wp_appointment_video_too_early, Integer.toString(tooFarInAdvanceMinutes));
        return new MessageAlert(title, message);
    }

    /**
     * Container for the Change Appointment Alert's title and messages
     */
    public static class ChangeAppointmentAlert {
        /**
         * Filled by createChangeAppointmentAlert; an instance built any other way holds nulls.
         */
        public String title;
        public String rescheduleText;
        public String cancelText;
        public String goBackText;
    }

    /**
     * @return Container for Change Appointment Alert's title and messages
     */
    public static ChangeAppointmentAlert createChangeAppointmentAlert(Context context) {
        ChangeAppointmentAlert alert = new ChangeAppointmentAlert();

        // Title and three action labels: reschedule, cancel and go back.
        alert.title = context.getString(R.string.wp_appointments_change_appointment_type_alert_title);
        alert.rescheduleText = context.getString(R.string.wp_appointment_change_appointment_reschedule_alert_action_title);
        alert.cancelText = context.getString(R.string.wp_appointment_change_appointment_cancel_alert_action_title);
        alert.goBackText = context.getString(R.string.wp_generic_go_back);

        return alert;
    }

    /**
     * Holds the title and message text for a successfully scheduled appointment
     */
    public static class ScheduleSuccessMessages {
        /**
         * Both are BannerState values, so the text is resolved later against a context.
         */
        public BannerState title;
        public BannerState message;
    }

    /**
     * @return Title and message text for the type of appointment being scheduled
     */
    public static ScheduleSuccessMessages createScheduledSuccessMessages(JustScheduledDetails details,
                                                                         boolean isDirectFlow) {
        // The provider count picks the singular or plural form of every title and message.
        int totalProviders = details.getProviderCount();
        ScheduleSuccessMessages messages = new ScheduleSuccessMessages();
        BannerState additionalText;

        switch(details.getScheduleType()) {
            // Appointment requests use their own request wording for both title and message.
            case ApptRequest: {
                messages.title = new BannerState.Plural(R.plurals.wp_appointment_request_scheduled_success_title, totalProviders);
                messages.message = new BannerState.Plural(R.plurals.wp_appointment_request_scheduled_success_message, totalProviders);
                break;
            }
            case Reschedule: {
                messages.title = new BannerState.Plural(R.plurals.wp_appointment_direct_scheduled_success_title, totalProviders);
                // isDirectFlow chooses between the in-flow message and the alert message.
                additionalText = isDirectFlow ?
                    new BannerState.Plural(R.plurals.wp_appointment_direct_scheduled_success_message, totalProviders) :
                    new BannerState.Plural(R.plurals.wp_appointment_direct_scheduled_success_alert_message, totalProviders);
                BannerState instructions = createRescheduleInstructions();
                // The reschedule message is the chosen text and the organization's reschedule
                // instructions, joined by a newline.
                messages.message = new BannerState.Joined(
                    "\n",
                    additionalText,
                    instructions
                );
                break;
            }
            // Unknown is handled the same as Schedule.
            case Unknown:
            case Schedule: {
                messages.title = new BannerState.Plural(R.plurals.wp_appointment_direct_scheduled_success_title, totalProviders);
                messages.message = isDirectFlow ?
                    new BannerState.Plural(R.plurals.wp_appointment_direct_scheduled_success_message, totalProviders) :
                    new BannerState.Plural(R.plurals.wp_appointment_direct_scheduled_success_alert_message, totalProviders);
                break;
            }
            // Any other schedule type leaves title and message null, so callers must handle nulls.
            default:
                break;
        }

        return messages;
    }

    /**
     * @return Instructions for the Type of appointment being scheduled
     */
    private static BannerState createRescheduleInstructions() {
        // The instructions come from the RESCHEDULE_INSTRUCTIONS custom string, resolved when
        // displayed.
        return new BannerState.CustomString(CustomStrings.StringType.RESCHEDULE_INSTRUCTIONS);
    }

    /**
     * Produces a content description that indicates basic setting and area involved in the
     * appointment.
     * @param context The context used to access string resources.
     * @param appointment Appointment card data.
     * @param sectionType The type of section that the card is listed under.
     * @return Appointment card accessibility description.
     */
    public static String getVoiceOverDescription( @NonNull Context context,
                                                  @NonNull Appointment appointment,
                                                  @NonNull FutureAppointmentSection sectionType) {
        // Values are gathered up front: the provider name is empty without a provider, the date is
        // empty without a start date, and the location name is empty without a surgery.
        BannerState dateText = appointment.getCardTitle();
        String description = "";
        Provider provider = appointment.getProvider();
        String doctorName = provider != null ? appointment.getProvider().getName() : "";
        String appointmentDate = appointment.getStartDate() != null ? DateUtil.formatDate(context, appointment.getStartDate(), DateUtil.DateFormatType.FULL, appointment.getTimeZoneFromCode()) : "";
        String locationName = appointment.getSurgery() != null ? appointment.getSurgery().getLocationName() : "";
        // The title is computed for the barcode line below even on paths that do not use it.
        String checkInTitle = getEcheckInTitle(context, appointment);

        // ED visits use only the card title plus the date with weekday, and skip the provider,
        // video and barcode parts. Self-registration shows the plain date; other ED visits wrap it
        // in the expected-date phrase.
        if(appointment.isEDVisit()) {
            description = dateText.getText(context) + " ";

            if(appointment.isSelfRegistration()){
                description = description + DateUtil.formatDateWithDay(context, appointment.getStartDate(), DateUtil.DateFormatType.DAY_IN_WEEK_AND_FULL_MONTH, appointment.getTimeZoneFromCode());
            }
            else{
                description = description + context.getResources().getString(R.string.wp_ed_visit_expected_date, DateUtil.formatDateWithDay(context, appointment.getStartDate(), DateUtil.DateFormatType.DAY_IN_WEEK_AND_FULL_MONTH, appointment.getTimeZoneFromCode()));
            }
        }
        else{
            // Without a provider name, the shorter title format takes the card title and the date.
            if (StringUtil.isNullOrEmpty(doctorName)) {
                description = context.getResources().getString(R.string.wp_appointment_voiceover_card_title, dateText.getText(context), appointmentDate);
            } else {
                description = context.getResources().getString(R.string.wp_appointment_voiceover_card_title_with_provider, dateText.getText(context), doctorName, appointmentDate);
            }

            // Video visits add a line saying whether the visit is ready to join now.
            if(appointment.isVideoVisit())
            {
                if(isVideoVisitReady(appointment))
                {
                    description = description + "\n" + context.getResources().getString(R.string.wp_video_visit_banner_ready_title);
                }
                else
                {
                    description = description + "\n" + context.getResources().getString(R.string.wp_video_visit_mode_text);
                }
            }

            // When a barcode would be shown, a line with the e-check-in title is added.
            if(hasCheckInBarcode(appointment)){
                // Only voice-over checkInTitle for card title.
                String voTitle = context.getResources().getString(R.string.wp_appointment_accessibility_card_title_barcode, checkInTitle);
                description = description + "\n" + voTitle;
            }
        }

        // Inpatient
        if(appointment.isInpatient()) {
            // Inpatients add the surgery location name. The upcoming section also adds the
            // surgical case ID and the department phone number, each ending with a period.
            if (!StringUtil.isNullOrEmpty(locationName)) {
                description += " " + locationName + ".";
            }
            if(sectionType == FutureAppointmentSection.UpcomingAppointmentsSection) {
                String surgeryId = getSurgicalCaseId(appointment);
                if(!StringUtil.isNullOrEmpty(surgeryId)) {
                    description += " " + surgeryId + ".";
                }
                String departmentId = getDepartmentPhoneNumber(appointment);
                if (!StringUtil.isNullOrEmpty(departmentId)) {
                    description += " " + departmentId + ".";
                }
            }
        } else if (!appointment.isVideoVisit()) {
            // Other
            if(appointment.getDepartment() != null && !StringUtil.isNullOrEmpty(appointment.getDepartment().getName())){
                // Other appointments that are not video visits add the department name when one
                // exists.
                description += " " + appointment.getDepartment().getName() + ".";
            }
            // Only the upcoming section adds the phone number and address; both helpers return
            // null for virtual and video appointments.
            if(sectionType == FutureAppointmentSection.UpcomingAppointmentsSection) {
                String departmentId = getDepartmentPhoneNumber(appointment);
                if (!StringUtil.isNullOrEmpty(departmentId)) {
                    description += " " + departmentId + ".";
                }

                String address = getLocationAddress(appointment);
                if (!StringUtil.isNullOrEmpty(address)) {
                    description += " " + address + ".";
                }
            }
        }

        //General Appointment
        if(!appointment.isEDVisit()) {
            // Non-inpatient, non-ED appointments add the expected time unless it is TBD, then the
            // changed arrival time, and then the duration only in the upcoming section.
            if (!appointment.isInpatient()) {
                String expectedVisit = getExpectedTimeText(context, appointment);
                if(!appointment.isTimeToBeDetermined() && !StringUtil.isNullOrEmpty(expectedVisit)) {
                    description += " " + expectedVisit + ".";
                }

                String arrivalTime = getArrivalTimeText(context, appointment);
                if(isTimeChanged(appointment) && !StringUtil.isNullOrEmpty(arrivalTime)) {
                    description += " " + arrivalTime + ".";
                }

                BannerState durationText = getDurationText(appointment);
                // getDurationText may return null, which is turned into an empty string here so
                // that nothing is appended.
                String durationString = durationText !=null? durationText.getText(context): "";
                if(sectionType == FutureAppointmentSection.UpcomingAppointmentsSection) {
                    if (!StringUtil.isNullOrEmpty(durationString)) {
                        description += " " + durationString + ".";
                    }
                }
            } else if (!appointment.isTimeToBeDetermined()) {
                // Inpatients add only the expected time text, and skip it when the time is TBD.
                String startTime = getExpectedTimeText(context, appointment);
                if (!StringUtil.isNullOrEmpty(startTime)) {
                    description += " " + startTime + ".";
                }
            }
        }

        // A positive upcoming procedure count for an inpatient adds a pluralized count sentence.
        if(appointment.isInpatient() && appointment.getUpcomingProcedureCount() > 0) {
            description += " " + context.getResources().getQuantityString(R.plurals.wp_appointment_number_upcoming_procedures, appointment.getUpcomingProcedureCount(), appointment.getUpcomingProcedureCount());
        }
        return description;
    }

    /**
     * Produces a content description that indicates basic setting and area involved in the
     * appointment.
     * @param context The context used to access string resources.
     * @param viewModel Appointment card data.
     * @return Appointment card accessibility description.
     */
    public static String getVoiceOverSummary(Context context, AppointmentCardViewModel viewModel) {
        // Everything is read from the view model. Each part after the first goes on its own line,
        // separated by a newline.
        StringBuilder ret = new StringBuilder();
        String description;
        String doctorName = viewModel.getProviderName(context);
        String startTime = viewModel.getStartTime(context);
        String checkInTime = viewModel.getCheckInTime(context);
        String duration = viewModel.getDuration(context);
        String address = viewModel.getAddress(context);
        // A null title or subtitle becomes an empty string, so the format arguments are never
        // null.
        String cardTitle = StringUtils.isNullOrEmpty(viewModel.getTitle(context)) ? "" :
                                                                             viewModel.getTitle(context);
        String cardSubtitle = StringUtils.isNullOrEmpty(viewModel.getSubtitle(context)) ? "" :
                                                                                viewModel.getSubtitle(context);
        // With no provider, the title format without a provider is used; the subtitle fills the
        // slot the date fills in getVoiceOverDescription.
        if(StringUtils.isNullOrEmpty(doctorName)) {
            description = context.getResources().getString(R.string.wp_appointment_voiceover_card_title, cardTitle, cardSubtitle);
        } else {
            description = context.getResources().getString(R.string.wp_appointment_voiceover_card_title_with_provider, cardTitle, doctorName, cardSubtitle);
        }
        ret.append(description);
        // With no check-in time, the start time is wrapped in the start-time phrase. With one,
        // both raw values go on separate lines.
        if(!StringUtils.isNullOrEmpty(startTime)) {
            if(StringUtils.isNullOrEmpty(checkInTime)) {
                ret.append("\n");
                ret.append(context.getResources().getString(R.string.wp_futureappointment_show_start_time, startTime));
            } else {
                ret.append("\n");
                ret.append(startTime);
                ret.append("\n");
                ret.append(checkInTime);
            }
        }
        // Duration and address are added only when present; the address is wrapped in its
        // accessibility phrase.
        if(!StringUtils.isNullOrEmpty(duration)) {
            ret.append("\n");
            ret.append(duration);
        }
        if(!StringUtils.isNullOrEmpty(address)) {
            ret.append("\n");
            ret.append(context.getResources().getString(R.string.wp_appointment_ax_address, address));
        }
        return ret.toString();
    }

    /**
     * The type of section an appointment card can be in
     */
    public enum FutureAppointmentSection {
        /**
         * getVoiceOverDescription adds phone, address, case ID and duration details only for
         * UpcomingAppointmentsSection.
         */
        UpcomingAppointmentsSection,
        FutureAppointmentsSection
    }
    /**
     * Chooses which multi-phase builder getEcheckInLabel calls: header, body or action.
     */
    public enum eCheckInLabelType {
        HEADER,
        BODY,
        ACTION,
    }
}
