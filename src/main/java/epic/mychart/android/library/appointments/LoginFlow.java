package epic.mychart.android.library.appointments;

import com.brivitra.patientengagement.core.mvvmObserver.IPEEventInfoListener;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Listener that opens the web check-in, which signs the user in to the web pages, for the
 * appointment the view model names.
 */
class LoginFlow implements IPEEventInfoListener<FutureAppointmentFragment, Appointment>
{
    /**
     * Fragment that starts the web check-in.
     */
    final FutureAppointmentFragment fragment;

    /**
     * Constructor.
     *
     * @param holder Fragment that starts the web check-in.
     */
    LoginFlow(FutureAppointmentFragment holder)
    {
        fragment = holder;
    }

    @Override
    public void onEvent(FutureAppointmentFragment holder, Appointment appointment)
    {
        if (appointment != null)
        {
            fragment.onSecondaryAction(appointment);
        }
    }
}
