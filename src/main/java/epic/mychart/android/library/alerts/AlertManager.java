package epic.mychart.android.library.alerts;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEUser;

import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.SessionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the alerts downloaded for each patient of the session, so that they are fetched again
 * only after they were invalidated.
 */
public final class AlertManager {

    private static final AlertManager sInstance = new AlertManager();

    private final Map<String, List<?>> mAlertsByPatient = new HashMap<>();

    private AlertManager() {
    }

    public static AlertManager getInstance() {
        return sInstance;
    }

    /**
     * Forgets the alerts downloaded for the patient, so that the next look fetches them anew.
     */
    public synchronized void invalidateAlerts(Context context, String patientId) {
        mAlertsByPatient.remove(patientId);
    }

    /**
     * Forgets the patient's alerts after a change on the server (such as a cancelled visit), so that
     * the next look fetches them anew.
     */
    public synchronized void refreshAlerts(Context context, PatientAccess patient) {
        if (patient != null) {
            invalidateAlerts(context, patient.getIdentifier());
        }
    }

    /**
     * Forgets the alerts of the active patient after a screen may have changed them (such as
     * eCheck-In), when the session has a patient.
     */
    public synchronized void dismissAlerts(Context context, boolean hasPatientSession) {
        if (hasPatientSession) {
            invalidateAlerts(context, SessionUtil.getCurrentPatientId());
        }
    }

    /**
     * Forgets every patient's alerts when the user logs out.
     */
    public synchronized void handleLogout(Context context, IPEUser user) {
        mAlertsByPatient.clear();
    }
}
