package epic.mychart.android.library.appointments.details;

/**
 * The row shown while a section's next page loads.
 */
public class LoadingItemViewModel extends AppointmentItemViewModel {
}
