/*
 * Event listener bound to the list view model's secondary action event; it forwards the
 * appointment to the popup fragment's listener as a secondary action.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEEventInfoListener;

import epic.mychart.android.library.appointments.Models.Appointment;

class FirstActionEventListener implements IPEEventInfoListener<ECheckInPopupFragment, Appointment> {
    final ECheckInPopupFragment fragment;
    FirstActionEventListener(ECheckInPopupFragment listFragment) {
        fragment = listFragment;
    }
    @Override
    public void onEvent(ECheckInPopupFragment listFragment, Appointment appointment) {
        // Skipped when no listener is set or the event carries no appointment.
        if (fragment.listener != null && appointment != null) {
            fragment.listener.onSecondaryAction(appointment);
        }
    }
}
