/*
 * Shows the observed label text in the inpatient details' info label, resolving it through the
 * view's context on each change.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.utilities.ViewTextUtil;

class InpatientLabelListener implements IPEChangeEventListener<InpatientDetailsView, DisplayableText> {
    final InpatientDetailsView view;
    InpatientLabelListener(InpatientDetailsView view){
        this.view = view;
    }
    @Override
    public void onChange(InpatientDetailsView view, DisplayableText oldLabel, DisplayableText newLabel) {
        // A null label is passed on as null text instead of keeping the old value.
        ViewTextUtil.setText(view.infoLabel, newLabel == null ? null : newLabel.getText(view.getContext()));
    }
}
