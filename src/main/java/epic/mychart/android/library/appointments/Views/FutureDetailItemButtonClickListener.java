package epic.mychart.android.library.appointments.Views;

import android.view.View;

/**
 * Click listener of a detail row's button: hands the tap to the row's view model.
 */
class FutureDetailItemButtonClickListener implements View.OnClickListener {
    final FutureDetailItemView view;

    FutureDetailItemButtonClickListener(FutureDetailItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.viewModel != null) {
            view.viewModel.onItemClicked();
        }
    }
}
