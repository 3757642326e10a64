/*
 * Click listener that enables the activity's cancel button; nothing here disables it again.
 */
package epic.mychart.android.library.appointments;

import android.view.View;

class EnableButtonClickListener implements View.OnClickListener
{
    final CancelAppointmentActivity activity;

    EnableButtonClickListener(CancelAppointmentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.cancelButton.setEnabled(true);
    }
}
