package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.utilities.ViewTextUtil;

/**
 * Shows the arrival instructions, or hides their label.
 */
class ArrivalInstructionsListener implements IPEChangeEventListener<ProviderDepartmentView, DisplayableText> {
    final ProviderDepartmentView view;

    ArrivalInstructionsListener(ProviderDepartmentView view) {
        this.view = view;
    }

    @Override
    public void onChange(ProviderDepartmentView changer, DisplayableText oldValue, DisplayableText newValue) {
        ViewTextUtil.setTextAndVisibility(changer.arrivalInstructionsLabel, newValue == null ? null : newValue.getText(changer.getContext()));
    }
}
