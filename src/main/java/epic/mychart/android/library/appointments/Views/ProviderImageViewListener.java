package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.images.ProviderImage;

/**
 * Shows the provider's photo, described by the provider's name, or hides it.
 */
class ProviderImageViewListener implements IPEChangeEventListener<ProviderDepartmentView, ProviderImage> {
    final ProviderDepartmentView view;

    ProviderImageViewListener(ProviderDepartmentView view) {
        this.view = view;
    }

    @Override
    public void onChange(ProviderDepartmentView sender, ProviderImage oldValue, ProviderImage newValue) {
        if (newValue == null) {
            sender.providerImageView.setVisibility(View.GONE);
            return;
        }
        DisplayableText name = sender.viewModel == null ? null : sender.viewModel.departmentName.getValue();
        sender.providerImageView.setVisibility(View.VISIBLE);
        sender.providerImageView.setImage(newValue, name == null ? "" : name.getText(sender.getContext()));
    }
}
