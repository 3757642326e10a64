/*
 * Click listener that has the CancelAppointmentActivity it was built with validate the input and
 * cancel.
 */
package epic.mychart.android.library.appointments;

import android.view.View;

class CancelButtonClickListener implements View.OnClickListener
{
    final CancelAppointmentActivity activity;

    CancelButtonClickListener(CancelAppointmentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.validateAndCancel();
    }
}
