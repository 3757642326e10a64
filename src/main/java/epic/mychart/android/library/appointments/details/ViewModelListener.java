package epic.mychart.android.library.appointments.details;

/**
 * A detail item view model that takes a listener for its clicks and follows appointment changes.
 */
public interface ViewModelListener {

    void setListener(Object listener);

    void onAppointmentEvent(AppointmentChangedEvent event);
}
