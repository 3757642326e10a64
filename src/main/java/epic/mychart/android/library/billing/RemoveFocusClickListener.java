package epic.mychart.android.library.billing;

import android.content.DialogInterface;

/**
 * A click listener for dialogs that won't require focus back on the widget
 */
class RemoveFocusClickListener implements DialogInterface.OnClickListener {
    /**
     * Used after dialogs where the amount field should not take focus back, so no keyboard pops
     * up.
     */
    final BillPaymentActivity activity;
    RemoveFocusClickListener(BillPaymentActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Set before removing focus, so the focus change does not bring up the keyboard.
        activity.suppressKeyboard = true;
        activity.removeFocus(activity.amountField);
    }
}
