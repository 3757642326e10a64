package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.utilities.ViewTextUtil;

/**
 * Shows plain-text instructions, or hides their label.
 */
class PlainTextInstructionsListener implements IPEChangeEventListener<PatientInstructionView, String> {
    final PatientInstructionView view;

    PlainTextInstructionsListener(PatientInstructionView view) {
        this.view = view;
    }

    @Override
    public void onChange(PatientInstructionView sender, String oldValue, String newValue) {
        ViewTextUtil.setTextAndVisibility(sender.plainTextView, newValue);
    }
}
