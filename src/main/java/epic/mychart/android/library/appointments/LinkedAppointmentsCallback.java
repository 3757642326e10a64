/*
 * Callback for the linked-appointments request: success stores the result, marks the cancel as
 * confirmed and tells the activity that data is loaded; an error goes to showErrorResult with
 * true.
 */
package epic.mychart.android.library.appointments;

import epic.mychart.android.library.appointments.Models.LinkedAppointments;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResultCallback2;

class LinkedAppointmentsCallback implements ResultCallback2<LinkedAppointments>
{
    final CancelAppointmentActivity activity;

    LinkedAppointmentsCallback(CancelAppointmentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(LinkedAppointments result)
    {
        // Both fields are set before dataLoaded runs, so it sees the linked appointments and the
        // confirmed flag.
        activity.linkedAppointments = result;
        activity.mIsCancelConfirmed = true;
        activity.dataLoaded();
    }

    @Override
    public void onError(ErrorResult error)
    {
        activity.showErrorResult(error, true);
    }
}
