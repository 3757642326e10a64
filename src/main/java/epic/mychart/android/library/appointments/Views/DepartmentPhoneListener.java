package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.utilities.ViewTextUtil;

/**
 * Shows the department's phone number, or hides its label.
 */
class DepartmentPhoneListener implements IPEChangeEventListener<ProviderDepartmentView, DisplayableText> {
    final ProviderDepartmentView view;

    DepartmentPhoneListener(ProviderDepartmentView view) {
        this.view = view;
    }

    @Override
    public void onChange(ProviderDepartmentView changer, DisplayableText oldValue, DisplayableText newValue) {
        ViewTextUtil.setTextAndVisibility(changer.departmentPhoneLabel, newValue == null ? null : newValue.getText(changer.getContext()));
    }
}
