package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.details.DetailBaseViewModel;

/**
 * A view of the appointment details that shows one detail view model.
 */
public interface DetailBindable {
    void setViewModel(DetailBaseViewModel viewModel);
}
