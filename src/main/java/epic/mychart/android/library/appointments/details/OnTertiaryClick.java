package epic.mychart.android.library.appointments.details;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayableText;

/**
 * The label of the status header's action button for the appointment's arrival state.
 */
class OnTertiaryClick implements DisplayableText.Dynamic.TextProvider {
    final AppointmentStatusViewModel viewModel;
    final Appointment appointment;

    OnTertiaryClick(AppointmentStatusViewModel viewModel, Appointment appointment) {
        this.viewModel = viewModel;
        this.appointment = appointment;
    }

    @Override
    public String getText(Context context) {
        if (appointment.isVideoVisit()) {
            return context.getString(R.string.wp_appointments_multiphase_echeckin_video_visit_action);
        }
        switch (appointment.getArrivalStatus()) {
            case CHECKEDIN:
                return context.getString(R.string.wp_appointments_multiphase_echeckin_postarrival_action);
            case SIGNEDIN:
                return context.getString(R.string.wp_appointments_multiphase_echeckin_prearrival_signedin_action);
            default:
                return context.getString(R.string.wp_appointments_multiphase_echeckin_prearrival_action);
        }
    }
}
