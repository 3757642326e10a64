package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.utilities.ViewTextUtil;

class BarcodeTextListener2 implements IPEChangeEventListener<BarcodeView, DisplayableText> {
    final BarcodeView view;
    BarcodeTextListener2(BarcodeView view){
        this.view = view;
    }
    @Override
    public void onChange(BarcodeView view, DisplayableText oldDisplayableText, DisplayableText newDisplayableText) {
        // Writes keyLabel; BarcodeTextListener writes headerLabel from a different property.
        ViewTextUtil.setText(view.keyLabel, newDisplayableText == null ? null : newDisplayableText.getText(view.getContext()));
    }
}
