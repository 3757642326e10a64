/*
 * Writes a bound DisplayableText into an InpatientDetailsView's name label.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.utilities.ViewTextUtil;

class InpatientDetailsNameListener implements IPEChangeEventListener<InpatientDetailsView, DisplayableText>
{
    final InpatientDetailsView view;

    InpatientDetailsNameListener(InpatientDetailsView view)
    {
        this.view = view;
    }

    @Override
    public void onChange(InpatientDetailsView sender, DisplayableText oldValue, DisplayableText newValue)
    {
        // The sender's context resolves the text, and a null value reaches ViewTextUtil.setText as
        // a null string. Whether accessibility reads this label is set in
        // InpatientDetailsButtonListener.
        String name = newValue == null ? null : newValue.getString(sender.getContext());
        ViewTextUtil.setText(sender.nameLabel, name);
    }
}
