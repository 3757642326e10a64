package epic.mychart.android.library.api.alerts;

/**
 * Alert that the user's proxy access to a patient expires.
 */
public interface IWPProxyAccessExpirationAlert {
    IWPFormattedDate getExpirationDate();
}
