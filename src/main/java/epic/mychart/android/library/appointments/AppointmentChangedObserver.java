package epic.mychart.android.library.appointments;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Listener that keeps the scroll position while a new copy of the appointment rebuilds the
 * sections.
 */
class AppointmentChangedObserver implements IPEChangeEventListener<FutureAppointmentFragment, Appointment>
{
    /**
     * How long, in milliseconds, the scroll position is held after the appointment changes.
     */
    private static final int SCROLL_HOLD_DELAY = 500;

    /**
     * Fragment whose scroll view is held.
     */
    final FutureAppointmentFragment fragment;

    /**
     * Constructor.
     *
     * @param holder Fragment whose scroll view is held.
     */
    AppointmentChangedObserver(FutureAppointmentFragment holder)
    {
        fragment = holder;
    }

    @Override
    public void onChange(FutureAppointmentFragment holder, Appointment oldValue, Appointment newValue)
    {
        // Only a reload of an appointment already shown is held; the first load starts at the top.
        if (oldValue != null && newValue != null && fragment.scrollView != null)
        {
            fragment.scrollDelayer.scheduleScroll(SCROLL_HOLD_DELAY);
        }
    }
}
