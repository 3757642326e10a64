/*
 * Shows or hides an InpatientDetailsView's offer button from a bound AppointmentButtonViewModel,
 * then has the view update its buttons.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.shared.buttons.AppointmentButtonViewModel;

class InpatientDetailsOfferListener implements IPEChangeEventListener<InpatientDetailsView, AppointmentButtonViewModel>
{
    final InpatientDetailsView view;

    InpatientDetailsOfferListener(InpatientDetailsView view)
    {
        this.view = view;
    }

    @Override
    public void onChange(InpatientDetailsView sender, AppointmentButtonViewModel oldValue, AppointmentButtonViewModel newValue)
    {
        if (newValue == null)
        {
            // A hidden button loses its click listener. A shown button gets the new model and a
            // fresh InpatientOfferClickListener built from this listener and the sender.
            sender.offerButton.setVisibility(View.GONE);
            sender.offerButton.setOnClickListener(null);
        }
        else
        {
            sender.offerButton.setVisibility(View.VISIBLE);
            sender.offerButton.setViewModel(newValue);
            sender.offerButton.setOnClickListener(new InpatientOfferClickListener(this, sender));
        }

        // updateButtons runs after both branches, once the offer button's visibility and listener
        // are settled.
        sender.updateButtons();
    }
}
