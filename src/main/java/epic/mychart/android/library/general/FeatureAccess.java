package epic.mychart.android.library.general;

import android.content.Context;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.UserContext;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024;

import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SessionUtil;

import java.util.Collections;
import java.util.List;

/**
 * What the signed-in user may use, and the people on the account: the person list comes from the
 * session's user context, and the person manager keeps which of them is active.
 */
public final class FeatureAccess {

    private static final PersonManager sPersonManager = new PersonManager();

    /**
     * The arrival window opens this long before the visit when the organisation sets no window.
     */
    private static final int ARRIVAL_WINDOW_MINUTES = 60;

    private FeatureAccess() {
    }

    /**
     * @return The signed-in user, or null when no one is signed in.
     */
    public static IPEUser getCurrentUser() {
        return SessionUtil.getCurrentUser();
    }

    /**
     * @return True when the user holds the security point of the feature.
     */
    public static boolean isFeatureEnabled(String feature, IPEUser user) {
        return user != null && user.hasSecurityPoint(feature);
    }

    /**
     * @return The active person on the account, or null when the account lists no one.
     */
    public static IPEPerson getCurrentPerson() {
        return sPersonManager.getActivePerson();
    }

    /**
     * @return The active person when that person is a patient, otherwise null.
     */
    public static IPEPatient getCurrentPatient() {
        IPEPerson person = getCurrentPerson();
        return person instanceof IPEPatient ? (IPEPatient) person : null;
    }

    /**
     * @return The organisation's web server the app is using, or null before one is chosen.
     */
    public static WebServer getWebServer() {
        return WebServer.currentServer;
    }

    public static WebServer getCurrentWebServer() {
        return getWebServer();
    }

    /**
     * @return True when the signed-in user's server offers the service.
     */
    public static boolean isServiceAvailable(EpicServicesAvailable2018 service) {
        return SessionUtil.hasSecurityPoint(service);
    }

    public static boolean isServiceAvailable(EpicServicesAvailable2024 service) {
        return SessionUtil.hasSecurityPoint(service);
    }

    public static boolean isServiceAvailable(EpicServicesAvailable2017 service) {
        return SessionUtil.hasSecurityPoint(service);
    }

    /**
     * @return True when the person on the account holds the security point.
     */
    public static boolean hasSecurityPoint(String securityPoint, PatientAccount patientAccount) {
        return patientAccount != null && patientAccount.hasSecurityPoint(securityPoint);
    }

    /**
     * @return How many minutes before an appointment its arrival window opens.
     */
    public static int getArrivalWindowMinutes() {
        return ARRIVAL_WINDOW_MINUTES;
    }

    /**
     * @return True when the signed-in user may see appointment summaries; an inpatient stay also
     * needs the admissions security point.
     */
    public static boolean isAppointmentSummaryEnabled(boolean forAdmission) {
        IPEUser user = getCurrentUser();
        return isFeatureEnabled("APPTSUMMARY", user) && (!forAdmission || isFeatureEnabled("ADMISSIONS", user));
    }

    public static PersonManager getPersonManager() {
        return sPersonManager;
    }

    public static PersonManager getPersonManagerAccess() {
        return sPersonManager;
    }

    /**
     * The people the signed-in user can act for, and which of them is active.
     */
    public static final class PersonManager {
        private int mActiveIndex;

        private PersonManager() {
        }

        /**
         * @return The people of the signed-in user's context, empty when no one is signed in.
         */
        public List<IPEPerson> getPersonList() {
            UserContext userContext = ContextProvider.get().getContext(SessionUtil.getCurrentOrganization(), SessionUtil.getCurrentUser());
            return userContext == null ? Collections.emptyList() : userContext.getPersonList();
        }

        /**
         * @return The person at the active index; the first person when the index is no longer in
         * the list.
         */
        public IPEPerson getActivePerson() {
            List<IPEPerson> persons = getPersonList();
            if (persons.isEmpty()) {
                return null;
            }
            return mActiveIndex < persons.size() ? persons.get(mActiveIndex) : persons.get(0);
        }

        /**
         * Makes the person at the index the active one; an index outside the list changes nothing.
         */
        public void setActivePerson(Context context, int index) {
            if (index >= 0 && index < getPersonList().size()) {
                mActiveIndex = index;
            }
        }
    }
}
