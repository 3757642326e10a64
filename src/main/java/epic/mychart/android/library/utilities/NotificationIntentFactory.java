package epic.mychart.android.library.utilities;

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
}
