package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.BannerState;

/**
 * Shows the detail text of a detail row; no text hides the detail label.
 */
class FutureDetailItemViewDetailListener implements IPEChangeEventListener<FutureDetailItemView, BannerState> {
    final FutureDetailItemView view;

    FutureDetailItemViewDetailListener(FutureDetailItemView view) {
        this.view = view;
    }

    @Override
    public void onChange(FutureDetailItemView sender, BannerState oldValue, BannerState newValue) {
        String text = newValue == null ? null : newValue.getText(sender.getContext());
        sender.detailLabel.setText(text);
        sender.detailLabel.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
