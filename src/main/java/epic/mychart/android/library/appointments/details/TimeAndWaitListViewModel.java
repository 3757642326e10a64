package epic.mychart.android.library.appointments.details;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

/**
 * The section of an appointment's details with the visit's time block and, while the patient is on
 * the wait list for an earlier time, the wait-list row.
 */
public class TimeAndWaitListViewModel implements AppointmentStatusListener {
    public final PEChangeObservable<TimeAndWaitListTimeViewModel> timeViewModel = new PEChangeObservable<>(null);
    public final PEChangeObservable<WaitListViewModel> waitListViewModel = new PEChangeObservable<>(null);

    private WaitListViewModel.Listener mWaitListListener;

    @Override
    public void onAppointmentConfigured(AppointmentConfigCallback appointmentConfigCallback) {
        timeViewModel.setValue(new TimeAndWaitListTimeViewModel(appointmentConfigCallback.appointment));
        waitListViewModel.setValue(appointmentConfigCallback.appointment.getWaitListEntry() == null ? null
                : new WaitListViewModel(appointmentConfigCallback.appointment.getWaitListEntry(), mWaitListListener));
    }

    @Override
    public void setListener(Object source) {
        if (source instanceof WaitListViewModel.Listener) {
            mWaitListListener = (WaitListViewModel.Listener) source;
        }
    }
}
