/*
 * Callback for a raw linked-appointments response: it parses the body itself, then updates the
 * activity like LinkedAppointmentsCallback.
 */
package epic.mychart.android.library.appointments;

import epic.mychart.android.library.appointments.Models.LinkedAppointments;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.sharedmodel.RawResponse;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;

class SharedModelCallback implements ResultCallback2<RawResponse>
{
    final CancelAppointmentActivity activity;

    SharedModelCallback(CancelAppointmentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(RawResponse result)
    {
        // The response body is parsed under the "LinkedAppointments" key into a LinkedAppointments
        // object before the flag is set and dataLoaded runs.
        activity.linkedAppointments = ResponseParser.parse(result.getBody(), "LinkedAppointments", LinkedAppointments.class);
        activity.mIsCancelConfirmed = true;
        activity.dataLoaded();
    }

    @Override
    public void onError(ErrorResult error)
    {
        // An error goes to showErrorResult with true, as in LinkedAppointmentsCallback.
        activity.showErrorResult(error, true);
    }
}
