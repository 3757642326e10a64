package epic.mychart.android.library.appointments;

import android.view.View;

/**
 * Once a reason is picked, the cancel button looks enabled.
 */
class ReasonSelectListener implements View.OnClickListener
{
    final CancelAppointmentActivity activity;

    ReasonSelectListener(CancelAppointmentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.cancelButton.setPseudoEnabled(true);
    }
}
