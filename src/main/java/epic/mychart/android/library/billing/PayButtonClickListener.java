/*
 * Handles the pay button in BillPaymentActivity. When confirmation is required but not yet given,
 * the click does nothing. Otherwise, once validateInput passes, a prescription refill returns the
 * chosen card to the caller as the activity result. Other payment types submit the payment and
 * show the payment dialog when one exists.
 */
package epic.mychart.android.library.billing;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class PayButtonClickListener implements View.OnClickListener {
    final BillPaymentActivity activity;

    PayButtonClickListener(BillPaymentActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {

        if (activity.requiresConfirmation() && !activity.confirmed) {

        } else if (activity.validateInput()) {
            if (activity.paymentType == PaymentContext.PaymentTypeKind.RX_REFILL) {
                //Return the card selection to the caller.
                Intent intent = activity.getIntent();
                intent.putExtra("CreditCardsAndSettings", activity.cardsAndSettings);
                intent.putExtra("SelectedCardIndex", activity.selectedCardIndex);
                intent.putExtra("SavedCardCount", activity.storedCardCount);

                // Indexes from storedCardCount up to the list size refer to cards listed after the
                // stored ones. For example, with 2 stored cards and 3 in total, index 2 takes its
                // security code from that card, while indexes 0 and 1 keep the activity's
                // securityCode.
                if (activity.selectedCardIndex >= activity.storedCardCount && activity.selectedCardIndex < activity.cardsAndSettings.getCreditCards().size()) {
                    activity.securityCode = activity.cardsAndSettings.getCreditCards().get(activity.selectedCardIndex).getSecurityCode();

                }
                intent.putExtra("SecurityCode", activity.securityCode);

                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();

            } else {
                activity.submitPayment();

                if (activity.paymentDialog != null)
                    activity.paymentDialog.show();
            }
        }

    }
}
