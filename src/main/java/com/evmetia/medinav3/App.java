/*
 * Holds the process-wide shared services behind static accessors. A constructor first stores
 * itself in a static field. It then builds a ClassFactory and uses it to create the app helper,
 * the UI config and the database helper, creating a Config directly and calling the helper's
 * onApplicationInit in between. Finally it registers lifecycle callbacks that only log each
 * activity transition. When the core config allows, it also installs a default uncaught-exception
 * handler that logs the error and passes an Intent for a launcher activity to
 * SysHelper.triggerRebirth.
 */
package com.evmetia.medinav3;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evmetia.medinav3.ui.config.UiConfig;
import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.data.utils.DbHelper;

public class App {

    // VARS
    public static final String TAG = App.class.getSimpleName();
    /**
     * Set by each constructor before anything else; every static accessor dereferences it, so they
     * throw NullPointerException until an App has been constructed.
     */
    private static App thisInstance;
    private Application appInstance;
    private BaseClassFactory classFactoryInstance;
    private BaseAppHelper helperInstance;
    private UiConfig uiConfigInstance;
    private Config configInstance;
    private DbHelper dbHelperInstance;

    /**
     * Debug-only callbacks: each builds a multi-line message with the activity's toString and
     * isFinishing flag and logs it at debug level under the fixed tag MEDINAV_SDK rather than TAG;
     * they keep no state.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            String logMsg = "*** onActivityCreated (" + activity.toString() + ")" + "\n";
            logMsg += " . isFinishing: " + activity.isFinishing() + "\n";
            // Only creation and save-instance-state receive a Bundle; a null one is printed as
            // NULL, as on a fresh launch with no saved state.
            logMsg += " . savedInstanceState: " + ((savedInstanceState == null) ? "NULL" : savedInstanceState.toString()) + "\n";
            Log.d("MEDINAV_SDK", logMsg);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            String logMsg = "*** onActivityStarted (" + activity.toString() + ")" + "\n";
            logMsg += " . isFinishing: " + activity.isFinishing() + "\n";
            Log.d("MEDINAV_SDK", logMsg);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            String logMsg = "*** onActivityResumed (" + activity.toString() + ")" + "\n";
            logMsg += " . isFinishing: " + activity.isFinishing() + "\n";
            Log.d("MEDINAV_SDK", logMsg);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            String logMsg = "*** onActivityPaused (" + activity.toString() + ")" + "\n";
            logMsg += " . isFinishing: " + activity.isFinishing() + "\n";
            Log.d("MEDINAV_SDK", logMsg);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            String logMsg = "*** onActivityStopped (" + activity.toString() + ")" + "\n";
            logMsg += " . isFinishing: " + activity.isFinishing() + "\n";
            Log.d("MEDINAV_SDK", logMsg);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            String logMsg = "*** onActivitySaveInstanceState (" + activity.toString() + ")" + "\n";
            logMsg += " . isFinishing: " + activity.isFinishing() + "\n";
            logMsg += " . outState: " + ((outState == null) ? "NULL" : outState.toString()) + "\n";
            Log.d("MEDINAV_SDK", logMsg);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            String logMsg = "*** onActivityDestroyed (" + activity.toString() + ")" + "\n";
            logMsg += " . isFinishing: " + activity.isFinishing() + "\n";
            Log.d("MEDINAV_SDK", logMsg);
        }
    };

    // STATIC ACCESSORS

    public static BaseClassFactory factory() {
        // Returns the factory of the most recently constructed App; a second App replaces the
        // first for all of these accessors.
        return thisInstance.classFactoryInstance;
    }

    public static Config config() {
        return thisInstance.configInstance;
    }

    public static BaseAppHelper helper() {
        return thisInstance.helperInstance;
    }

    public static DbHelper db() {
        return thisInstance.dbHelperInstance;
    }

    public static UiConfig ui() {
        return thisInstance.uiConfigInstance;
    }

    public static Context get() {
        // Returns the Application given to the constructor, typed as Context; the crash handler
        // uses its application context to build the launcher Intent.
        return thisInstance.appInstance;
    }

    // CONSTRUCTOR / HELPERS

    public App(Application appInstance) {
        // Must come first: initializeInstances reaches the factory and helper through
        // App.factory() and App.helper(), which read thisInstance.
        thisInstance = this;
        this.appInstance = appInstance;
        initializeInstances(null);
    }

    public App(Application appInstance, BaseAppHelper appHelper) {
        thisInstance = this;
        this.appInstance = appInstance;
        // Same as the one-argument constructor except that a non-null helper is used instead of
        // asking the factory for one; passing null behaves identically.
        initializeInstances(appHelper);
    }

    private void initializeInstances(BaseAppHelper appHelper) {
        // Created before anything else because every later instance except Config is built through
        // it.
        classFactoryInstance = new ClassFactory();

        if (appHelper != null) {
            helperInstance = appHelper;
        } else {
            helperInstance = App.factory().buildAppHelper();
        }

        uiConfigInstance = App.factory().buildUiConfig();
        configInstance = new Config();
        // Runs after the UI config and Config exist but before the database helper is built, so
        // App.db() still returns null inside this call.
        App.helper().onApplicationInit();
        // The database file name is fixed here; the factory decides which DbHelper type opens it.
        dbHelperInstance = factory().buildDbHelper(appInstance,"medinav3-query.db");
        initDebug();
    }

    // OTHER HELPERS

    public static boolean isInitialized() {
        // Turns true as soon as a constructor starts, before initialization has finished, and
        // stays true for the rest of the process.
        return (thisInstance != null);
    }

    private void initDebug() {

        // Registered on each App construction, so building a second App adds another set of
        // logging callbacks.
        appInstance.registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // Read from CoreKit's config, not from App.config(); true is passed as the default for the
        // key.
        boolean catchUnhandledExceptions = CoreKit.config().getBoolean("CONFIG_CATCH_UNHANDLED_EXCEPTIONS", true);

        if(catchUnhandledExceptions) {
            // Replaces the default handler for all threads without keeping the previous one, so
            // after logging and the relaunch attempt nothing else receives the exception.
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    Log.e(TAG, "============================== uncaughtException ============================== ", e);
                    Class launcherActivityClass = SysHelper.getLauncherActivityClass(App.get().getApplicationContext());
                    // The launcher found by SysHelper for the application context is preferred;
                    // the factory's registered launcher class is used only when none is found.
                    if(launcherActivityClass != null) {
                        SysHelper.triggerRebirth(App.get().getApplicationContext(), new Intent(App.get().getApplicationContext(), launcherActivityClass));
                    } else {
                        restartUsingSdkLauncher();
                    }
                }

                private void restartUsingSdkLauncher() {
                    Log.e(TAG, "============================== restartUsingSdkLauncher ============================== ");
                    // Looks up the class registered under the LauncherActivity3 name, which a
                    // subclass may have remapped with put(name, class).
                    Class launcherActivityClass = App.factory().get(BaseClassFactory.CLASS_LAUNCHER_ACTIVITY);
                    SysHelper.triggerRebirth(App.get().getApplicationContext(), new Intent(App.get().getApplicationContext(), launcherActivityClass));
                }
            });
        }

    }

}
