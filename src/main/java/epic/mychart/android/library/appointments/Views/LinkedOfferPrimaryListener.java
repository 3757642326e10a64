/*
 * Shows a LinkedOfferView's primary offer subview with the bound LinkedOfferViewModel, or hides
 * the subview when the value is null.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.appointments.details.LinkedOfferViewModel;

class LinkedOfferPrimaryListener implements IPEChangeEventListener<LinkedOfferView, LinkedOfferViewModel>
{
    final LinkedOfferView view;

    LinkedOfferPrimaryListener(LinkedOfferView view)
    {
        this.view = view;
    }

    @Override
    public void onChange(LinkedOfferView sender, LinkedOfferViewModel oldData, LinkedOfferViewModel newData)
    {
        // On null the subview is removed from layout but keeps its previous model. On a non-null
        // value it is made visible first and then given the new model.
        if(newData == null)
        {
            sender.primaryOfferView.setVisibility(View.GONE);
        }
        else
        {
            sender.primaryOfferView.setVisibility(View.VISIBLE);
            sender.primaryOfferView.setViewModel(newData);
        }
    }
}
