/*
 * Passes a bound ProviderDepartmentViewModel on to a ComponentVisitView's provider-department
 * subview.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.appointments.details.ProviderDepartmentViewModel;

class ComponentVisitOfferListener implements IPEChangeEventListener<ComponentVisitView, ProviderDepartmentViewModel>
{
    final ComponentVisitView view;

    ComponentVisitOfferListener(ComponentVisitView view)
    {
        this.view = view;
    }

    @Override
    public void onChange(ComponentVisitView sender, ProviderDepartmentViewModel oldValue, ProviderDepartmentViewModel newValue)
    {
        // A null value is ignored, so the subview keeps the view model it had last and its
        // visibility is not changed.
        if (newValue != null)
        {
            sender.providerDepartmentView.setViewModel(newValue);
        }
    }
}
