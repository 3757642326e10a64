package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that hand a link to another app (mail, phone, SMS, browser or a viewer).
 */
public final class NotificationIntentFactory {

    private NotificationIntentFactory() {
    }

    /**
     * A view intent for the URI, typed with mimeType when one is given.
     */
    public static Intent createIntent(Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (mimeType != null) {
            intent.setDataAndType(uri, mimeType);
        } else {
            intent.setData(uri);
        }
        return intent;
    }

    public static Intent createViewIntent(Uri uri, String mimeType) {
        return createIntent(uri, mimeType);
    }

    public static Intent makeIntent(Uri uri, String mimeType) {
        return createIntent(uri, mimeType);
    }

    /**
     * An intent that opens the app for the organisation, carrying the deep link to follow when one
     * is given.
     */
    public static Intent createIntent(Context context, String organizationId, String deepLink) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent();
            intent.setPackage(context.getPackageName());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("org", organizationId);
        if (!StringUtil.isNullOrEmpty(deepLink)) {
            intent.setData(Uri.parse(deepLink));
        }
        return intent;
    }
}
