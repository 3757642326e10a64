package epic.mychart.android.library.appointments.details;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayableText;

/**
 * The status header's title for the appointment's arrival state.
 */
class OnPrimaryClick implements DisplayableText.Dynamic.TextProvider {
    final AppointmentStatusViewModel viewModel;
    final Appointment appointment;

    OnPrimaryClick(AppointmentStatusViewModel viewModel, Appointment appointment) {
        this.viewModel = viewModel;
        this.appointment = appointment;
    }

    @Override
    public String getText(Context context) {
        switch (appointment.getArrivalStatus()) {
            case SIGNEDIN:
                return context.getString(R.string.wp_appointments_multiphase_echeckin_prearrival_signedin_header);
            case CHECKEDIN:
                return context.getString(appointment.canECheckInAfterArrival()
                        ? R.string.wp_appointments_multiphase_echeckin_postarrival_header
                        : R.string.wp_appointments_multiphase_echeckin_complete_header);
            case EDARRIVED:
                return context.getString(R.string.wp_ed_visit_multiphase_echeckin_header);
            case DEFAULT:
            default:
                return context.getString(appointment.isVideoVisit()
                        ? R.string.wp_appointments_multiphase_echeckin_video_visit_prearrival_header
                        : R.string.wp_appointments_multiphase_echeckin_prearrival_header);
        }
    }
}
