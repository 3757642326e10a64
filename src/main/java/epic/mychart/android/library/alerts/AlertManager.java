package epic.mychart.android.library.alerts;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEUser;

import epic.mychart.android.library.alerts.models.BaseAlert;
import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.SessionUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the alerts downloaded for each patient of the session, so that they are fetched again
 * only after they were invalidated.
 */
public final class AlertManager {

    private static final AlertManager sInstance = new AlertManager();

    private final Map<String, List<BaseAlert>> mAlertsByPatient = new HashMap<>();

    /**
     * Hears the alerts of a patient, most urgent first, or why they could not be loaded.
     */
    public interface AlertsListener {
        void onAlertsLoaded(List<BaseAlert> alerts);

        void onAlertsFailed(ErrorResult error);
    }

    private AlertManager() {
    }

    public static AlertManager getInstance() {
        return sInstance;
    }

    /**
     * Gives the patient's alerts: those downloaded before, or else fetched from the server. Alerts
     * of kinds this app does not show, or whose screen the server does not offer, are left out.
     */
    public synchronized void getAlerts(Context context, PatientAccess patient, AlertsListener listener) {
        String patientId = patient == null ? SessionUtil.getCurrentPatientId() : patient.getIdentifier();
        List<BaseAlert> known = mAlertsByPatient.get(patientId);
        if (known != null) {
            listener.onAlertsLoaded(known);
            return;
        }
        ServiceRequest<String> request = new ServiceRequest<>(context, new ResultCallback2<String>() {
            @Override
            public void onSuccess(String result) {
                List<BaseAlert> alerts;
                try {
                    alerts = readAlerts(context, result);
                } catch (XmlPullParserException | IOException e) {
                    listener.onAlertsFailed(new ErrorResult(e));
                    return;
                }
                synchronized (AlertManager.this) {
                    mAlertsByPatient.put(patientId, alerts);
                }
                listener.onAlertsLoaded(alerts);
            }

            @Override
            public void onError(ErrorResult error) {
                listener.onAlertsFailed(error);
            }
        });
        request.execute("alerts/getalerts", "<GetAlertsRequest></GetAlertsRequest>", patient == null ? 0 : patient.getPatientIndex());
    }

    private static List<BaseAlert> readAlerts(Context context, String xml) throws XmlPullParserException, IOException {
        List<BaseAlert> alerts = new ArrayList<>();
        XmlPullParser parser = ResponseParser.createParser(xml);
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && ResponseParser.getTagName(parser).equalsIgnoreCase("Alerts")) {
                for (DummyAlert item : ResponseParser.parseList(parser, "Alert", "Alerts", DummyAlert.class).getItems()) {
                    BaseAlert alert = AlertFactory.create(context, item);
                    if (alert != null && alert.isSupported() && alert.getCount() > 0) {
                        alerts.add(alert);
                    }
                }
            }
            eventType = parser.next();
        }
        alerts.sort(Comparator.comparingInt(BaseAlert::getPriority).thenComparingInt(BaseAlert::getSortValue));
        return alerts;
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
