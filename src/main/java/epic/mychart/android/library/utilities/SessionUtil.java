package epic.mychart.android.library.utilities;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.FeatureAccess;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * The signed-in session as the library reads it: its organisation, its user and the user's
 * security points. All answers come from the ContextProvider.
 */
public final class SessionUtil {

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
}
