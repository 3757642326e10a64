/*
 * Shows the observed subtitle text in the inpatient details' subtitle label, resolving it through
 * the view's context on each change.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.utilities.ViewTextUtil;

class InpatientDateTextListener implements IPEChangeEventListener<InpatientDetailsView, DisplayableText> {
    final InpatientDetailsView view;
    InpatientDateTextListener(InpatientDetailsView view){
        this.view = view;
    }
    @Override
    public void onChange(InpatientDetailsView view, DisplayableText oldSubtitle, DisplayableText newSubtitle) {
        // A null subtitle is handed on as null text rather than ignored.
        ViewTextUtil.setText(view.subtitleLabel, newSubtitle == null ? null : newSubtitle.getText(view.getContext()));
    }
}
