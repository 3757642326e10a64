/*
 * Shows fixed text inviting signup for paperless billing; tapping opens the paperless signup
 * screen with this alert. It borrows the billing-accounts springboard bitmap and the billing
 * drawable. It never reports the server as unsupported and, unlike most of these alerts, it can be
 * dismissed.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPPaperlessSignupAlert;
import epic.mychart.android.library.billing.PaperlessSignupActivity;
import epic.mychart.android.library.springboard.SpringboardItem;

/**
 * Alert prompting signup for paperless billing
 *
 */
public class PaperlessSignupAlert extends BaseAlert implements IWPPaperlessSignupAlert {

    public PaperlessSignupAlert(DummyAlert alert) {
        super(alert);
    }

    @Override
    public Intent getLaunchIntent(Context context) {
        // The activity receives this alert object itself, not just an id.
        return PaperlessSignupActivity.makeIntent(context, this);
    }

    @Override
    public Bitmap getIconBitmap() {
        return SpringboardItem.BILLING_ACCOUNTS_LIST.getBitmap();
    }

    @Override
    public int getIconResource() {
        return R.drawable.branding_springboard_billing;
    }

    @Override
    protected boolean isServerUnsupported() {
        return false;
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public boolean isDismissible() {
        return true;
    }

    @Override
    public String getDisplayString(Context context) {
        return context.getString(R.string.wp_alert_paperlesssignup);
    }
}
