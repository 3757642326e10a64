package epic.mychart.android.library.appointments.Views;

import android.view.View;

/**
 * Calls the department.
 */
class CallButtonClickListener implements View.OnClickListener {
    final ProviderDepartmentActionListener owner;
    final ProviderDepartmentView view;

    CallButtonClickListener(ProviderDepartmentActionListener owner, ProviderDepartmentView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.viewModel != null) {
            view.viewModel.call();
        }
    }
}
