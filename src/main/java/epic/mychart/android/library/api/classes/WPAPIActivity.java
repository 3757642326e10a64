package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;

/**
 * Opens MyChart screens for the hosting application.
 */
public final class WPAPIActivity {

    private WPAPIActivity() {
    }

    /**
     * Makes an Intent for the screen a deep link names, e.g. one from
     * WPAPIActivityIdentifier.deepLinkUrl(), for the current person.
     *
     * @return The Intent, or null when the link is empty or no component opens screens.
     */
    public static Intent makeIntentForActivity(String deepLinkUrl, Context context) {
        if (deepLinkUrl == null || deepLinkUrl.isEmpty()) {
            return null;
        }
        IDeepLinkComponentAPI deepLinkApi = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkApi == null) {
            return null;
        }
        Intent intent = deepLinkApi.makeIntentForActivity(deepLinkUrl, null, context);
        if (intent != null && !(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * @return The screen part of a deep link: host and path, e.g. billing/summary for
     * epichttp://billing/summary?x=1.
     */
    static String getActivityName(Uri uri) {
        String host = uri.getHost() != null ? uri.getHost() : "";
        String path = uri.getPath();
        if (path != null && path.length() > 1) {
            return host + path;
        }
        return host;
    }
}
