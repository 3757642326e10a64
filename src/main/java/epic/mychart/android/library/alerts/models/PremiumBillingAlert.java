/*
 * Reports new insurance invoices, keeping the alert info's ACCOUNT field as the account id.
 * Tapping opens the web premium billing screen with this alert. Support follows the premium
 * billing springboard entry, and the alert is dismissible.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPNewInsuranceInvoicesAlert;
import epic.mychart.android.library.premiumbilling.WebPremiumBillingActivity;
import epic.mychart.android.library.springboard.SpringboardItem;

/**
 * Alert representing new insurance invoices
 *
 */
public class PremiumBillingAlert extends BaseAlert implements IWPNewInsuranceInvoicesAlert {

    private String accountId;

    public PremiumBillingAlert(DummyAlert alert) {
        super(alert);
        // Read from the ACCOUNT field and used as a format argument in getDisplayString, which
        // checks it for blankness when the count is 1.
        accountId = alert.getAlertInfo().getValue(AlertInfo.Field.ACCOUNT);
    }

    @Override
    public Intent getLaunchIntent(Context context) {
        return WebPremiumBillingActivity.makeIntent(context, this);
    }

    @Override
    public Bitmap getIconBitmap() {
        return SpringboardItem.PREMIUM_BILLING.getBitmap();
    }

    @Override
    public int getIconResource() {
        return R.drawable.branding_springboard_premium_billing;
    }

    @Override
    protected boolean isServerUnsupported() {
        return !SpringboardItem.PREMIUM_BILLING.isServerSupported();
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getDisplayString(Context context) {
        String accountId = getAccountId();
        // A single invoice's text needs the account id, so count 1 with a null, empty or
        // whitespace id gives an empty string. For count 3 the plural form for 3 is formatted with
        // the id and 3, without that check.
        if (getCount() == 1 && StringUtils.isNullOrWhiteSpace(accountId)) {
            return "";
        } else {
            return context.getResources().getQuantityString(R.plurals.wp_alert_newinsuranceinvoice, getCount(), accountId, getCount());
        }
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public boolean isDismissible() {
        return true;
    }
}
