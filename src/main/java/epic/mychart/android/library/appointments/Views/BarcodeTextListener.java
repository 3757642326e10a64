/*
 * Shows the observed header text in the barcode view's header label, resolving the displayable
 * text through the view's context on each change.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.utilities.ViewTextUtil;

class BarcodeTextListener implements IPEChangeEventListener<BarcodeView, DisplayableText> {
    final BarcodeView view;
    BarcodeTextListener(BarcodeView view){
        this.view = view;
    }
    @Override
    public void onChange(BarcodeView view, DisplayableText oldDisplayableText, DisplayableText newDisplayableText) {
        // A null header is passed on as null text, so it does not keep the previous header.
        ViewTextUtil.setText(view.headerLabel, newDisplayableText == null ? null : newDisplayableText.getText(view.getContext()));
    }
}
