package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * An alert for a patient: its type, how many items it counts, where it sorts, and what it shows
 * and opens.
 */
public abstract class BaseAlert {

    protected int count;
    protected int priority;
    protected AlertType alertType;
    protected int sortValue;
    private int mPatientIndex;

    protected BaseAlert(DummyAlert alert) {
        if (alert != null) {
            count = alert.getCount();
            priority = alert.getPriority();
            alertType = alert.getType();
            sortValue = alert.getSortValue();
            mPatientIndex = alert.getPatientIndex();
        } else {
            mPatientIndex = Math.max(SessionUtil.getCurrentPatientIndex(), 0);
        }
    }

    public abstract Intent getLaunchIntent(Context context);

    public abstract Bitmap getIconBitmap();

    public abstract int getIconResource();

    /**
     * @return True when the organisation's server does not offer what the alert opens, so that it
     * is not shown.
     */
    protected abstract boolean isServerUnsupported();

    public abstract boolean isActionable();

    public abstract boolean isDismissible();

    public abstract String getDisplayString(Context context);

    public boolean isSupported() {
        return !isServerUnsupported();
    }

    public AlertType getAlertType() {
        return alertType;
    }

    public int getCount() {
        return count;
    }

    public int getPriority() {
        return priority;
    }

    public int getSortValue() {
        return sortValue;
    }

    public int getPatientIndex() {
        return mPatientIndex;
    }

    /**
     * @return The patient the alert is for, or null when the session has no such patient.
     */
    public PatientAccess getPatient() {
        return SessionUtil.getAccess(mPatientIndex);
    }
}
