/*
 * Shows an UpcomingAppointmentItemView's arrival group with the bound AppointmentStatusViewModel,
 * or hides the group when there is none.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.appointments.details.AppointmentStatusViewModel;

class UpcomingAppointmentItemListener implements IPEChangeEventListener<UpcomingAppointmentItemView, AppointmentStatusViewModel>
{
    final UpcomingAppointmentItemView view;

    UpcomingAppointmentItemListener(UpcomingAppointmentItemView view)
    {
        this.view = view;
    }

    @Override
    public void onChange(UpcomingAppointmentItemView sender, AppointmentStatusViewModel oldData, AppointmentStatusViewModel newData)
    {
        // All views here are reached through the stored view, not the sender. A null value hides
        // the whole group and leaves the arrival view's previous model in place.
        if (newData != null) {
            view.userArrivalGroup.setVisibility(View.VISIBLE);
            view.arrivalView.setViewModel(newData);
        } else {
            view.userArrivalGroup.setVisibility(View.GONE);
        }
    }
}
