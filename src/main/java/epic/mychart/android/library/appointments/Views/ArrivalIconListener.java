/*
 * Sets the arrival view's icon image from the observed drawable resource id whenever that id
 * changes.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

class ArrivalIconListener implements IPEChangeEventListener<UpcomingAppointmentArrivalView, Integer> {
    final UpcomingAppointmentArrivalView view;
    ArrivalIconListener(UpcomingAppointmentArrivalView view){
        this.view = view;
    }
    @Override
    public void onChange(UpcomingAppointmentArrivalView view, Integer oldResource, Integer newResource) {
        // A null resource id leaves the icon that is already shown in place.
        if (newResource != null) {
            this.view.iconImage.setImageResource(newResource);
        }
    }
}
