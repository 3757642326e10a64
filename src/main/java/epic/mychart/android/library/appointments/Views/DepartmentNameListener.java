/*
 * Change listener that copies a bound display text into the provider-department view's
 * providerNameLabel.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.utilities.ViewTextUtil;

class DepartmentNameListener implements IPEChangeEventListener<ProviderDepartmentView, DisplayableText> {
    final ProviderDepartmentView view;
    DepartmentNameListener(ProviderDepartmentView deptView) {
        view = deptView;
    }
    @Override
    public void onChange(ProviderDepartmentView changer,
                                     DisplayableText oldValue, DisplayableText newValue) {
        // Text is resolved against the observer's own context; a null value is passed on as null
        // text, and the old value plays no part.
        ViewTextUtil.setText(changer.providerNameLabel, (newValue == null) ? null : newValue.getText(changer.getContext()));
    }
}
