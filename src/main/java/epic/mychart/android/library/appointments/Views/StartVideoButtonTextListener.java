/*
 * Puts a view model's displayable text on the start-video button, resolving it against the
 * button's context.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;

class StartVideoButtonTextListener implements IPEChangeEventListener<StartVideoButton, DisplayableText> {
    final StartVideoButton startVideoButton;

    StartVideoButtonTextListener(StartVideoButton startButton) {
        startVideoButton = startButton;
    }

    @Override
    public void onChange(StartVideoButton sender, DisplayableText oldText, DisplayableText displayableText) {
        // A null value or a missing context leaves text null, so setText receives null instead of
        // the previous text staying.
        String text = null;
        if (displayableText != null && sender.getContext() != null) {
            text = displayableText.getText(sender.getContext());
        }
        sender.button.setText(text);
    }
}
