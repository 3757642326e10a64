/*
 * Shows the wait list detail sub-view of the time and wait list view bound to the observed wait
 * list view model, or hides it when the model is null.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.appointments.details.WaitListViewModel;

class WaitListDetailListener implements IPEChangeEventListener<TimeAndWaitListView, WaitListViewModel> {
    final TimeAndWaitListView view;
    WaitListDetailListener(TimeAndWaitListView view){
        this.view = view;
    }

    @Override
    public void onChange(TimeAndWaitListView view, WaitListViewModel oldWaitListViewModel, WaitListViewModel newWaitListViewModel) {
        if (newWaitListViewModel == null) {
            // GONE collapses the detail view, so it takes no space while there is no wait list
            // model.
            view.waitListDetailView.setVisibility(View.GONE);
        } else {
            // Visibility is restored before binding because an earlier null model may have hidden
            // the view.
            view.waitListDetailView.setVisibility(View.VISIBLE);
            view.waitListDetailView.setViewModel(newWaitListViewModel);
        }
    }
}
