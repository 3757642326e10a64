package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.utilities.ViewTextUtil;

/**
 * Shows the header of the grouped instructions, or hides it.
 */
class PatientInstructionsHeaderListener implements IPEChangeEventListener<CompositePatientInstructionsView, String> {
    final CompositePatientInstructionsView view;

    PatientInstructionsHeaderListener(CompositePatientInstructionsView view) {
        this.view = view;
    }

    @Override
    public void onChange(CompositePatientInstructionsView sender, String oldValue, String newValue) {
        ViewTextUtil.setTextAndVisibility(sender.headerLabel, newValue);
    }
}
