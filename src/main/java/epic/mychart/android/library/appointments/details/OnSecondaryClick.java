package epic.mychart.android.library.appointments.details;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayableText;

/**
 * The status header's body text for the appointment's arrival state.
 */
class OnSecondaryClick implements DisplayableText.Dynamic.TextProvider {
    final AppointmentStatusViewModel viewModel;
    final Appointment appointment;

    OnSecondaryClick(AppointmentStatusViewModel viewModel, Appointment appointment) {
        this.viewModel = viewModel;
        this.appointment = appointment;
    }

    @Override
    public String getText(Context context) {
        if (appointment.isVideoVisit()) {
            return context.getString(R.string.wp_appointments_multiphase_echeckin_video_visit_body);
        }
        switch (appointment.getArrivalStatus()) {
            case SIGNEDIN:
                return context.getString(appointment.canECheckIn()
                        ? R.string.wp_appointments_multiphase_echeckin_prearrival_signedin_body
                        : R.string.wp_appointment_arrival_nextstep_default_message);
            case CHECKEDIN:
                return context.getString(appointment.canECheckInAfterArrival()
                        ? R.string.wp_appointments_multiphase_echeckin_postarrival_body
                        : R.string.wp_appointments_multiphase_echeckin_complete_body);
            case EDARRIVED:
                return context.getString(R.string.wp_ed_visit_multiphase_echeckin_body);
            case DEFAULT:
            default:
                return context.getString(R.string.wp_appointments_multiphase_echeckin_prearrival_body);
        }
    }
}
