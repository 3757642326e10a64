package epic.mychart.android.library.medications;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;

/**
 * Hands the refill options read from the answer to the refill screen.
 */
class RefillOptionsCallback implements ResultCallback2<Object> {
    final MedRefillActivity activity;

    RefillOptionsCallback(MedRefillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        activity.onRefillOptionsLoaded(ResponseParser.parse((String) result, "MedicationRefillOptions", MedicationRefillOptions.class));
    }

    @Override
    public void onError(ErrorResult error) {
        activity.handleError(error, true);
    }
}
