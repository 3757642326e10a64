package epic.mychart.android.library.appointments.Models;

/**
 * How the organization lets the patient schedule: not at all, in the app's own screens, or in a
 * web page.
 */
public enum SchedulingMode {
    NONE,
    NATIVE,
    WEB
}
