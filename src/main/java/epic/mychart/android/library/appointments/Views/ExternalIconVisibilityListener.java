/*
 * Shows the header's organization label with its external icon when the changed value is true, and
 * hides the label otherwise.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

class ExternalIconVisibilityListener implements IPEChangeEventListener<FutureDetailsHeaderView, Boolean> {
    final FutureDetailsHeaderView headerView;

    ExternalIconVisibilityListener(FutureDetailsHeaderView headerView) {
        this.headerView = headerView;
    }

    @Override
    public void onChange(FutureDetailsHeaderView sender, Boolean oldValue, Boolean externalIconVisivility) {
        // A null value counts as false, and the false branch only hides the label; it does not
        // reset the icon flag set by an earlier true.
        if (externalIconVisivility != null && externalIconVisivility) {
            sender.organizationLabel.setShowExternalIcon(true);
            sender.organizationLabel.setVisibility(View.VISIBLE);
        } else {
            sender.organizationLabel.setVisibility(View.GONE);
        }
    }
}
