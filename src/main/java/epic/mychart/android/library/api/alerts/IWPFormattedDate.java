package epic.mychart.android.library.api.alerts;

/**
 * A date of an alert, ready to be shown.
 */
public interface IWPFormattedDate {
    String getFormattedDate();
}
