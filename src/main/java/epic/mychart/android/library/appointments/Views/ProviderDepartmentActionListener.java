/*
 * Keeps a provider department view's call button in step with a bound button view model. A null
 * model hides the button and removes its click handler. A non-null model shows the button, applies
 * the model and attaches a new CallButtonClickListener.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.common.viewmodels.AppointmentButtonViewModel;

class ProviderDepartmentActionListener implements IPEChangeEventListener<ProviderDepartmentView, AppointmentButtonViewModel> {
    final ProviderDepartmentView view;
    ProviderDepartmentActionListener(ProviderDepartmentView view) {
        this.view = view;
    }

    /**
     * Updates the call button in the ProviderDepartmentView
     *
     * @param view ProviderDepartmentView
     * @param oldValue AppointmentButtonViewModel
     * @param newValue AppointmentButtonViewModel
     */
    @Override
    public void onChange(ProviderDepartmentView view, AppointmentButtonViewModel oldValue, final AppointmentButtonViewModel newValue) {
        if (newValue == null) {
            view.callButton.setOnClickListener(null);
            view.callButton.setVisibility(View.GONE);
            // The phone label is left out of accessibility only while the call button is shown,
            // and goes back to automatic here once the button is hidden.
            view.departmentPhoneLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        } else {
            view.callButton.setVisibility(View.VISIBLE);
            view.callButton.setViewModel(newValue);
            view.departmentPhoneLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

            view.callButton.setOnClickListener(new CallButtonClickListener(this, view));
        }
    }
}
