package epic.mychart.android.library.webapp;

import com.brivitra.patientengagement.core.session.SupportedFeature;

import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * What the signed-in organisation's site offers the app's web screens.
 */
public final class WebAppFeatures {

    private WebAppFeatures() {
    }

    /**
     * @return True when web screens may ask the organisation's server for the page of a target
     * (GetMyChartUrl) instead of opening it through a login token.
     */
    public static boolean isMyChartUrlRequestSupported() {
        WebServer organization = SessionUtil.getCurrentOrganization();
        return organization != null && organization.isFeatureAvailable(SupportedFeature.MO_DIRECT_URL);
    }
}
