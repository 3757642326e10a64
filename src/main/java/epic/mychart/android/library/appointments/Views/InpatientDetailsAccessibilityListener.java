/*
 * Sets the content description of an InpatientDetailsView's offer button from a bound
 * DisplayableText.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;

class InpatientDetailsAccessibilityListener implements IPEChangeEventListener<InpatientDetailsView, DisplayableText>
{
    final InpatientDetailsView view;

    InpatientDetailsAccessibilityListener(InpatientDetailsView view)
    {
        this.view = view;
    }

    @Override
    public void onChange(InpatientDetailsView sender, DisplayableText oldValue, DisplayableText newValue)
    {
        // A null value sets the description to null. This listener does not change the button's
        // visible text or its visibility.
        String description = newValue == null ? null : newValue.getString(sender.getContext());
        sender.offerButton.setContentDescription(description);
    }
}
