/*
 * Shows the time sub-view of the time and wait list view bound to the observed time view model, or
 * hides it when there is no model.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.appointments.details.TimeAndWaitListTimeViewModel;

class TimeAndWaitListListener implements IPEChangeEventListener<TimeAndWaitListView, TimeAndWaitListTimeViewModel> {
    final TimeAndWaitListView view;
    TimeAndWaitListListener(TimeAndWaitListView view){
        this.view = view;
    }

    @Override
    public void onChange(TimeAndWaitListView view, TimeAndWaitListTimeViewModel oldTimeAndWaitListViewModel, TimeAndWaitListTimeViewModel newTimeAndWaitListViewModel) {
        if (newTimeAndWaitListViewModel == null) {
            // GONE rather than INVISIBLE, so the hidden time view takes up no layout space.
            view.timeView.setVisibility(View.GONE);
        } else {
            // The view is made visible again because an earlier null model may have hidden it.
            view.timeView.setVisibility(View.VISIBLE);
            view.timeView.setViewModel(newTimeAndWaitListViewModel);
        }
    }
}
