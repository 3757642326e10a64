/*
 * Sets the text of an UpcomingAppointmentArrivalView's action button from a bound DisplayableText.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;

class UpcomingAppointmentTextListener implements IPEChangeEventListener<UpcomingAppointmentArrivalView, DisplayableText>
{
    final UpcomingAppointmentArrivalView view;

    UpcomingAppointmentTextListener(UpcomingAppointmentArrivalView view)
    {
        this.view = view;
    }

    @Override
    public void onChange(UpcomingAppointmentArrivalView sender, DisplayableText oldValue, DisplayableText newValue)
    {
        // A null value is ignored, so the button keeps its last text. Otherwise the string is
        // resolved with the sender's context.
        if(newValue != null) {
            view.actionButton.setText(newValue.getString(sender.getContext()));
        }
    }
}
