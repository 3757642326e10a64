/*
 * Shows the observed note in the inpatient details' note label and then asks the details view to
 * update its layout.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.utilities.ViewTextUtil;

class InpatientNoteListener implements IPEChangeEventListener<InpatientDetailsView, DisplayableText> {
    final InpatientDetailsView view;
    InpatientNoteListener(InpatientDetailsView view){
        this.view = view;
    }
    @Override
    public void onChange(InpatientDetailsView view, DisplayableText oldNote, DisplayableText newNote) {
        // The text is set before updateLayout, so the layout update works on the new note; a null
        // note is passed on as null text.
        ViewTextUtil.setText(view.noteLabel, newNote == null ? null : newNote.getText(view.getContext()));
        // let the details view adjust to the changed note
        view.updateLayout();
    }
}
