/*
 * Drives one appointment-detail item for e-check-in and e-visits. Each update method records the
 * appointment, resets the base view model and settles its state, then stops early unless check-in
 * is allowed and not merely eligible; otherwise it fills the header, body and button. Header and
 * body are mostly deferred `BannerState.FromContext` lambdas, so text and licence checks resolve
 * only when a `Context` renders them. `onAppointmentEvent` sends pre-arrival appointments to the
 * composite path, e-visits to the e-visit path and everything else to the single-appointment path.
 * Clicks go back through a registered `EcheckinActionListener`.
 */
package epic.mychart.android.library.appointments.details;

import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.models.EVisit;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.customobjects.BannerState;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.FeatureAccess;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.shared.ViewModels.ButtonViewModel;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class EcheckinDetailViewModel extends FutureDetailItemViewModel implements ViewModelListener {

    /**
     * Outcomes that `setButtonStatus` turns into a button label and icon, or, for `COMPLETE`, into
     * the `ACTION_COMPLETE` state with no new button data.
     */
    private enum EcheckinButtonStatus {
        BEGIN,
        IN_PROGRESS,
        ADDITIONAL_STEPS,
        COMPLETE,
        NEW_EVISIT_MESSAGE,
        IN_PROGRESS_EVISIT
    }

    /**
     * Callbacks fired by `onItemClicked`; exactly one fires per click, tested in order:
     * pre-arrival, e-visit with a response, check-in still available, then default.
     */
    public interface EcheckinActionListener {
        void onOpenDefault(Appointment appointment);

        void onOpenInProgress(Appointment appointment);

        void onOpenEVisit(Appointment appointment);

        /**
         * Notify the listener that the currently associated appointment is a pre-arrival checkin type and needs to be opened.
         *
         * @param appointment The appointment to open.
         */
        void onOpenPreArrival(Appointment appointment);
    }

    /**
     * Last appointment given to any update method and read by `onItemClicked`. On the composite
     * path with one enabled linked appointment, this ends up as that linked child, because
     * `updateSingleAppointment` overwrites it.
     */
    private Appointment appointment;
    /**
     * Set only through `setListener`; stays null until a matching object arrives, and
     * `onItemClicked` does nothing while it is null.
     */
    private EcheckinActionListener listener;

    @Override
    public void setListener(Object listener) {
        // Objects of any other type are ignored, so the previously registered listener stays in
        // place.
        if (listener instanceof EcheckinActionListener) {
            this.listener = (EcheckinActionListener) listener;
        }
    }

    /**
     * Used for E-Checkin items that combine the status of several linked appointments
     * @param appointment Will be checked for composite status, using the e-check-in enabled entries of appointment.getLinkedAppointments() for multi-phase operation
     */
    public void updateForAppointment(Appointment appointment) {
        // `reset` nulls header and body and shows `LOADING`; `settleState` then clears loading
        // and, since `reset` cleared `actionComplete`, shows `DISPLAYING_BUTTON`. Button data is
        // not cleared by either call, so an early return keeps whatever button was set before.
        this.appointment = appointment;
        reset();
        settleState();
        if (!isEcheckinAvailable(appointment)) return;
        // Only linked appointments with e-check-in enabled count as phases. None means the item
        // keeps blank text; exactly one is handled as a plain single appointment.
        List<Appointment> multiCheckinAppointments = ListUtil.filter(appointment.getLinkedAppointments(), AppointmentDisplayManager::isEcheckInEnabled);
        switch (multiCheckinAppointments.size()) {
            case 0:
                return;
            case 1:
                updateSingleAppointment(multiCheckinAppointments.get(0));
                return;
            default:
        }

        // Walks every linked appointment, not just the filtered ones. Each one whose check-in is
        // no longer available counts as completed and can raise the extra-steps and barcode flags.
        int completedCheckins = 0;
        boolean isAdditionalStepsRequired = false;
        boolean isBarcodeActionable = false;
        for (Appointment app : appointment.getLinkedAppointments()) {
            if (!AppointmentDisplayManager.isEcheckInAvailable(app)) {
                completedCheckins++;
                if (app.isAdditionalStepsRequired()) isAdditionalStepsRequired = true;
                if (AppointmentDisplayManager.canCheckIn(app)) isBarcodeActionable = true;
            }
        }

        final Appointment finalAppointment = appointment;
        // Worked example: three enabled phases with one completed takes this branch, passes "1"
        // and "3" to the body string and shows `IN_PROGRESS`. With zero completed it shows
        // `BEGIN`.
        if (completedCheckins < multiCheckinAppointments.size()) {
            // Handle case where some are completed and some are not
            setHeaderText(new BannerState.FromContext(context -> {
                // The multi-phase licence check runs when the text is resolved, so it reflects the
                // server current at display time; a null server falls back to the check-in title.
                if (FeatureAccess.getWebServer() != null && FeatureAccess.getWebServer().isLicensedFeatureEnabled("MultiPhaseECheckIn")) {
                    return context.getString(R.string.wp_appointments_multiphase_echeckin_prearrival_header);
                } else {
                    return AppointmentDisplayManager.getEcheckInTitle(context, finalAppointment);
                }
            }));
            // Copied because `completedCheckins` is modified in the loop above and so cannot be
            // captured by the lambda.
            int finalCompletedCheckins = completedCheckins;
            setBodyText(new BannerState.FromContext(context -> {
                if (FeatureAccess.getWebServer() != null && FeatureAccess.getWebServer().isLicensedFeatureEnabled("MultiPhaseECheckIn")) {
                    return context.getString(R.string.wp_appointments_multiphase_echeckin_composite_number_completed_body,
                            Integer.toString(finalCompletedCheckins), Integer.toString(multiCheckinAppointments.size()));
                } else {
                    return context.getString(R.string.wp_appointment_echeckin_composite_number_completed_title, AppointmentDisplayManager.getEcheckInTitle(context, finalAppointment), Integer.toString(finalCompletedCheckins), Integer.toString(multiCheckinAppointments.size()));
                }
            }));
            if (completedCheckins == 0) {
                setButtonStatus(EcheckinButtonStatus.BEGIN);
            } else {
                setButtonStatus(EcheckinButtonStatus.IN_PROGRESS);
            }
        } else {
            // Handle case where the item is ready
            setHeaderText(new BannerState.FromContext(context -> AppointmentDisplayManager.getEcheckInCompleteHeader(context, finalAppointment)));
            // Extra steps take precedence over the barcode message. The completed-details body is
            // used only when neither flag is set.
            if (isAdditionalStepsRequired) {
                setBodyText(new BannerState.FromResource(R.string.wp_future_appointment_echeckin_additional_steps_required_message));
                setButtonStatus(EcheckinButtonStatus.ADDITIONAL_STEPS);
            } else {
                if (isBarcodeActionable) { // Uses custom text when appointment(s) are actionable for barcode, and completely done.
                    setBodyText(new BannerState.FromResource(R.string.wp_future_appointment_echeckin_complete_scan_barcode_message));
                } else {
                    setBodyText(new BannerState.FromContext(context -> AppointmentDisplayManager.getEcheckInCompleteDetails(context, finalAppointment)));
                }
                setButtonStatus(EcheckinButtonStatus.COMPLETE);
            }
        }
    }

    /**
     * Updates this viewmodel based on the status of this pre-arrival or eCheckin appointment.
     */
    public void updateSingleAppointment(Appointment appointment) {
        this.appointment = appointment;
        reset();
        settleState();

        if (!isEcheckinAvailable(appointment)) return;

        // An actionable appointment gets start/continue text; otherwise it is treated as finished.
        if (AppointmentDisplayManager.isEcheckInActionable(appointment)) {
            setHeaderText(new BannerState.FromContext(context -> {
                // A blank header label from the display manager falls back to the check-in title.
                String checkinLabel = AppointmentDisplayManager.getEcheckInLabel(context, appointment, AppointmentDisplayManager.eCheckInLabelType.HEADER);
                if (checkinLabel.isBlank()) {
                    return AppointmentDisplayManager.getEcheckInTitle(context, appointment);
                } else {
                    return checkinLabel;
                }
            }));

            setBodyText(new BannerState.FromContext(context -> {
                String checkinLabel = AppointmentDisplayManager.getEcheckInLabel(context, appointment, AppointmentDisplayManager.eCheckInLabelType.BODY);
                // With no custom body label, the text depends on status: a not-started message, or
                // an in-progress message formatted with the check-in title.
                if (checkinLabel.isBlank()) {
                    if (appointment.getECheckInStatus() == Appointment.ECheckInStatus.NotStarted) {
                        return context.getString(R.string.wp_future_appointment_echeckin_not_started_details_message);
                    } else {
                        return context.getString(R.string.wp_future_appointment_echeckin_in_progress_details_message, AppointmentDisplayManager.getEcheckInTitle(context, appointment));
                    }
                } else {
                    return checkinLabel;
                }
            }));

            // A null check-in status throws `NullPointerException` here rather than being treated
            // as in progress.
            if (Objects.requireNonNull(appointment.getECheckInStatus()) == Appointment.ECheckInStatus.NotStarted) {
                setButtonStatus(EcheckinButtonStatus.BEGIN);
                WebServer server = WebServer.currentServer;
                // With the multi-phase licence the start button uses the checkmark icon; otherwise
                // it uses the online check-in icon, the same choice `setButtonStatus` makes.
                boolean multiPhaseMode = server != null && server.isLicensedFeatureEnabled("MultiPhaseECheckIn");
                int startIcon = multiPhaseMode ? R.drawable.wp_checkmark : R.drawable.wp_icon_check_in_online;
                setButtonData(new ButtonViewModel(new BannerState.FromResource(R.string.wp_future_appointment_start_echeckin_button_title), startIcon));
            } else {
                setButtonStatus(EcheckinButtonStatus.IN_PROGRESS);
            }
        } else {
            setHeaderText(new BannerState.FromContext(context -> AppointmentDisplayManager.getEcheckInCompleteHeader(context, appointment)));
            // In this finished branch the body is set only for extra steps or barcode scanning.
            // Otherwise it stays null from `reset`.
            if (appointment.isAdditionalStepsRequired()) {
                setBodyText(new BannerState.FromResource(R.string.wp_future_appointment_echeckin_additional_steps_required_message));
                setButtonStatus(EcheckinButtonStatus.ADDITIONAL_STEPS);
            } else {
                if (AppointmentDisplayManager.canCheckIn(appointment)) { // Uses custom text when appointment(s) are actionable for barcode, and completely done.
                    setBodyText(new BannerState.FromResource(R.string.wp_future_appointment_echeckin_complete_scan_barcode_message));
                }
                setButtonStatus(EcheckinButtonStatus.COMPLETE);
            }
        }
    }

    /**
     * Requires both an appointment from an earlier update and a listener; otherwise the click is
     * dropped.
     */
    public void onItemClicked() {
        if (appointment == null || listener == null) return;
        if (appointment.isPreArrivalCheckIn()) {
            listener.onOpenPreArrival(appointment);
            return;
        }

        // An e-visit without any response falls through to the in-progress or default checks
        // below.
        if(appointment.isEVisit() && appointment.getEVisit().hasAnyResponse()) {
            listener.onOpenEVisit(appointment);
            return;
        }
        if (AppointmentDisplayManager.isEcheckInAvailable(appointment)) {
            listener.onOpenInProgress(appointment);
            return;
        }

        listener.onOpenDefault(appointment);
    }

    /**
     * E-visit variant of the update path, with the same reset, settle and availability guard as
     * the other update methods.
     */
    public void updateEVisit(Appointment appointment) {
        this.appointment = appointment;
        reset();
        settleState();
        if(!isEcheckinAvailable(appointment)) {
            return;
        }

        EVisit eVisit = appointment.getEVisit();
        // Defaults: the not-yet-submitted header, and `bodyLabel` -1 meaning no resource body. A
        // non-null `bodyCustomString` takes precedence over `bodyLabel` below.
        int headerLabel = R.string.wp_appointment_evisit_not_yet_submitted_section_title;
        int bodyLabel = -1;
        CustomStrings.StringType bodyCustomString = null;
        // The e-visit status depends on whether the appointment's e-check-in is `Completed`.
        switch(eVisit.getEVisitStatus(appointment.getECheckInStatus() == Appointment.ECheckInStatus.Completed)) {
            case DELETED_RESPONSE:
                headerLabel = R.string.wp_appointment_evisit_under_review_section_title;
                bodyLabel = R.string.wp_appointment_evisit_has_deleted_response;
                setButtonStatus(EcheckinButtonStatus.COMPLETE);
                break;
            case READ_MESSAGE:
                headerLabel = R.string.wp_appointment_evisit_under_review_section_title;
                bodyLabel = R.string.wp_appointment_evisit_has_read_response;
                setButtonStatus(EcheckinButtonStatus.NEW_EVISIT_MESSAGE);
                break;
            case NEW_MESSAGE:
                headerLabel = R.string.wp_appointment_new_evisit_message_section_title;
                bodyLabel = R.string.wp_appointment_new_evisit_message;
                setButtonStatus(EcheckinButtonStatus.NEW_EVISIT_MESSAGE);
                break;
            case SUBMITTED:
                headerLabel = R.string.wp_appointment_evisit_submitted_section_title;
                setButtonStatus(EcheckinButtonStatus.COMPLETE);
                bodyCustomString = CustomStrings.StringType.EVISIT_SUBMITTED_MESSAGE;
                break;
            case UNDER_REVIEW:
                headerLabel = R.string.wp_appointment_evisit_under_review_section_title;
                setButtonStatus(EcheckinButtonStatus.COMPLETE);
                bodyCustomString = CustomStrings.StringType.EVISIT_UNDER_REVIEW_MESSAGE;
                break;
            default:
                setButtonStatus(EcheckinButtonStatus.IN_PROGRESS_EVISIT);
                bodyCustomString = CustomStrings.StringType.EVISIT_INSTRUCTION_MESSAGE;
                break;
        }
        // Custom strings get `eVisitName` and `myChartBrandName` as parameters. A null or
        // whitespace result falls back to built-in strings chosen from the status.
        if (bodyCustomString != null) {
            final CustomStrings.StringType finalBodyCustomString = bodyCustomString;
            setBodyText(new BannerState.FromContext(context -> {
                // Uses the server's brand name when it is non-empty, otherwise the app name.
                String brandName = StringUtil.isNullOrEmpty(WebServer.getCurrentServer().getMyChartBrandName())
                        ? context.getString(R.string.app_name) : WebServer.getCurrentServer().getMyChartBrandName();
                Map<String, String> params = new HashMap<>();
                params.put("eVisitName", CustomStrings.getCustomString(context, CustomStrings.StringType.EVISIT_TITLE));
                params.put("myChartBrandName", brandName);
                String retString = CustomStrings.getCustomString(context, finalBodyCustomString, params);
                if (StringUtils.isNullOrWhiteSpace(retString)) {
                    // The status is computed again when the text resolves. Any status outside the
                    // three listed cases yields an empty body.
                    switch (eVisit.getEVisitStatus(appointment.getECheckInStatus() == Appointment.ECheckInStatus.Completed)) {
                        case SUBMITTED:
                            retString = context.getString(R.string.wp_appointment_evisit_is_submitted, brandName);
                            break;
                        case UNDER_REVIEW:
                            retString = context.getString(R.string.wp_appointment_evisit_is_under_review, CustomStrings.getCustomString(context, CustomStrings.StringType.EVISIT_TITLE), brandName);
                            break;
                        case NOT_YET_SUBMITTED:
                            retString = context.getString(R.string.wp_appointment_evisit_is_not_yet_submitted,
                                    CustomStrings.getCustomString(context, CustomStrings.StringType.EVISIT_TITLE), brandName);
                            break;
                        default:
                            retString = "";
                    }
                }
                return retString;
            }));
        } else if (bodyLabel > 0) {
            final int body = bodyLabel;
            setBodyText(new BannerState.FromContext(context -> context.getString(body, CustomStrings.getCustomString(context, CustomStrings.StringType.EVISIT_TITLE))));
        }
        final int header = headerLabel;
        // Every header resource is formatted with the custom e-visit title as its argument.
        setHeaderText(new BannerState.FromContext(context -> context.getString(header, CustomStrings.getCustomString(context, CustomStrings.StringType.EVISIT_TITLE))));
    }


    @Override
    public void onAppointmentEvent(AppointmentChangedEvent event) {
        // We need to handle eVisits as well.
        if (event.appointment.isPreArrivalCheckIn()) {
            updateForAppointment(event.appointment);
        } else if (event.appointment.isEVisit()) {
            updateEVisit(event.appointment);
        } else {
            updateSingleAppointment(event.appointment);
        }
    }

    /**
     * Called when the row's view is reset: a row left loading shows its button or completed state
     * again.
     */
    public void onViewReset() {
        settleState();
    }

    /**
     * True only when the display manager reports check-in as allowed and not eligible. Every
     * update method stops early when this is false.
     */
    public static boolean isEcheckinAvailable(Appointment appointment) {
        return AppointmentDisplayManager.isEcheckInAllowed(appointment) &&
                !AppointmentDisplayManager.isEcheckInEligible(appointment);
    }

    public static boolean isEcheckinAvailableFor(AppointmentChangedEvent appointmentChangedEvent) {
        return isEcheckinAvailable(appointmentChangedEvent.appointment);
    }

    /**
     * Takes the header directly from the appointment instead of building one.
     */
    public void applyAppointment(Appointment appointment) {
        this.appointment = appointment;

        reset();
        settleState();
        if (!isEcheckinAvailable(appointment)) return;

        setHeaderText(appointment.getECheckInHeader());

        // `BEGIN` is always followed by one of the two calls below, so the final status is
        // `IN_PROGRESS` when check-in is still available and `COMPLETE` otherwise.
        if (appointment.getECheckInStatus() == Appointment.ECheckInStatus.NotStarted) {
            setButtonStatus(EcheckinButtonStatus.BEGIN);
        }

        if (AppointmentDisplayManager.isEcheckInAvailable(appointment)) {
            setButtonStatus(EcheckinButtonStatus.IN_PROGRESS);
        } else {
            setButtonStatus(EcheckinButtonStatus.COMPLETE);
        }
    }

    /**
     * Start and continue buttons use the licence-dependent icon; the other statuses use fixed
     * icons. `COMPLETE` only marks the action complete and leaves the existing button data.
     * `clearActionState` returns the state to `DISPLAYING_BUTTON`, or to `LOADING` while loading.
     */
    private void setButtonStatus(EcheckinButtonStatus status) {
        WebServer server = WebServer.currentServer;
        boolean multiPhaseMode = server != null && server.isLicensedFeatureEnabled("MultiPhaseECheckIn");
        int icon = multiPhaseMode ? R.drawable.wp_checkmark : R.drawable.wp_icon_check_in_online;
        switch (status) {
            case BEGIN:
                clearActionState();
                setButtonData(new ButtonViewModel(new BannerState.FromResource(R.string.wp_future_appointment_start_echeckin_button_title), icon));
                break;
            case IN_PROGRESS:
                clearActionState();
                setButtonData(new ButtonViewModel(new BannerState.FromResource(R.string.wp_future_appointment_echeckin_continue_button_title), icon));
                break;
            case ADDITIONAL_STEPS:
                clearActionState();
                setButtonData(new ButtonViewModel(new BannerState.FromResource(R.string.wp_future_appointment_echeckin_additional_steps_required_button_title), R.drawable.wp_icon_more_info));
                break;
            case COMPLETE:
                completeAction();
                break;
            case NEW_EVISIT_MESSAGE:
                clearActionState();
                setButtonData(new ButtonViewModel(new BannerState.FromResource(R.string.wp_future_appointment_evisit_new_message_button_title), R.drawable.wp_inbox_messages));
                break;
            case IN_PROGRESS_EVISIT:
                clearActionState();
                setButtonData(new ButtonViewModel(new BannerState.FromResource(R.string.wp_future_appointment_echeckin_continue_button_title), R.drawable.wp_icon_questionnaire));
                break;
        }
    }
}
