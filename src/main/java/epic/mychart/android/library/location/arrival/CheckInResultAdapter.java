/*
 * Adapts ServiceRequest's ResultCallback2<String> to a ServiceResponseListener, passing the raw
 * reply string to onResponse and errors to onError unchanged; with a null listener both outcomes
 * are dropped.
 */
package epic.mychart.android.library.location.arrival;

import epic.mychart.android.library.appointments.Services.ServiceResponseListener;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResultCallback2;

final class CheckInResultAdapter implements ResultCallback2<String>
{
    CheckInResultAdapter(ServiceResponseListener callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String result) {
        if (callback != null) {
            callback.onResponse(result);
        }
    }

    @Override
    public void onError(ErrorResult errorResult) {
        if (callback != null) {
            callback.onError(errorResult);
        }
    }

    final ServiceResponseListener callback;
}
