package epic.mychart.android.library.medications;

import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;

/**
 * The refill was requested: the medications take their new refill state, and the patient goes on
 * to the payment's confirmation when a payment was made, otherwise back to the medications.
 */
class RefillRequestCallback implements ResultCallback2<Object> {
    final MedRefillActivity activity;

    RefillRequestCallback(MedRefillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        MedicationRefillResponse response = ResponseParser.parse((String) result, "MedicationRefillResponse", MedicationRefillResponse.class);
        activity.updateMedications(response == null ? null : response.getMedications(), null);
        if (response != null && response.getPaymentResponse() != null) {
            activity.paymentResponse = response;
            activity.launchConfirmation(response.getPaymentResponse());
            return;
        }
        Toast.makeText(activity, R.string.wp_medicationrefill_requestSent, Toast.LENGTH_LONG).show();
        activity.returnToMedications();
        activity.finish();
    }

    @Override
    public void onError(ErrorResult error) {
        activity.handleError(error, false);
    }
}
