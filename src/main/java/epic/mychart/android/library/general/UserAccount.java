package epic.mychart.android.library.general;

import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SettingsReader;

import java.util.Collection;
import java.util.Locale;

/**
 * The signed-in user: a person on the account who also holds the session with the organisation's
 * server. Requests go to the organisation's URL; the session itself travels in the server's cookie,
 * so no separate token is kept.
 */
public class UserAccount extends PatientAccess implements IPEUser {

    private final WebServer mServer;
    private String mSessionAffinityCookie;

    public UserAccount(WebServer server, String id, String name, String nickname, Collection<String> securityPoints) {
        super(id, name, nickname, 0, securityPoints, null, false, null);
        mServer = server;
    }

    /**
     * @return True when the user is also one of the patients on the account, not only a proxy.
     */
    public boolean isPatientUser() {
        for (PatientAccount patient : getAccounts()) {
            if (patient.getIdentifier() != null && patient.getIdentifier().equals(getIdentifier())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return True when the user is only a proxy on the account, not one of its patients.
     */
    @Override
    public boolean isRestrictedToProxySubjectAccess() {
        return !isPatientUser();
    }

    /**
     * @return The organisation the account signed in to.
     */
    public String getHomeOrganizationId() {
        return mServer.getOrganizationId();
    }

    @Override
    public String getWebServiceUrl(UrlType urlType) {
        return mServer.getUrl() + "/";
    }

    @Override
    public String getToken(TokenType tokenType) {
        return null;
    }

    @Override
    public String getLocaleString() {
        return Locale.getDefault().toLanguageTag();
    }

    @Override
    public String getCommandLocaleString() {
        return Locale.getDefault().toLanguageTag();
    }

    @Override
    public String getDeviceID() {
        return SettingsReader.getDeviceId();
    }

    @Override
    public String getSessionAffinityCookie() {
        return mSessionAffinityCookie;
    }

    @Override
    public void setSessionAffinityCookie(String cookie) {
        mSessionAffinityCookie = cookie;
    }

    @Override
    public void setIsLoginWithCentral(boolean isLoginWithCentral) {
        // Only the organisation's own login is hosted here; MyChart Central keeps no state on the user.
    }
}
