package epic.mychart.android.library.appointments;

import android.view.View;
import android.widget.LinearLayout;

/**
 * A tap on the linked appointments header expands the hidden rows, or collapses the shown ones.
 */
class LinkedAppointmentsToggleListener implements View.OnClickListener
{
    final CancelAppointmentActivity activity;
    final LinearLayout rowContainer;

    LinkedAppointmentsToggleListener(CancelAppointmentActivity activity, LinearLayout rowContainer)
    {
        this.activity = activity;
        this.rowContainer = rowContainer;
    }

    @Override
    public void onClick(View view)
    {
        if (rowContainer.getVisibility() == View.VISIBLE)
        {
            activity.collapseLinkedAppointments();
        }
        else
        {
            activity.expandLinkedAppointments();
        }
    }
}
