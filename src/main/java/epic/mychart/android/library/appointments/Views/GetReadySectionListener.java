/*
 * Shows the get-ready section with the new view model when one is present, and hides it when the
 * value is null.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.common.viewmodels.GetReadyViewModel;

class GetReadySectionListener implements IPEChangeEventListener<GetReadySectionView, GetReadyViewModel> {
    final GetReadySectionView getReadySection;

    GetReadySectionListener(GetReadySectionView view) {
        getReadySection = view;
    }

    @Override
    public void onChange(GetReadySectionView ipeObserver, GetReadyViewModel oldValue, GetReadyViewModel model) {
        // Null means there is no get-ready content; the old value is not consulted.
        if (model == null) {
            getReadySection.getReadyView.setVisibility(View.GONE);
        } else {
            // The section is made visible before it receives its model, so the inner view takes
            // the model while already shown.
            getReadySection.getReadyView.setVisibility(View.VISIBLE);
            getReadySection.getReadyView.setViewModel(model);
        }
    }
}
