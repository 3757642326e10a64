/*
 * Shows or hides the inpatient details' block button according to the observed button view model,
 * binding the model and wiring a click handler when it is present.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.common.viewmodels.AppointmentButtonViewModel;

class InpatientBlockListener implements IPEChangeEventListener<InpatientDetailsView, AppointmentButtonViewModel> {
    final InpatientDetailsView view;
    InpatientBlockListener(InpatientDetailsView view){
        this.view = view;
    }
    @Override
    public void onChange(InpatientDetailsView view, AppointmentButtonViewModel oldHspBlockViewModel,
            AppointmentButtonViewModel newHspBlockViewModel) {
        if (newHspBlockViewModel == null) {
            view.hspBlockButton.setVisibility(View.GONE);
            // The click handler is cleared along with hiding, so the handler set for an earlier
            // model does not stay attached.
            view.hspBlockButton.setOnClickListener(null);
        } else {
            view.hspBlockButton.setVisibility(View.VISIBLE);
            view.hspBlockButton.setViewModel(newHspBlockViewModel);
            // Each non-null change attaches a new HspBlockClickListener, replacing any earlier
            // one.
            view.hspBlockButton.setOnClickListener(new HspBlockClickListener(this, view));
        }
    }
}
