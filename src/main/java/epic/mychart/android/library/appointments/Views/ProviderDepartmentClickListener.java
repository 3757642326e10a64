package epic.mychart.android.library.appointments.Views;

import android.view.View;

/**
 * Shows the department on a map.
 */
class ProviderDepartmentClickListener implements View.OnClickListener {
    final ProviderDepartmentChangeListener owner;
    final ProviderDepartmentView view;

    ProviderDepartmentClickListener(ProviderDepartmentChangeListener owner, ProviderDepartmentView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.viewModel != null) {
            view.viewModel.showMap();
        }
    }
}
