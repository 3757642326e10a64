package epic.mychart.android.library.webapp;

import com.brivitra.patientengagement.core.session.SupportedFeature;

import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * Banners whose actions open the organisation's mobile web pages.
 */
public interface BannerActionListener {

    /**
     * @return True when the signed-in organisation serves its mobile web pages to the app.
     */
    static boolean isWebAppAvailable() {
        WebServer organization = SessionUtil.getCurrentOrganization();
        return organization != null && organization.isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB);
    }
}
