package epic.mychart.android.library.api.alerts;

/**
 * Alert prompting sign-up for paperless billing.
 */
public interface IWPPaperlessSignupAlert {
}
