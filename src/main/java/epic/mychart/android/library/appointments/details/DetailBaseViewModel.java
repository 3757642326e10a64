package epic.mychart.android.library.appointments.details;

/**
 * The base of the view models behind the rows and sections of the appointment details; a
 * {@link epic.mychart.android.library.appointments.Views.DetailBindable} view shows one.
 */
public abstract class DetailBaseViewModel {
}
