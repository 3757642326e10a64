/*
 * Reports the current user's password expiry. The constructor derives an expiration date from the
 * alert through AlertFactory, tapping opens account settings, and the text shows the formatted
 * date. Server support follows AddDeviceService.isSupported rather than a springboard entry.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsActivity;
import epic.mychart.android.library.accountsettings.AddDeviceService;
import epic.mychart.android.library.alerts.AlertFactory;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.api.alerts.IWPPasswordExpireAlert;

/**
 * Alert to say when the current user's password is expiring.
 *
 */
public class PasswordExpireAlert extends BaseAlert implements IWPPasswordExpireAlert {

    private AlertFactory expirationDate;

    /**
     * Constructor for the PasswordExpireAlert
     */
    public PasswordExpireAlert(Context context, DummyAlert alert) {
        super(alert);
        // getDisplayString handles a null result from here by returning an empty string.
        expirationDate = AlertFactory.fromAlert(context, alert);
    }

    @Override
    public Intent getLaunchIntent(Context context) {
        return AccountSettingsActivity.makeIntent(context);
    }

    @Override
    public int getIconResource() {
        return R.drawable.branding_springboard_accountsettings;
    }

    @Override
    protected boolean isServerUnsupported() {
        // Unsupported exactly when AddDeviceService reports it is not supported.
        return !AddDeviceService.isSupported();
    }

    @Override
    public IWPFormattedDate getExpirationDate() {
        return expirationDate;
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public boolean isDismissible() {
        return false;
    }

    @Override
    public String getDisplayString(Context context) {
        // Without a date there is nothing to fill the format, so an empty string is returned
        // instead of text with a missing value.
        if (getExpirationDate() == null) {
            return "";
        }
        return context.getString(R.string.wp_alert_passwordexpire, getExpirationDate().getFormattedDate());
    }

    @Override
    public Bitmap getIconBitmap() {
        return null;
    }
}
