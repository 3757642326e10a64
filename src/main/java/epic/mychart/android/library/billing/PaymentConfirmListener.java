/*
 * Runs when the user confirms a payment. It locks the submit control, hides the keyboard, builds
 * the request body from the activity and sends a blocking MyChart_2012_Service request.
 * PaymentResultCallback receives the outcome.
 */
package epic.mychart.android.library.billing;

import android.content.DialogInterface;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.SessionUtil;

class PaymentConfirmListener implements DialogInterface.OnClickListener {
    final BillPaymentActivity activity;
    PaymentConfirmListener(BillPaymentActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        // Submit stays disabled until PaymentResultCallback re-enables it on a decline or an
        // error.
        activity.setSubmitEnabled(false);
        if (activity.getCurrentFocus() != null) {
            activity.inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }

        ServiceRequest request = new ServiceRequest(activity,
                activity.getString(R.string.wp_billing_processingpayment), new PaymentResultCallback(this));
        String requestBody = activity.buildPaymentRequest();
        request.setBlocking(true);
        request.setServiceType(ServiceRequest.ServiceType.MyChart_2012_Service);

        // Any other payment type goes to makepayment with the patient index as the last argument.
        String url = "billing/makepayment";
        int billAccountId = -1;
        switch (activity.paymentType) {
            case BILL_PAYMENT:
                url = "billing/makebillpayment";
                // Bill payments use makebillpayment and send -1 in place of the patient index.
                request.execute(url, requestBody, billAccountId);
                break;
            default:
                request.execute(url, requestBody, SessionUtil.getPatientIndex());
                break;
        }
    }
}
