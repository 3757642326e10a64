package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import epic.mychart.android.library.appointments.AppointmentAfterVisitSummaryActivity;
import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Opens the visit notes of the row's past appointment.
 */
class NotesButtonClickListener implements View.OnClickListener {
    final PastAppointmentItemView view;

    NotesButtonClickListener(PastAppointmentItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.viewModel == null) {
            return;
        }
        Context context = view.getContext();
        Appointment appointment = view.viewModel.getAppointment();
        Intent intent = AppointmentAfterVisitSummaryActivity.makeIntent(context, appointment.getId(), appointment.getOrganizationId(),
                appointment.isEncounterBased());
        if (intent != null) {
            view.viewModel.markRead();
            context.startActivity(intent);
        }
    }
}
