package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;

/**
 * Opens the MyChart homepage for the hosting application.
 */
public final class WPAPIHomepage {

    private WPAPIHomepage() {
    }

    /**
     * @return Whether the homepage may be shown: only to a fully signed-in user, and only when the
     * homepage component is part of the application.
     */
    public static WPAPIAccessResult accessResultForHomepage() {
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }
        IHomePageComponentAPI homePageApi = getHomePageApi();
        if (homePageApi == null) {
            return WPAPIAccessResult.MISSING_CLIENT_COMPONENT;
        }
        return WPAPIAccessResult.fromComponentAccessResult(homePageApi.getHomepageAccessResult());
    }

    /**
     * Makes an Intent for the homepage that then opens the deep link, or the link kept by
     * WPAPIDeepLinkManager before login. Without a homepage component the Intent starts the
     * application's launch screen. Unless the user is fully signed in there is none (null), and the
     * kept link stays for the login.
     */
    public static Intent makeHomepageIntent(Context context, IWPDeepLink deepLink) {
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
            return null;
        }
        IWPDeepLink pendingDeepLink = WPAPIDeepLinkManager.getAndClearPendingDeepLink();
        if (deepLink == null) {
            deepLink = pendingDeepLink;
        }
        String url = deepLink != null ? deepLink.getUrl() : null;
        IHomePageComponentAPI homePageApi = getHomePageApi();
        if (homePageApi != null) {
            return homePageApi.makeHomepageIntent(context, url);
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    private static IHomePageComponentAPI getHomePageApi() {
        return ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
    }
}
