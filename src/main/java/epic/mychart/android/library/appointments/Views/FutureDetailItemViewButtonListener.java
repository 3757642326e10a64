package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.shared.buttons.AppointmentButtonViewModel;

/**
 * Puts the label and icon of the row's button on its button view.
 */
class FutureDetailItemViewButtonListener implements IPEChangeEventListener<FutureDetailItemView, AppointmentButtonViewModel> {
    final FutureDetailItemView view;

    FutureDetailItemViewButtonListener(FutureDetailItemView view) {
        this.view = view;
    }

    @Override
    public void onChange(FutureDetailItemView sender, AppointmentButtonViewModel oldValue, AppointmentButtonViewModel newValue) {
        if (newValue != null) {
            sender.iconTextButton.setViewModel(newValue);
        }
    }
}
