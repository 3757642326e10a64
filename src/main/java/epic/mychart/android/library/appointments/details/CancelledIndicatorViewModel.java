package epic.mychart.android.library.appointments.details;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayableText;

/**
 * The line that says an appointment was canceled; empty for an active one.
 */
public class CancelledIndicatorViewModel implements AppointmentStatusListener {

    public final PEChangeObservable<DisplayableText> statusText = new PEChangeObservable<>(null);

    public CancelledIndicatorViewModel(Appointment appointment) {
        update(appointment);
    }

    private void update(Appointment appointment) {
        statusText.setValue(appointment != null && appointment.isCancelled()
                ? new DisplayableText.Dynamic(context -> context.getString(R.string.wp_appointment_status_canceled))
                : null);
    }

    @Override
    public void onAppointmentConfigured(AppointmentConfigCallback appointmentConfigCallback) {
        update(appointmentConfigCallback.appointment);
    }

    @Override
    public void setListener(Object source) {
    }
}
