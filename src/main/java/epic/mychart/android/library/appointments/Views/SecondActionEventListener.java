/*
 * Event listener bound to the list view model's primary action event; it hands the appointment to
 * the popup fragment's listener as a primary action.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEEventInfoListener;

import epic.mychart.android.library.appointments.Models.Appointment;

class SecondActionEventListener implements IPEEventInfoListener<ECheckInPopupFragment, Appointment> {
    final ECheckInPopupFragment fragment;
    SecondActionEventListener(ECheckInPopupFragment listFragment) {
        fragment = listFragment;
    }
    @Override
    public void onEvent(ECheckInPopupFragment listFragment, Appointment appointment) {
        // Does nothing when the fragment has no listener or the event's appointment is null.
        if (fragment.listener != null && appointment != null) {
            fragment.listener.onPrimaryAction(appointment);
        }
    }
}
