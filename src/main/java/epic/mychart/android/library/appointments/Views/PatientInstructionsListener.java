package epic.mychart.android.library.appointments.Views;

import android.view.ViewGroup;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.appointments.details.PatientInstructionViewModel;

import java.util.List;

/**
 * Shows one instructions block for each visit, without the blocks' own padding.
 */
class PatientInstructionsListener implements IPEChangeEventListener<CompositePatientInstructionsView, List<PatientInstructionViewModel>> {
    final CompositePatientInstructionsView view;

    PatientInstructionsListener(CompositePatientInstructionsView view) {
        this.view = view;
    }

    @Override
    public void onChange(CompositePatientInstructionsView sender, List<PatientInstructionViewModel> oldValue,
                         List<PatientInstructionViewModel> newValue) {
        sender.instructionsLayout.removeAllViews();
        if (newValue == null) {
            return;
        }
        for (PatientInstructionViewModel instructions : newValue) {
            PatientInstructionView row = new PatientInstructionView(sender.getContext());
            row.resetPadding();
            row.setViewModel(instructions);
            sender.instructionsLayout.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
