/*
 * Builds a proxy-access expiration alert from a count and a date string rather than from alert
 * info. The constructor gives the base class null and sets count, priority, type and sort value
 * directly. It has no launch intent or bitmap. Its text names the patient's nickname and the
 * formatted expiration date.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertFactory;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.api.alerts.IWPProxyAccessExpirationAlert;

/**
 * Alert for when a Proxy Access is about to expire
 *
 */
public class ProxyAccessExpirationAlert extends BaseAlert implements IWPProxyAccessExpirationAlert {

    private AlertFactory expirationDate;

    public ProxyAccessExpirationAlert(int count, String expirationDate) {
        // The fields set below belong to the base class and are filled here because no source
        // alert is passed.
        super(null);
        this.count = count;
        priority = 1;
        alertType = AlertType.PROXY_ACCESS_EXPIRATION;
        // Integer.MIN_VALUE is the smallest int, so in an ascending sort on sortValue this alert
        // comes before every other alert.
        sortValue = Integer.MIN_VALUE;

        // getDisplayString calls getFormattedDate on this result directly, so it needs this to be
        // non-null.
        this.expirationDate = AlertFactory.parse(expirationDate);
    }

    @Override
    public Intent getLaunchIntent(Context context) {
        return null;
    }

    @Override
    public int getIconResource() {
        return R.drawable.wp_alert_access_expiry;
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
        return false;
    }

    @Override
    public String getDisplayString(Context context) {
        return context.getString(R.string.wp_alert_proxyaccessexpiration, getPatient().getNickname(), getExpirationDate().getFormattedDate());
    }

    @Override
    public IWPFormattedDate getExpirationDate() {
        return expirationDate;
    }

    @Override
    public Bitmap getIconBitmap() {
        return null;
    }
}
