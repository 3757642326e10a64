/*
 * Resets or commits the amount field's value when it loses focus. An entry of zero or less clears
 * the adapter's other amount, empties the field, selects the first spinner choice and, when there
 * are several choices, swaps back to the spinner. A valid entry that needs no confirmation, or is
 * already confirmed, becomes the adapter's other amount and the spinner is shown. Either way,
 * canPay then refreshes the pay button.
 */
package epic.mychart.android.library.billing;

import android.view.View;

import java.math.BigDecimal;

/**
 * OnFocusChangeListener for the amount field on the BillPayment activity.
 */
class AmountFocusChangeListener implements View.OnFocusChangeListener {
    final BillPaymentActivity activity;

    /**
     * Constructor
     * @param activity An instance of the containing BillPaymentActivity
     */
    AmountFocusChangeListener(BillPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus){
            // The length check keeps an empty field out of this branch. An entry such as 0.00
            // compares equal to zero, so it is reset.
            if(activity.amountField.getText().toString().length() > 0 && activity.getEnteredAmount().compareTo(BigDecimal.ZERO ) <= 0) //IF ENTERED AMOUNT IS ZERO OR LESS
            {
                activity.amountAdapter.setOtherAmount("");
                activity.amountAdapter.notifyDataSetChanged();
                activity.amountField.getText().clear();
                activity.amountField.setError(null);
                activity.amountSpinner.setSelection(0);

                if(activity.amountChoices.size()>1)
                {
                    activity.amountField.setVisibility(View.GONE);
                    activity.amountSpinner.setVisibility(View.VISIBLE);
                }

            } else if (BillPaymentActivity.isValidAmount(activity.amountField) && (!activity.requiresConfirmation() || activity.confirmed)){
                activity.amountAdapter.setOtherAmount(activity.amountField.getText().toString());
                activity.amountAdapter.notifyDataSetChanged();
                activity.amountField.setError(null);

                activity.amountField.setVisibility(View.GONE);
                activity.amountSpinner.setVisibility(View.VISIBLE);

            }
            // This runs after either branch, and also when neither matched.
            activity.updatePayButton(activity.canPay());
        }
    }
}
