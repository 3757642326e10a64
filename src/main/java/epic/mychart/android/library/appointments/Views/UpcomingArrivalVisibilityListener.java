/*
 * Shows or hides an UpcomingAppointmentArrivalView's action button from a bound Boolean.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

class UpcomingArrivalVisibilityListener implements IPEChangeEventListener<UpcomingAppointmentArrivalView, Boolean>
{
    final UpcomingAppointmentArrivalView view;

    UpcomingArrivalVisibilityListener(UpcomingAppointmentArrivalView view)
    {
        this.view = view;
    }

    @Override
    public void onChange(UpcomingAppointmentArrivalView sender, Boolean oldData, Boolean newData)
    {
        // Only a non-null true shows the button, and each such change attaches a fresh
        // ArrivalActionClickListener. Hiding the button leaves the last listener attached.
        if(newData != null && newData) {
            view.actionButton.setVisibility(View.VISIBLE);
            view.actionButton.setOnClickListener(new ArrivalActionClickListener(this));
        } else {
            view.actionButton.setVisibility(View.GONE);
        }
    }
}
