package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.details.AppointmentItemViewModel;

/**
 * A row view of the appointment list that shows a row's view model.
 */
public interface ItemBindable {
    void setViewModel(AppointmentItemViewModel viewModel);
}
