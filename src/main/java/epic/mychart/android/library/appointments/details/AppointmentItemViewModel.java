package epic.mychart.android.library.appointments.details;

/**
 * A row of the appointment list; the list's view type is chosen from the row's class.
 */
public abstract class AppointmentItemViewModel {
}
