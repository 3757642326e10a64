package epic.mychart.android.library.customobjects;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import java.util.Locale;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.PreferenceKeys;
import epic.mychart.android.library.utilities.PreferenceUtil;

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
    /**
     * The preference key of the user's Health Connect switch.
     */
    public static final String sPrefKeyHealthConnect = "epic.mychart.android.library.healthlinks#HEALTH_CONNECT_ENABLED";

    /**
     * PreferenceUtil key of the user's choice to allow screenshots of the library's screens.
     */
    private static final String KEY_SCREENSHOTS = "MyChartManager#ScreenshotsEnabled";

    private static final MyChartManager sInstance = new MyChartManager();

    private MyChartManager() {
    }

    public static MyChartManager getMyChartManager() {
        return sInstance;
    }

    public boolean isScreenshotEnabledInternal() {
        return PreferenceUtil.getBoolean(KEY_SCREENSHOTS, false);
    }

    /**
     * Remembers whether screenshots are allowed and applies it to the activity's window at once.
     */
    public void setScreenshotEnabledInternal(Context context, boolean enabled) {
        PreferenceUtil.putBoolean(KEY_SCREENSHOTS, enabled);
        if (context instanceof Activity) {
            if (enabled) {
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    /**
     * Shows the library's text in the locale instead of the device's or the server's; null clears it.
     */
    public void setLanguageLocaleOverrideInternal(Context context, Locale locale) {
        LocaleUtil.setLanguageLocaleOverride(locale);
        LocaleUtil.applyLocale(context.getResources());
    }

    /**
     * Formats dates and numbers in the locale instead of the language locale; null clears it.
     */
    public void setFormatterLocaleOverrideInternal(Context context, Locale locale) {
        LocaleUtil.setFormatterLocaleOverride(locale);
    }

    public static boolean isBrandedApp() {
        return applicationContext != null && applicationContext.getString(R.string.Branding_URL).trim().length() > 0;
    }

    public static boolean isSelfSubmittedApp() {
        return isBrandedApp() && applicationContext.getResources().getBoolean(R.bool.Branding_SelfSubmitted);
    }

    /**
     * @return True for a branded app that the organisation did not submit itself: it keeps its
     * branded server first in the organisation list.
     */
    public static boolean isEpicSubmittedApp() {
        return isBrandedApp() && !isSelfSubmittedApp();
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

    /**
     * @return Whether the app's process is in the foreground (one of its screens is visible).
     */
    public static boolean isAppInForeground() {
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
