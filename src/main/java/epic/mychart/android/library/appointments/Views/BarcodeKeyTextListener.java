/*
 * Shows the observed key text in the barcode view's key label, resolving the displayable text
 * against the view's context on each change.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.utilities.ViewTextUtil;

class BarcodeKeyTextListener implements IPEChangeEventListener<BarcodeView, DisplayableText> {
    final BarcodeView view;
    BarcodeKeyTextListener(BarcodeView view){
        this.view = view;
    }
    @Override
    public void onChange(BarcodeView view, DisplayableText oldDisplayableText, DisplayableText newDisplayableText) {
        // A null new value is handed on as null text rather than leaving the old key text.
        ViewTextUtil.setText(view.keyLabel, newDisplayableText == null ? null : newDisplayableText.getText(view.getContext()));
    }
}
