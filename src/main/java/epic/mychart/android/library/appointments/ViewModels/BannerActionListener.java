package epic.mychart.android.library.appointments.ViewModels;

/**
 * A banner whose action buttons are reported to its listener.
 */
public interface BannerActionListener {
}
