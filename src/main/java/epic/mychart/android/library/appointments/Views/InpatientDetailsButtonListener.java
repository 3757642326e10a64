/*
 * Configures an InpatientDetailsView's action button from a bound AppointmentButtonViewModel. It
 * also decides whether accessibility services read the name label on its own.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.shared.buttons.AppointmentButtonViewModel;

class InpatientDetailsButtonListener implements IPEChangeEventListener<InpatientDetailsView, AppointmentButtonViewModel>
{
    final InpatientDetailsView view;

    InpatientDetailsButtonListener(InpatientDetailsView view)
    {
        this.view = view;
    }

    @Override
    public void onChange(InpatientDetailsView sender, AppointmentButtonViewModel oldValue, AppointmentButtonViewModel newValue)
    {
        if (newValue == null)
        {
            // With no model, the click listener is removed, the button is hidden, and the name
            // label goes back to automatic accessibility importance.
            sender.actionButton.setOnClickListener(null);
            sender.actionButton.setVisibility(View.GONE);
            sender.nameLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
        else
        {
            sender.actionButton.setVisibility(View.VISIBLE);
            sender.actionButton.setViewModel(newValue);
            // While the button is shown, the name label is excluded from accessibility. The click
            // listener is rebuilt on every change, from this listener and the sender.
            sender.nameLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            sender.actionButton.setOnClickListener(new InpatientActionClickListener(this, sender));
        }
    }
}
