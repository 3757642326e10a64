package epic.mychart.android.library.appointments.ViewModels;

/**
 * A banner styled with the current organization's theme.
 */
public interface ThemeProvider {
}
