package epic.mychart.android.library.billing;

import android.text.Editable;
import android.text.TextWatcher;

import epic.mychart.android.library.utilities.ViewTextUtil;

/**
 * TextWatcher for the amount field on the BillPayment activity.
 */
class BillPaymentAmountWatcher implements TextWatcher {
    /**
     * Shared with the activity so the watcher can read and write the formatted text it last set.
     */
    final BillPaymentActivity activity;

    /**
     * Constructor
     * @param activity An instance of the containing BillPaymentActivity
     */
    BillPaymentAmountWatcher(BillPaymentActivity activity) {
        this.activity = activity;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * The formatted value is stored before setText so the equality check stops re-entry; detaching
     * the listener also keeps setText from firing this method again.
     */
    public void afterTextChanged(Editable s) {
        // Reformat the entered amount when it differs from the last formatted value.
        if(!s.toString().equals(activity.formattedAmount)) {
            //Prevent creating an endless loop
            activity.amountField.removeTextChangedListener(this);
            String newAmount = ViewTextUtil.formatCurrency(activity.getEnteredAmount());
            activity.formattedAmount = newAmount;
            activity.amountField.setText(newAmount);
            // Moves the cursor to the end, since replacing the text would otherwise reset the
            // caret position.
            activity.amountField.setSelection(newAmount.length());
            activity.amountField.addTextChangedListener(this);
        }
        // Runs on every edit, including those that need no reformatting, so the pay button tracks
        // the current amount.
        activity.updatePayButton(activity.canPay());

    }
}
