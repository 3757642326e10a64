/*
 * Adapts the alert record to the released-document interface while reporting the server as
 * unsupported every time. The alert is marked actionable but not dismissible.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.api.alerts.IWPNewReleasedDocumentAlert;

/**
 * Alert for a newly released document. It has no icon, launch target or display text.
 */
public class ReleasedDocumentAlert extends BaseAlert implements IWPNewReleasedDocumentAlert {

    public ReleasedDocumentAlert(DummyAlert alert) {
        super(alert);
    }

    @Override
    public Intent getLaunchIntent(Context context) {
        return null;
    }

    @Override
    public Bitmap getIconBitmap() {
        return null;
    }

    @Override
    public int getIconResource() {
        // Zero is never a valid Android resource id, so no drawable can be loaded from this value.
        return 0;
    }

    @Override
    protected boolean isServerUnsupported() {
        return true;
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
        return "";
    }
}
