/*
 * Dialog button handler that puts focus back on the amount field and shows the soft keyboard for
 * it.
 */
package epic.mychart.android.library.billing;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardListener implements DialogInterface.OnClickListener {
    final BillPaymentActivity activity;
    ShowKeyboardListener(BillPaymentActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        // Clears the flag that RemoveFocusClickListener sets to true.
        activity.suppressKeyboard = false;
        activity.amountField.requestFocus();
        // Toggle the soft keyboard for the focused field
        activity.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }
}
