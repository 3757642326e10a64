package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.utilities.ViewTextUtil;

/**
 * Shows the department's address, or hides its label.
 */
class DepartmentAddressListener implements IPEChangeEventListener<ProviderDepartmentView, DisplayableText> {
    final ProviderDepartmentView view;

    DepartmentAddressListener(ProviderDepartmentView view) {
        this.view = view;
    }

    @Override
    public void onChange(ProviderDepartmentView changer, DisplayableText oldValue, DisplayableText newValue) {
        ViewTextUtil.setTextAndVisibility(changer.departmentAddressLabel, newValue == null ? null : newValue.getText(changer.getContext()));
    }
}
