package epic.mychart.android.library.customobjects;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.PreferenceKeys;

/**
 * How this build of the library is shipped: a branded app carries its organisation's branding
 * resources (Branding_URL); a self-submitted one is also published by that organisation itself.
 */
public final class MyChartManager {

    /**
     * CookieStore key of a custom server URL the user entered.
     */
    public static final String sPrefKeyCustomServer = "wp_custom_server";

    public static Context applicationContext;

    private MyChartManager() {
    }

    public static boolean isBrandedApp() {
        return applicationContext != null && applicationContext.getString(R.string.Branding_URL).trim().length() > 0;
    }

    public static boolean isSelfSubmittedApp() {
        return isBrandedApp() && applicationContext.getResources().getBoolean(R.bool.Branding_SelfSubmitted);
    }

    /**
     * @return The identifier of this application as the organisation's server knows it: its
     * package name.
     */
    public static String getApplicationKey() {
        return applicationContext.getPackageName();
    }

    /**
     * @return The intent of the app's launch activity, which starts the app flow over.
     */
    public static Intent getLaunchIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * @return Whether this app ships the video-visit screen, which the vendor's video library runs
     * in: only then can a video visit be started from the app.
     */
    public static boolean isVideoSupported() {
        return applicationContext != null && new Intent().setClassName(applicationContext,
                "epic.mychart.android.library.telemedicine.vidyo.VidyoVisitActivity")
                .resolveActivity(applicationContext.getPackageManager()) != null;
    }

    /**
     * @return Whether the library's own logout button is offered: only while someone is signed in.
     */
    public static boolean shouldEnableLogoutButton() {
        return PreferenceKeys.isLoggedIn();
    }
}
