package epic.mychart.android.library.personalize;

import com.brivitra.patientengagement.core.session.SupportedFeature;

import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * Whether the signed-in user may personalize the people on the account.
 */
public final class PersonalizeUtil {

    private PersonalizeUtil() {
    }

    public static boolean isPersonalizeEnabled() {
        WebServer organization = SessionUtil.getCurrentOrganization();
        return organization != null && organization.isFeatureAvailable(SupportedFeature.MYC3_PERSONALIZATION);
    }
}
