package epic.mychart.android.library.utilities;

import android.net.Uri;
import android.webkit.CookieManager;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.FeatureAccess;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.general.TermsConditionsStatus;
import epic.mychart.android.library.general.UserAccount;
import epic.mychart.android.library.prelogin.LoginStatus;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.CustomFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The signed-in session as the library reads it: its organisation, its user and the user's
 * security points. All answers come from the ContextProvider.
 */
public final class SessionUtil {

    private static final String KEY_CUSTOM_FEATURES = "keep_customFeatures";
    public static final String KEY_TERMS_CONDITIONS_STATUS = "keep_termsConditionsStatus";
    public static final String KEY_LAST_LOGIN_STATUS = "keep_lastLoginStatus";
    private static final String KEY_MEDICATIONS = "keep_medications";
    private static final String KEY_CHANGED_PERSON_INDEXES = "changedPersonIndexes";
    private static final Map<String, Object> sValues = new HashMap<>();

    private SessionUtil() {
    }

    /**
     * @return The signed-in organisation's web server, or null when no one is signed in.
     */
    public static WebServer getCurrentOrganization() {
        OrganizationContext context = ContextProvider.get().getContext();
        IPEOrganization organization = context == null ? null : context.getOrganization();
        return organization instanceof WebServer ? (WebServer) organization : null;
    }

    /**
     * @return The first signed-in user, or null when no one is signed in.
     */
    public static IPEUser getCurrentUser() {
        OrganizationContext context = ContextProvider.get().getContext();
        if (context == null || context.getUsers() == null || context.getUsers().isEmpty()) {
            return null;
        }
        return context.getUsers().get(0);
    }

    /**
     * @return The user whose session the web-service requests are sent for.
     */
    public static IPEUser getServiceUser() {
        return getCurrentUser();
    }

    /**
     * @return The active patient of the signed-in account, or null when the active person is not
     * one the user has patient access to.
     */
    public static PatientAccess getCurrentPatient() {
        IPEPatient patient = FeatureAccess.getCurrentPatient();
        return patient instanceof PatientAccess ? (PatientAccess) patient : null;
    }

    /**
     * @return True when the signed-in user holds the security point named by the enum constant.
     */
    public static boolean hasSecurityPoint(Enum<?> securityPoint) {
        IPEUser user = getCurrentUser();
        return user != null && user.hasSecurityPoint(securityPoint.name());
    }

    /**
     * @return True when the signed-in user holds the security point of the named feature.
     */
    public static boolean hasFeature(String feature) {
        return FeatureAccess.isFeatureEnabled(feature, getCurrentUser());
    }

    /**
     * @return True when the organisation offers the signed-in user the service.
     */
    public static boolean isEnabled(AuthenticateResponse.ServiceCategory service) {
        return isServiceEnabled(service);
    }

    /**
     * @return True when the server lets the user do tasks of other organisations' messages here.
     */
    public static boolean canOpenExternalTasks() {
        return hasServerCapability(AuthenticateResponse.Capability.XORG_TASKS);
    }

    /**
     * @return True when the signed-in organisation's server offers the capability.
     */
    public static boolean hasServerCapability(AuthenticateResponse.Capability capability) {
        return hasSecurityPoint(capability);
    }

    /**
     * @return True when the signed-in organisation's server has the feature.
     */
    public static boolean isServerFeatureAvailable(AuthenticateResponse.ServerFeature feature) {
        return hasSecurityPoint(feature);
    }

    /**
     * @return True when the organisation opens its web workflows by direct URL (the capability).
     */
    public static boolean isDirectUrlMode(AuthenticateResponse.Capability capability) {
        return hasServerCapability(capability);
    }

    /**
     * @return True when the named workflow is on for the signed-in user and the session type allows
     * it.
     */
    public static boolean isWorkflowEnabled(String workflow, boolean sessionTypeEnabled) {
        return sessionTypeEnabled && hasFeature(workflow);
    }

    /**
     * @return The session the web-service requests are sent for: the signed-in user's.
     */
    public static IPEUser getSession() {
        return getCurrentUser();
    }

    /**
     * @return True when the account lists people besides the user, whose records the user sees as
     * a proxy.
     */
    public static boolean isProxy() {
        return FeatureAccess.getPersonManager().getPersonList().size() > 1;
    }

    /**
     * @return True when the active person is the account holder (index 0), or none is chosen.
     */
    public static boolean isViewingSelf() {
        return getCurrentPatientIndex() <= 0;
    }

    /**
     * @return True when the signed-in user can act on records from other organisations (H2G).
     */
    public static boolean hasH2GActions() {
        return hasSecurityPoint(AuthenticateResponse.ServiceCategory.H2G_ENABLED);
    }

    /**
     * @return True when the signed-in organisation has the feature of the same name turned on.
     */
    public static boolean isFeatureEnabled(AuthenticateResponse.Feature feature) {
        WebServer organization = getCurrentOrganization();
        if (organization == null) {
            return false;
        }
        for (SupportedFeature supportedFeature : SupportedFeature.values()) {
            if (supportedFeature.name().equals(feature.name())) {
                return organization.isFeatureAvailable(supportedFeature);
            }
        }
        return false;
    }

    /**
     * @return The signed-in user's context, or null when no one is signed in.
     */
    public static UserContext getCurrentUserContext() {
        return ContextProvider.get().getContext(getCurrentOrganization(), getCurrentUser());
    }

    /**
     * @return The context of the active patient, or null when no one is signed in or the active
     * person is not a patient.
     */
    public static PatientContext getCurrentPatientContext() {
        return ContextProvider.get().getContext(getCurrentOrganization(), getCurrentUser(), FeatureAccess.getCurrentPatient());
    }

    /**
     * @return The identifier of the signed-in user, or null when no one is signed in.
     */
    public static String getCurrentUserId() {
        IPEUser user = getCurrentUser();
        return user == null ? null : user.getIdentifier();
    }

    /**
     * @return The identifier of the active patient, or null when there is none.
     */
    public static String getCurrentPatientId() {
        IPEPatient patient = FeatureAccess.getCurrentPatient();
        return patient == null ? null : patient.getIdentifier();
    }

    /**
     * @return The position of the active person in the account's person list, -1 when the list
     * is empty.
     */
    public static int getCurrentPatientIndex() {
        return FeatureAccess.getPersonManager().getPersonList().indexOf(FeatureAccess.getCurrentPerson());
    }

    /**
     * @return The signed-in account, null when no one is signed in.
     */
    public static UserAccount getCurrentAccount() {
        IPEUser user = getCurrentUser();
        return user instanceof UserAccount ? (UserAccount) user : null;
    }

    public static int getPatientIndex() {
        return getCurrentPatientIndex();
    }

    /**
     * @return The session type of the web screens: the position of the active person in the
     * account's person list, whose record they show.
     */
    public static int getCurrentSessionType() {
        return getCurrentPatientIndex();
    }

    /**
     * @return The person index that a web screen uses when its launch names none: the active
     * person's.
     */
    public static int getDefaultPatientIndex() {
        return getCurrentPatientIndex();
    }

    /**
     * @return True when the session type (a person index) names a patient of the account, so a
     * web session can be opened for that patient's record.
     */
    public static boolean isSessionTypeEnabled(int sessionType) {
        return getPatient(sessionType) != null;
    }

    /**
     * @return The person at the index of the account's person list when that person is a
     * patient, otherwise null.
     */
    public static IPEPatient getPatient(int index) {
        List<IPEPerson> persons = FeatureAccess.getPersonManager().getPersonList();
        if (index < 0 || index >= persons.size()) {
            return null;
        }
        IPEPerson person = persons.get(index);
        return person instanceof IPEPatient ? (IPEPatient) person : null;
    }

    /**
     * @return True when the active patient may not see outpatient medications.
     */
    public static boolean shouldDisableOutpatientMeds() {
        IPEPatient patient = FeatureAccess.getCurrentPatient();
        return patient == null || !patient.hasSecurityPoint("MEDICATIONS");
    }

    /**
     * @return True when the signed-in organisation serves its pages in mobile form, which the
     * web medications list needs.
     */
    public static boolean isWebMedicationsAvailable() {
        WebServer organization = getCurrentOrganization();
        return organization != null && organization.isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB);
    }

    /**
     * @return True when the active patient has the medications list turned on.
     */
    public static boolean isWebMedicationsEnabled() {
        return !shouldDisableOutpatientMeds();
    }

    /**
     * @return The signed-in user's account id (the user's identifier), or null when no one is
     * signed in.
     */
    public static String getAccountId() {
        return getCurrentUserId();
    }

    /**
     * @return The record id (WPR) of the signed-in user's own record, as message viewers name it.
     */
    public static String getUserWpr() {
        return getAccountId();
    }

    /**
     * @return The position of the active person in the account's person list; the account
     * holder's own record is 0.
     */
    public static int getSelectedPatientIndex() {
        return getCurrentPatientIndex();
    }

    /**
     * @return True when the signed-in user holds every one of the named security points.
     */
    public static boolean hasSecurityPoints(Set<String> securityPoints) {
        IPEUser user = getCurrentUser();
        if (user == null) {
            return false;
        }
        for (String securityPoint : securityPoints) {
            if (!user.hasSecurityPoint(securityPoint)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return True when the person at the index of the account's person list holds every one of
     * the named security points.
     */
    public static boolean hasSecurityPointsForPatient(Set<String> securityPoints, int patientIndex) {
        IPEPatient patient = getPatient(patientIndex);
        if (patient == null) {
            return false;
        }
        for (String securityPoint : securityPoints) {
            if (!patient.hasSecurityPoint(securityPoint)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return The signed-in user's account, or null when no one is signed in.
     */
    public static UserAccount getCurrentUserInfo() {
        IPEUser user = getCurrentUser();
        return user instanceof UserAccount ? (UserAccount) user : null;
    }

    /**
     * Keeps the organisation's custom features for the rest of the session.
     */
    public static void setCustomFeatures(ArrayList<CustomFeature> customFeatures) {
        putValue(KEY_CUSTOM_FEATURES, customFeatures);
    }

    /**
     * @return The organisation's custom features kept for this session, or null when none were
     * kept.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<CustomFeature> getCustomFeatures() {
        return (ArrayList<CustomFeature>) sValues.get(KEY_CUSTOM_FEATURES);
    }

    /**
     * @return The terms and conditions status the organisation's terms came with, kept for this
     * session; DONOTSHOW when none was kept.
     */
    public static TermsConditionsStatus getTermsConditionsStatus() {
        Object status = sValues.get(KEY_TERMS_CONDITIONS_STATUS);
        return status instanceof TermsConditionsStatus ? (TermsConditionsStatus) status : TermsConditionsStatus.DONOTSHOW;
    }

    /**
     * @return The status the last login ended with, kept for this session; Unknown before one.
     */
    public static LoginStatus.LoginStatusCode getLastLoginStatus() {
        Object status = sValues.get(KEY_LAST_LOGIN_STATUS);
        return status instanceof LoginStatus.LoginStatusCode
                ? (LoginStatus.LoginStatusCode) status
                : LoginStatus.LoginStatusCode.Unknown;
    }

    /**
     * @return The people of the signed-in account the user has patient access to, in account
     * order.
     */
    public static List<PatientAccess> getPatientAccessList() {
        List<PatientAccess> list = new ArrayList<>();
        for (int i = 0; i < getAccessCount(); i++) {
            PatientAccess access = getAccess(i);
            if (access != null) {
                list.add(access);
            }
        }
        return list;
    }

    /**
     * @return The indexes of the account's people whose personalization was saved in this
     * session; the set is kept with the session's values and can be added to.
     */
    @SuppressWarnings("unchecked")
    public static Set<Integer> getChangedPersonIndexes() {
        Object indexes = sValues.get(KEY_CHANGED_PERSON_INDEXES);
        if (indexes == null) {
            indexes = new HashSet<Integer>();
            sValues.put(KEY_CHANGED_PERSON_INDEXES, indexes);
        }
        return (Set<Integer>) indexes;
    }

    /**
     * Drops every value kept for the session.
     */
    public static void clearValues() {
        sValues.clear();
    }

    /**
     * Keeps a value for the rest of the session, under its key.
     */
    public static void putValue(String key, Object value) {
        sValues.put(key, value);
    }

    /**
     * @return The number of people on the signed-in account, whose records (links) the user may
     * open.
     */
    public static int getAccessCount() {
        return FeatureAccess.getPersonManager().getPersonList().size();
    }

    /**
     * @return The patient at the index of the account's person list, or null when that person is
     * no patient the user has access to.
     */
    public static PatientAccess getAccess(int index) {
        IPEPatient patient = getPatient(index);
        return patient instanceof PatientAccess ? (PatientAccess) patient : null;
    }

    /**
     * @return The context of the signed-in user, for requests about the session.
     */
    public static UserContext getSessionContext() {
        return getCurrentUserContext();
    }

    /**
     * @return The signed-in organisation's web server, or null when no one is signed in.
     */
    public static WebServer getWebServer() {
        return getCurrentOrganization();
    }

    /**
     * @return Whether account settings say so when the account has no devices: only for a
     * signed-in user.
     */
    public static boolean showsEmptyDeviceMessage() {
        return getCurrentUser() != null;
    }

    /**
     * @return Whether arrival at appointments is detected by the departments' Bluetooth beacons.
     */
    public static boolean isBluetoothArrivalEnabled() {
        IPEUser user = getCurrentUser();
        return user != null && user.hasSecurityPoint("BLUETOOTH_ARRIVAL");
    }

    /**
     * @return True when the session's flag (a security point of the signed-in user) is on.
     */
    public static boolean isFlagEnabled(String flag) {
        return hasFeature(flag);
    }

    /**
     * @return True when the organisation offers the signed-in user the service.
     */
    public static boolean isServiceEnabled(AuthenticateResponse.ServiceCategory service) {
        return hasSecurityPoint(service);
    }

    /**
     * @return The token of the signed-in user's session, or null when no one is signed in.
     */
    public static String getSessionKey() {
        IPEUser user = getCurrentUser();
        return user == null ? null : user.getToken(com.brivitra.patientengagement.core.webservice.annotation.TokenType.MyChart);
    }

    /**
     * @return The active patient's medications as last read, or null before the list was read.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<epic.mychart.android.library.medications.Medication> getMedicationList() {
        return (ArrayList<epic.mychart.android.library.medications.Medication>) sValues.get(KEY_MEDICATIONS);
    }

    /**
     * Keeps the active patient's medications for the screens opened from the list.
     */
    public static void setMedicationList(ArrayList<epic.mychart.android.library.medications.Medication> medications) {
        sValues.put(KEY_MEDICATIONS, medications);
    }

    /**
     * @return The name the organisation gives the app, or null.
     */
    public static String getOrganizationName() {
        WebServer organization = getCurrentOrganization();
        return organization == null ? null : organization.getOrganizationName();
    }

    public static String getPreferredAppName() {
        WebServer organization = getCurrentOrganization();
        return organization == null ? null : organization.getMyChartBrandName();
    }

    /**
     * @return The active patient, or null when no one is signed in.
     */
    public static PatientAccess getPatient() {
        return getCurrentPatient();
    }

    /**
     * @return The signed-in user's context, or null when no one is signed in.
     */
    public static UserContext getUser() {
        return getCurrentUserContext();
    }

    /**
     * @return True when the person at the index of the account's person list holds at least one of
     * the named features' security points.
     */
    public static boolean hasAnyFeature(Set<String> features, int patientIndex) {
        IPEPatient patient = getPatient(patientIndex);
        if (patient == null) {
            return false;
        }
        for (String feature : features) {
            if (patient.hasSecurityPoint(feature)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return True when the signed-in user holds the security point of the feature.
     */
    public static boolean hasFeature(Enum<?> feature) {
        return hasFeature(feature.name());
    }

    /**
     * @return True when the user holds the named security point.
     */
    public static boolean hasSecurityPoint(String securityPoint, IPEUser user) {
        return user != null && user.hasSecurityPoint(securityPoint);
    }

    /**
     * @return The URL of the signed-in user's web page in the mode, with the parameters that have a
     * value, after giving the web view the user's session cookie; null when no one is signed in.
     */
    public static String getSessionPageUrl(String mode, Map<String, String> params) {
        IPEUser user = getCurrentUser();
        String root = user == null ? null : user.getWebServiceUrl(UrlType.Interconnect);
        if (root == null) {
            return null;
        }
        // The page's session is the signed-in user's, carried by the session cookie.
        String token = user.getToken(TokenType.MyChart);
        if (token != null) {
            CookieManager.getInstance().setCookie(root, "ORGSESSION=" + token + "; Path=/");
        }
        Uri.Builder url = Uri.parse(root + "inside.asp").buildUpon().appendQueryParameter("mode", mode);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    url.appendQueryParameter(param.getKey(), param.getValue());
                }
            }
        }
        return url.build().toString();
    }
}
