package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.SupportedFeature;

import epic.mychart.android.library.general.BrandingTheme;
import epic.mychart.android.library.general.DeepLinkRouter;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.HashMap;
import java.util.Locale;

/**
 * The organisations linked to the patient's record (community): whether their data can be
 * loaded, and the screen that refreshes the links.
 */
public final class OrgIconLoader {

    private OrgIconLoader() {
    }

    /**
     * @return Whether the signed-in organisation loads linked organisations' data in the
     * background and reports its progress.
     */
    public static boolean canAsyncLoadExternalData() {
        WebServer organization = SessionUtil.getCurrentOrganization();
        return organization != null && organization.isFeatureAvailable(SupportedFeature.HAPPY_TOGETHER);
    }

    /**
     * @return Whether the signed-in user can see data of organisations linked to the record.
     */
    public static boolean isCommunityAvailable() {
        return SessionUtil.hasH2GActions();
    }

    /**
     * @return Whether linked organisations' data may still be coming in, so a screen showing it
     * should ask for their loading status.
     */
    public static boolean isRefreshNeeded() {
        return isCommunityAvailable() && canAsyncLoadExternalData();
    }

    public static Intent getCommunityUpdateIntent(Context context, IH2GManageMyAccountComponentAPI.CommunityUpdateContext updateContext) {
        return makeCommunityRefreshIntent(context, updateContext);
    }

    /**
     * @return An Intent for the page that manages and refreshes the linked organisations.
     */
    public static Intent makeCommunityRefreshIntent(Context context, IH2GManageMyAccountComponentAPI.CommunityUpdateContext updateContext) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("context", updateContext.name().toLowerCase(Locale.ROOT));
        String link = DeepLinkRouter.constructEpicHttpDeepLinkUrl(DeepLinkFeatureIdentifier.COMMUNITY_MANAGE_LINKED.getFeatureString(), parameters);
        return DeepLinkRouter.makeIntentForActivity(link, null, context);
    }

    /**
     * Shows the icon of a linked organisation, an image named by its id under the branded image
     * directory; the view is hidden when the organisation has none.
     */
    public static void loadIcon(Context context, OrganizationInfo organizationInfo, final ImageView iconView) {
        String baseUrl = BrandingTheme.getImageBaseUrl();
        if (organizationInfo == null || !organizationInfo.hasIcon() || baseUrl == null) {
            iconView.setVisibility(View.GONE);
            return;
        }
        final String url = baseUrl + "organizations/" + organizationInfo.getOrganizationId() + ".png";
        ImageLoader.loadImage(context, new ImageLoader.ImageSource() {
            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public byte[] getPayload() {
                return null;
            }
        }, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable image, IImageDataSource source) {
                iconView.setImageDrawable(image);
                iconView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onImageLoadFailed(IImageDataSource source) {
                iconView.setVisibility(View.GONE);
            }
        });
    }
}
