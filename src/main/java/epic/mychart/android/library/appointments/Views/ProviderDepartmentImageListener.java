/*
 * Change listener that shows or hides the provider image view in a ProviderDepartmentView and
 * loads the new image into it.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.images.ProviderImage;

class ProviderDepartmentImageListener implements IPEChangeEventListener<ProviderDepartmentView, ProviderImage> {
    final ProviderDepartmentView view;
    ProviderDepartmentImageListener(ProviderDepartmentView deptView) {
        view = deptView;
    }
    @Override
    public void onChange(ProviderDepartmentView changer,
                                         ProviderImage oldValue, ProviderImage newValue) {
        // Hide the image view when there is no provider image.
        if (newValue == null) {
            // GONE rather than INVISIBLE, so the missing image takes no space.
            changer.providerImageView.setVisibility(View.GONE);
        }
        else{
            changer.providerImageView.setVisibility(View.VISIBLE);

            // Set the image.
            DisplayableText providerImageNameText = (changer.viewModel == null) ? null : changer.viewModel.providerName.getValue();
            String providerImageName = (providerImageNameText == null) ? null : providerImageNameText.getText(changer.getContext());
            providerImageName = (providerImageName == null) ? "" : providerImageName;
            changer.providerImageView.setImage(newValue, providerImageName);
        }
    }
}
