package epic.mychart.android.library.appointments.prompts;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.alerts.AppointmentErrorDialogs;
import epic.mychart.android.library.dialogs.DialogHelper;

/**
 * The prompts of the appointment list, shown through the appointments' dialogs.
 */
public final class AppointmentPrompts {

    private AppointmentPrompts() {
    }

    public static void showWaitListOfferDialog(Context context, WaitListEntry entry, Runnable onAccept) {
        AppointmentErrorDialogs.showAcceptWaitListDialog(context, entry, onAccept);
    }

    public static void showWaitListRemovalDialog(Context context, WaitListEntry entry, Runnable onRemove) {
        AppointmentErrorDialogs.showDeclineWaitListDialog(context, entry, onRemove);
    }

    public static void showMessage(Context context, String title, String message) {
        AppointmentErrorDialogs.showCheckInResult(context, title, message);
    }

    public static void showGenericError(Context context) {
        DialogHelper.showAlert(context, R.string.wp_generic_alert_title, R.string.wp_generic_servererror);
    }

    public static void showAppointmentInfo(Context context, Appointment appointment) {
        AppointmentErrorDialogs.showAppointmentInfo(context, appointment);
    }
}
