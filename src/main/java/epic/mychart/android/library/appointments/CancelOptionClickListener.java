/*
 * Click listener that shows the activity's cancel-reason selector, passing the activity and the
 * clicked view.
 */
package epic.mychart.android.library.appointments;

import android.view.View;

class CancelOptionClickListener implements View.OnClickListener
{
    final CancelAppointmentActivity activity;

    CancelOptionClickListener(CancelAppointmentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.reasonSelector.show(activity, view);
    }
}
