package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

/**
 * Offers "show more" only while the arrival instructions are cut short; pressing it shows them
 * whole.
 */
class ArrivalInstructionsTruncatedListener implements IPEChangeEventListener<ProviderDepartmentView, Boolean> {
    final ProviderDepartmentView view;

    ArrivalInstructionsTruncatedListener(ProviderDepartmentView view) {
        this.view = view;
    }

    @Override
    public void onChange(ProviderDepartmentView sender, Boolean oldValue, Boolean truncated) {
        if (truncated != null && truncated) {
            sender.showMoreButton.setVisibility(View.VISIBLE);
            sender.showMoreButton.setOnClickListener(v -> {
                sender.arrivalInstructionsLabel.setMaxLines(Integer.MAX_VALUE);
                sender.showMoreButton.setVisibility(View.GONE);
            });
        } else {
            sender.showMoreButton.setVisibility(View.GONE);
            sender.showMoreButton.setOnClickListener(null);
        }
    }
}
