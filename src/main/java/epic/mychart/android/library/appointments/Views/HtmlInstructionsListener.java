package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

/**
 * Shows rich-text instructions in the inline web view, or hides it.
 */
class HtmlInstructionsListener implements IPEChangeEventListener<PatientInstructionView, String> {
    final PatientInstructionView view;

    HtmlInstructionsListener(PatientInstructionView view) {
        this.view = view;
    }

    @Override
    public void onChange(PatientInstructionView sender, String oldValue, String newValue) {
        if (newValue == null || newValue.trim().isEmpty()) {
            sender.htmlInstructionView.setVisibility(View.GONE);
        } else {
            sender.htmlInstructionView.setVisibility(View.VISIBLE);
            sender.htmlInstructionView.loadHtml(newValue);
        }
    }
}
