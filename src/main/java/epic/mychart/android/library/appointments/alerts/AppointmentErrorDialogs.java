package epic.mychart.android.library.appointments.alerts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentServiceClient;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.utilities.ActivityCleaner;

/**
 * The dialogs of a future appointment's detail: errors of its requests and of the video visit,
 * and the confirmations its actions ask for.
 */
public final class AppointmentErrorDialogs {

    /** Receives the patient's answer to the service request prompt. */
    public interface ServiceRequestListener {
        void onResult(AppointmentServiceClient.Result result);
    }

    /** Receives the appointment a dialog's action was confirmed for. */
    public interface AppointmentAction {
        void onConfirmed(Appointment appointment);
    }

    private AppointmentErrorDialogs() {
    }

    private static void confirm(Context context, int title, int message, Runnable onConfirm) {
        DialogHelper.showConfirmDialog(context, title, message, R.string.wp_generic_yes, R.string.wp_generic_no,
                new DialogHelper.DialogButtonListener() {
                    @Override
                    public void onPositiveButtonClicked(DialogInterface dialog, int id) {
                        onConfirm.run();
                    }

                    @Override
                    public void onNegativeButtonClicked(DialogInterface dialog, int id) {
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
    }

    public static void showRetryDialog(Context context, Runnable onRetry) {
        confirm(context, R.string.wp_generic_alert_title, R.string.wp_futappt_retry_message, onRetry);
    }

    public static void showVidyoError(Context context, String error) {
        DialogHelper.showAlert(context, context.getString(R.string.wp_generic_alert_title), error);
    }

    public static void showECheckInClosedAlert(Context context) {
        DialogHelper.showAlert(context, R.string.wp_generic_alert_title, R.string.wp_futappt_echeckin_closed);
    }

    public static void showScheduledConfirmation(Context context) {
        DialogHelper.showAlert(context, 0, R.string.wp_futappt_scheduled_confirmation);
    }

    public static void showCopayConfirmation(Context context, Runnable onConfirm) {
        confirm(context, 0, R.string.wp_futappt_copay_confirmation, onConfirm);
    }

    public static void showDeclineWaitListDialog(Context context, WaitListEntry entry, Runnable onConfirm) {
        confirm(context, 0, R.string.wp_futappt_waitlist_decline, onConfirm);
    }

    public static void showAcceptWaitListDialog(Context context, WaitListEntry entry, Runnable onConfirm) {
        confirm(context, 0, R.string.wp_futappt_waitlist_accept, onConfirm);
    }

    public static void showServiceRequestDialog(Context context, ServiceRequestListener listener) {
        DialogHelper.showConfirmDialog(context, 0, R.string.wp_futappt_service_request, R.string.wp_generic_yes, R.string.wp_generic_no,
                new DialogHelper.DialogButtonListener() {
                    @Override
                    public void onPositiveButtonClicked(DialogInterface dialog, int id) {
                        listener.onResult(AppointmentServiceClient.Result.ACCEPTED);
                    }

                    @Override
                    public void onNegativeButtonClicked(DialogInterface dialog, int id) {
                        listener.onResult(AppointmentServiceClient.Result.DECLINED);
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
    }

    public static void showAppointmentInfo(Context context, Appointment appointment) {
        DialogHelper.showAlert(context, null, appointment.getVisitInstructions());
    }

    public static void showAppointmentDetails(Context context, Appointment appointment) {
        DialogHelper.showAlert(context, null, appointment.getLocation());
    }

    public static void showCheckInResult(Context context, String title, String message) {
        DialogHelper.showAlert(context, title, message);
    }

    public static void showHardwareMissing(Activity activity, ActivityCleaner.HardwareState state) {
        DialogHelper.showAlert(activity, R.string.wp_generic_alert_title,
                state == ActivityCleaner.HardwareState.NO_CAMERA ? R.string.wp_futappt_no_camera : R.string.wp_futappt_no_microphone);
    }

    public static void showConferenceFullAlert(Context context) {
        DialogHelper.showAlert(context, R.string.wp_generic_alert_title, R.string.wp_futappt_video_conference_full);
    }

    public static void showOutsideWindowAlert(Context context) {
        DialogHelper.showAlert(context, R.string.wp_generic_alert_title, R.string.wp_futappt_video_outside_window);
    }

    public static void showTooEarlyAlert(Context context, int minutesBeforeVisitAllowed) {
        DialogHelper.showAlert(context, context.getString(R.string.wp_generic_alert_title),
                context.getString(R.string.wp_futappt_video_too_early, minutesBeforeVisitAllowed));
    }

    public static void showDeniedJoiningAlert(Context context) {
        DialogHelper.showAlert(context, R.string.wp_generic_alert_title, R.string.wp_futappt_video_denied);
    }

    public static void showRulePreventingJoiningAlert(Context context) {
        DialogHelper.showAlert(context, R.string.wp_generic_alert_title, R.string.wp_futappt_video_rule_preventing);
    }

    public static void showGenericVideoError(Context context) {
        DialogHelper.showAlert(context, R.string.wp_generic_alert_title, R.string.wp_futappt_video_generic_error);
    }

    public static void showAlreadyConnectedAlert(Context context) {
        DialogHelper.showAlert(context, R.string.wp_generic_alert_title, R.string.wp_futappt_video_already_connected);
    }

    public static void showCancelConnectingDialog(Context context, DialogHelper.DialogListener listener) {
        DialogHelper.showDialog(context, null, context.getString(R.string.wp_futappt_video_cancel_connecting),
                context.getString(R.string.wp_futappt_video_keep_waiting), context.getString(R.string.wp_futappt_video_stop_connecting), listener);
    }

    public static void showECheckInRequired(Context context, Appointment appointment, AppointmentAction action) {
        confirm(context, R.string.wp_generic_alert_title, R.string.wp_futappt_echeckin_required, () -> action.onConfirmed(appointment));
    }
}
