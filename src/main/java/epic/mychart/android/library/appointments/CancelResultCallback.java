/*
 * Callback for the cancel request: success hands the returned string to onCancelComplete, and an
 * error goes to showErrorResult with false, where the linked-appointment callbacks pass true.
 */
package epic.mychart.android.library.appointments;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResultCallback2;

class CancelResultCallback implements ResultCallback2<String>
{
    final CancelAppointmentActivity activity;

    CancelResultCallback(CancelAppointmentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result)
    {
        activity.onCancelComplete(result);
    }

    @Override
    public void onError(ErrorResult error)
    {
        activity.showErrorResult(error, false);
    }
}
