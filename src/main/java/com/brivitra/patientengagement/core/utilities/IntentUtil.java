package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that leave the application: to a browser or to another application.
 */
public final class IntentUtil {

    private IntentUtil() {
    }

    /**
     * @return An Intent that opens the URL in whatever handles it (usually a browser).
     */
    public static Intent getBrowserIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * @return An Intent that opens the web page in a browser, never in an application that claims
     * the link.
     */
    public static Intent getExternalBrowserIntent(Uri uri) {
        Intent browser = new Intent(Intent.ACTION_VIEW, uri);
        browser.addCategory(Intent.CATEGORY_BROWSABLE);
        browser.setSelector(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")).addCategory(Intent.CATEGORY_BROWSABLE));
        browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return browser;
    }

    /**
     * @return An Intent that starts the installed application, or null when it is not installed.
     */
    public static Intent getExternalAppIntent(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }
}
