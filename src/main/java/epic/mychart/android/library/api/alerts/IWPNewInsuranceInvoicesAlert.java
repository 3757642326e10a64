package epic.mychart.android.library.api.alerts;

/**
 * Alert for new insurance invoices of an account.
 */
public interface IWPNewInsuranceInvoicesAlert {
    String getAccountId();
}
