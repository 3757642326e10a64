package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.details.AppointmentStatusListener;

/**
 * A view of an appointment's screen that binds to its part's view model.
 */
public interface AppointmentViewBinding {
    void setViewModel(AppointmentStatusListener viewModel);
}
