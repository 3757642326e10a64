package epic.mychart.android.library.api.alerts;

/**
 * Alert that the user's password expires.
 */
public interface IWPPasswordExpireAlert {
    IWPFormattedDate getExpirationDate();
}
