package epic.mychart.android.library.billing;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * OnEditorActionListener for the amount field on the BillPayment activity.
 */
class AmountEditorActionListener implements TextView.OnEditorActionListener {
    /**
     * The activity owns the amount field and input manager this listener drives.
     */
    final BillPaymentActivity activity;

    /**
     * Constructor
     * @param activity An instance of the containing BillPaymentActivity
     */
    AmountEditorActionListener(BillPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId,
                                  KeyEvent event) {

        // Done clears focus, which triggers the focus listener's validation, then hides the
        // keyboard.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.amountField.clearFocus();
            activity.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // Returning false lets the default editor action run as well.
        return false;
    }
}
