/*
 * Shows the observed body text in the arrival view's body label, resolving the displayable text
 * against the view's context on every change.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.utilities.ViewTextUtil;

class ArrivalDateTextListener implements IPEChangeEventListener<UpcomingAppointmentArrivalView, DisplayableText> {
    final UpcomingAppointmentArrivalView view;
    ArrivalDateTextListener(UpcomingAppointmentArrivalView view){
        this.view = view;
    }
    @Override
    public void onChange(UpcomingAppointmentArrivalView view, DisplayableText oldBody, DisplayableText newBody) {
        // A null body is not skipped; it is passed on as null text, unlike the icon and color
        // listeners, which ignore null.
        ViewTextUtil.setText(view.bodyLabel, newBody == null ? null : newBody.getText(view.getContext()));
    }
}
