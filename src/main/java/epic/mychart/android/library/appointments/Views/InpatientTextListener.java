/*
 * Shows the observed title text in the inpatient details' title label, resolving it through the
 * view's context on each change.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.utilities.ViewTextUtil;

class InpatientTextListener implements IPEChangeEventListener<InpatientDetailsView, DisplayableText> {
    final InpatientDetailsView view;
    InpatientTextListener(InpatientDetailsView view){
        this.view = view;
    }
    @Override
    public void onChange(InpatientDetailsView view, DisplayableText oldTitle, DisplayableText newTitle) {
        // A null title becomes null text on the label rather than being ignored.
        ViewTextUtil.setText(view.titleLabel, newTitle == null ? null : newTitle.getText(view.getContext()));
    }
}
