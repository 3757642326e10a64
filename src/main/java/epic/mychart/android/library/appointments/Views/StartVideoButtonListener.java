/*
 * Enables or disables the start video button to match the observed video availability.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.appointments.details.StartVideoViewModel;

class StartVideoButtonListener implements IPEChangeEventListener<StartVideoButton, StartVideoViewModel.VideoAvailability> {
    final StartVideoButton button;
    StartVideoButtonListener(StartVideoButton button){
        this.button = button;
    }
    @Override
    public void onChange(StartVideoButton view, StartVideoViewModel.VideoAvailability oldAvailability,
            StartVideoViewModel.VideoAvailability newAvailability) {
        // A null availability leaves the button's enabled state as it was.
        if (newAvailability == null) {
            return;
        }
        // It acts on the view passed in rather than the stored button field; values other than
        // AVAILABLE and UNAVAILABLE change nothing.
        switch (newAvailability) {
            case AVAILABLE:
                view.setEnabled(true);
                break;
            case UNAVAILABLE:
                view.setEnabled(false);
                break;
        }
    }
}
