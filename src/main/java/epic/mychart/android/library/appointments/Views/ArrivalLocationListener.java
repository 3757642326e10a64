package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.utilities.ViewTextUtil;

/**
 * Shows where to arrive for the visit, or hides its label.
 */
class ArrivalLocationListener implements IPEChangeEventListener<ProviderDepartmentView, DisplayableText> {
    final ProviderDepartmentView view;

    ArrivalLocationListener(ProviderDepartmentView view) {
        this.view = view;
    }

    @Override
    public void onChange(ProviderDepartmentView changer, DisplayableText oldValue, DisplayableText newValue) {
        ViewTextUtil.setTextAndVisibility(changer.arrivalLocationLabel, newValue == null ? null : newValue.getText(changer.getContext()));
    }
}
