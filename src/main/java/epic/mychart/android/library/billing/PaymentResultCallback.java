/*
 * Handles the response to the request sent by PaymentConfirmListener and reaches the activity
 * through that listener.
 */
package epic.mychart.android.library.billing;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;

/**
 * Handles the result of a payment submission.
 */
class PaymentResultCallback implements ResultCallback2<String> {
    final PaymentConfirmListener confirmListener;
    PaymentResultCallback(PaymentConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onSuccess(String result) {
        PaymentResponse paymentResponse = ResponseParser.parse(result, "PaymentResponse", PaymentResponse.class);
        // A declined payment leaves the user on the form with a message; every other status is
        // handed to showPaymentResult.
        if (paymentResponse.getStatus() == PaymentResponse.PaymentResponseStatus.Declined) {
            // Allow submitting again if the form permits it
            confirmListener.activity.setSubmitEnabled(confirmListener.activity.canSubmit());
            confirmListener.activity.showMessage(R.string.wp_billing_paymentdeclined);
        }
        else {
            confirmListener.activity.showPaymentResult(paymentResponse);
        }
    }

    /**
     * Service errors also reset the submit control before handleError runs, the same as a decline.
     */
    @Override
    public void onError(ErrorResult errorResult) {
        // Allow submitting again if the form permits it
        confirmListener.activity.setSubmitEnabled(confirmListener.activity.canSubmit());
        confirmListener.activity.handleError(errorResult, true);
    }
}
