package epic.mychart.android.library.medications;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;

/**
 * Keeps what a refill at the selected pharmacy costs and shows the pharmacy with it.
 */
class PaymentInfoCallback implements ResultCallback2<Object> {
    final MedRefillActivity activity;

    PaymentInfoCallback(MedRefillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        activity.paymentInfo = ResponseParser.parse((String) result, "RefillPaymentInformationResponse", MedRefillPaymentInfoResponse.class);
        activity.updatePharmacyDisplay();
    }

    @Override
    public void onError(ErrorResult error) {
        activity.handleError(error, false);
    }
}
