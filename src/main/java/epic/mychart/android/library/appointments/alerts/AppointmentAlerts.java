package epic.mychart.android.library.appointments.alerts;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.DialogHelper;

/**
 * The alerts a future appointment's detail shows when a part of it can't be loaded.
 */
public final class AppointmentAlerts {

    /**
     * An alert's title and message, read from the resources when it is shown.
     */
    public static final class Alert {
        private final int mTitle;
        private final int mMessage;

        Alert(int title, int message) {
            mTitle = title;
            mMessage = message;
        }

        public void show(Context context) {
            DialogHelper.showAlert(context, mTitle, mMessage);
        }
    }

    private AppointmentAlerts() {
    }

    /** The appointment's details could not be loaded. */
    public static Alert detailsAlert(Context context) {
        return new Alert(R.string.wp_alert_title_details_not_available, R.string.wp_futappt_details_load_failed);
    }

    /** The copay of the appointment could not be loaded. */
    public static Alert copayAlert(Context context) {
        return new Alert(R.string.wp_generic_alert_title, R.string.wp_futappt_copay_load_failed);
    }

    /** The content of a popup could not be loaded. */
    public static Alert popupAlert(Context context) {
        return new Alert(R.string.wp_generic_alert_title, R.string.wp_futappt_popup_load_failed);
    }
}
