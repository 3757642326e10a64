package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.common.viewmodels.AppointmentButtonViewModel;

/**
 * An IPEChangeEventListener that reacts to changes in the map button on a ProviderDepartmentView. Sets or removes
 * the map button based on if the incoming view model is null.
 */
/*package*/ class ProviderDepartmentChangeListener implements IPEChangeEventListener<ProviderDepartmentView, AppointmentButtonViewModel> {

    /**
     * The ProviderDepartmentView which this listener observes events for.
     */
    final ProviderDepartmentView view;

    /**
     * Default constructor.
     *
     * @param view The ProviderDepartmentView which this listener observes events for.
     */
    ProviderDepartmentChangeListener(ProviderDepartmentView view) {
        this.view = view;
    }

    @Override
    public void onChange(ProviderDepartmentView sender, AppointmentButtonViewModel data, AppointmentButtonViewModel newData) {
        // A null button view model removes the map button, and the address label becomes readable
        // again so the address is still announced.
        if (newData == null) {
            sender.mapButton.setVisibility(View.GONE);
            sender.mapButton.setOnClickListener(null);
            // If the button goes away, the description in the text view should be accessible again.
            sender.departmentAddressLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        } else {
            sender.mapButton.setVisibility(View.VISIBLE);
            sender.mapButton.setViewModel(newData);
            // While the button is shown its content description carries the address, so the label
            // is hidden from accessibility to avoid reading it twice.
            sender.departmentAddressLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

            // The click listener is attached to the map button.
            sender.mapButton.setOnClickListener(new ProviderDepartmentClickListener(this, sender));
        }
    }
}
