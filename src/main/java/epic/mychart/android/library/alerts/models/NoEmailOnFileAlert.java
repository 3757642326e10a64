/*
 * Shows fixed text saying no email is on file. It has no launch intent or bitmap, takes the
 * messages drawable as its icon, and always reports the server as unsupported.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNoEmailOnFileAlert;

/**
 * Representation of a No Email on File alert.
 */
public class NoEmailOnFileAlert extends BaseAlert implements IWPNoEmailOnFileAlert {

    public NoEmailOnFileAlert(DummyAlert alert) {
        super(alert);
    }

    @Override
    public int getIconResource() {
        // Use the messages icon
        return R.drawable.branding_springboard_messages;
    }

    @Override
    public String getDisplayString(Context context) {
        return context.getString(R.string.wp_alert_noemail);
    }

    @Override
    protected boolean isServerUnsupported() {
        // Returns true unconditionally, unlike the alerts that ask a springboard entry or service.
        return true;
    }

    @Override
    public Intent getLaunchIntent(Context context) {
        // No screen is tied to this alert, so callers receive null here.
        return null;
    }

    @Override
    public Bitmap getIconBitmap() {
        return null;
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public boolean isDismissible() {
        return false;
    }
}
