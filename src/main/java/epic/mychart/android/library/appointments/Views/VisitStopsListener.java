/*
 * Rebuilds a ComponentVisitSectionView's stops. It creates one ComponentVisitView per bound
 * ComponentVisitViewModel, in list order, and hands the whole list to the section at once.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.appointments.details.ComponentVisitViewModel;

import java.util.ArrayList;
import java.util.List;

class VisitStopsListener implements IPEChangeEventListener<ComponentVisitSectionView, ArrayList<ComponentVisitViewModel>>
{
    final ComponentVisitSectionView view;

    VisitStopsListener(ComponentVisitSectionView view)
    {
        this.view = view;
    }

    @Override
    public void onChange(ComponentVisitSectionView sender, ArrayList<ComponentVisitViewModel> oldValue, ArrayList<ComponentVisitViewModel> newValue)
    {
        // A fresh list and fresh views are built on every change, so no earlier view is reused. A
        // null or empty value sends an empty list to setStops.
        final List<View> componentVisitViews = new ArrayList<>();
        if (newValue != null) {
            for (ComponentVisitViewModel item : newValue)
            {
                ComponentVisitView visitDateView = new ComponentVisitView(sender.getContext());
                visitDateView.setViewModel(item);
                // collapseDetails(false) runs after setViewModel, so it acts on a view that
                // already holds its model.
                visitDateView.collapseDetails(false);
                componentVisitViews.add(visitDateView);
            }
        }

        sender.setStops(componentVisitViews);
    }
}
