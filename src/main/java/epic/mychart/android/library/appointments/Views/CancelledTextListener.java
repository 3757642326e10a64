/*
 * Shows the observed status text on the cancelled indicator's status label whenever it changes.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;

class CancelledTextListener implements IPEChangeEventListener<CancelledIndicatorView, DisplayableText> {
    final CancelledIndicatorView view;
    CancelledTextListener(CancelledIndicatorView view){
        this.view = view;
    }
    @Override
    public void onChange(CancelledIndicatorView view, DisplayableText oldStatus, DisplayableText newStatus) {
        // The text is set directly on the label rather than through ViewTextUtil, and a null
        // status sets null text.
        view.statusLabel.setText(newStatus == null ? null : newStatus.getText(view.getContext()));
    }
}
