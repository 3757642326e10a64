package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;

/**
 * Shows the state of the row's action: busy, done, or the button that starts it.
 */
class FutureDetailItemViewActionListener implements IPEChangeEventListener<FutureDetailItemView, FutureDetailItemViewModel.State> {
    final FutureDetailItemView view;

    FutureDetailItemViewActionListener(FutureDetailItemView view) {
        this.view = view;
    }

    @Override
    public void onChange(FutureDetailItemView sender, FutureDetailItemViewModel.State oldValue, FutureDetailItemViewModel.State newValue) {
        if (newValue == FutureDetailItemViewModel.State.LOADING) {
            sender.showLoadingState();
        } else if (newValue == FutureDetailItemViewModel.State.ACTION_COMPLETE) {
            sender.showCompleteState();
        } else {
            sender.updateActionState();
        }
    }
}
