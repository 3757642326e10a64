/*
 * Sets up the WPAPI library when the process starts, tracks which activity is in the foreground,
 * and forwards logout events to ConnectMyChartPlugin. onCreate first registers itself for activity
 * lifecycle callbacks. Then, inside one try block, it initialises the library, clears the
 * idle-timeout activity class, stores the application context, and installs a logout listener that
 * reports through notifyEvent. Other classes read the shared static state through
 * getCurrentActivity and getAppContext. Static helpers also hide or restore the status and
 * navigation bars of a given activity.
 */
package org.gallelix.nyppatient.nypmychart;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.evmetia.medinav3.Medinav;
import com.getcapacitor.JSObject;

import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLogoutListener;

public class NYPApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set on every start or resume and cleared only when that same activity stops, so it is null
     * when no tracked activity is started.
     */
    private static Activity currentActivity = null;
    /**
     * Assigned only after library initialisation succeeds; it stays null if an earlier step in the
     * try throws.
     */
    private static Context context;
    /** The wayfinding part's meeting-point links go to the system's share sheet. */
    public static final Medinav.AppDeepLinkHandler SHARE_LINKS = (activity, label, link) -> activity.startActivity(
            Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, label)
                    .putExtra(Intent.EXTRA_TEXT, link), label));


    @Override
    public void onCreate() {
        super.onCreate();

        // This is registered before the try, so activity tracking runs even if library setup
        // fails.
        registerActivityLifecycleCallbacks(this);
        Medinav.init(this);
        Medinav.setAppDeepLinkHandler(SHARE_LINKS);

        try {
            //This will initialize the library.
            WPAPIApplication.initializeApplication(this);
            // The idle-timeout class is changed only when the library reports an application
            // object.
            if (WPAPIApplication.getApplication() != null) {
                WPAPIApplication.getApplication().setIdleTimeoutActivityClass(null);
            }
            context = getApplicationContext();

            WPAPIAuthentication.setOnLogoutListener(new IWPOnLogoutListener() {
                @Override
                public void onLogoutStarted(Activity currentActivity) {
                    // Passing null is fine here because notifyEvent replaces it with an empty
                    // JSObject.
                    notifyEvent("logOutStarted", null);
                }



                @Override
                public void onLogoutFinished(Activity currentActivity) {
                    notifyEvent("logoutSuccess", new JSObject());
                    // After success is reported, the activity that the listener receives is
                    // finished.
                    currentActivity.finish();
                }

                @Override
                public boolean shouldUseCustomUI() {

                    return false;
                }

                @Override
                public void canDismissUI() {

                }
            });
        } catch (Exception e) {
            // A failure here is only printed, and the remaining setup steps in the try are
            // skipped.
            e.printStackTrace();
        }
    }

    //----------------------------------------------------------------------------------------------
    //region Activity Life Cycle Callbacks

    private void notifyEvent(String event, JSObject value) {
        // If no plugin instance exists, the event is dropped without notice; a null value becomes
        // an empty JSObject, so triggerEvent never receives null.
        ConnectMyChartPlugin plugin = ConnectMyChartPlugin.getInstance();
        if (plugin != null) {
            if (value == null) {
                value = new JSObject();
            }
            plugin.triggerEvent(event,value);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        try {
            // Applied to every activity as it is created; any failure is rethrown unchecked.
            WPAPIApplication.setScreenshotEnabled(activity, true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The identity check covers overlapping transitions. Example: going from A to B, B's start
        // sets current to B, then A's stop leaves B in place.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static Context getAppContext() {
        return context;
    }


    //endregion


    //region UI Status Bar Controls

    final public static void hideSystemUI(Activity a) {
        // Lays the content out edge to edge and hides both bars; with
        // BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, a swipe shows them temporarily.
        if (a == null) return;  // Проверка null для предотвращения крашей

        final Window window = a.getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.hide(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    final public static void restoreSystemUI(Activity a) {
        if (a == null) return;  // Проверка null для предотвращения крашей

        final Window window = a.getWindow();
        // Reverses hideSystemUI by fitting system windows again and showing both bars; the swipe
        // behaviour set there is left as it was.
        WindowCompat.setDecorFitsSystemWindows(window, true);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.show(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars());
    }

    public void onActivityDestroyed(Activity activity) {
        
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    //endregion

}
