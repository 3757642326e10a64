/*
 * Adapts the alert data given to the base class into a new-letters alert. Tapping it launches the
 * web letters screen with this alert object, its icon comes from the letters springboard entry,
 * and its text is a pluralized count.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewLettersAlert;
import epic.mychart.android.library.letters.WebLettersActivity;
import epic.mychart.android.library.springboard.SpringboardItem;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * Alert for a letter.
 */
public class LettersAlert extends BaseAlert implements IWPNewLettersAlert {

    public LettersAlert(DummyAlert alert) {
        super(alert);
    }

    @Override
    public Intent getLaunchIntent(Context context) {
        return WebLettersActivity.makeIntent(context, this);
    }

    @Override
    public Bitmap getIconBitmap() {
        return SpringboardItem.LETTERS.getBitmap();
    }

    @Override
    public int getIconResource() {
        return R.drawable.branding_springboard_letters;
    }

    @Override
    protected boolean isServerUnsupported() {
        // Reports unsupported exactly when the letters springboard entry says the server lacks
        // letters, so the alert and the springboard item stay in step.
        return !SpringboardItem.LETTERS.isServerSupported();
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
        // The nickname form is chosen when the alert is for a patient other than index 0 or the
        // session is a proxy; e.g. count 3 at index 1 picks the "_pt" plural with the nickname and
        // 3. The count goes in twice: once to pick the plural form, once as a format argument.
        return (getPatientIndex() != 0) || SessionUtil.isProxy() ?
                context.getResources().getQuantityString(R.plurals.wp_alert_newletter_pt, getCount(), getPatient().getNickname(), getCount()) :
                context.getResources().getQuantityString(R.plurals.wp_alert_newletter, getCount(), getCount());
    }

}
