/*
 * Collects static Android helpers: package version lookups, checks of network, location, WiFi and
 * Bluetooth state, permission checks, URL scheme switching, keyboard hiding, a dp conversion,
 * call-stack logging and an app restart. canAppStartSafely combines the location, WiFi, Bluetooth,
 * emulator and permission checks into one start-up gate and logs each factor when it fails. The
 * class keeps no state of its own; each method reads system services, settings or Build fields at
 * the moment it is called.
 */
package com.evmetia.sdk.core.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class SysHelper {

    private static final String TAG = SysHelper.class.getSimpleName();

    private SysHelper() {
    }


    /**
     * Returns app versionName
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields null here, unlike getAppVersionCode, which falls back to
            // 0.
            return null;
        }
    }

    /**
     * Returns app versionCode
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Reached only when the package lookup throws.
        return 0;
    }

    /**
     * Returns if the smartphone has any network connections with CONNECTED state
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isNetwork = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Scans the networks the system lists and stops at the first one in CONNECTED state;
            // no manager or an empty list gives false.
            Network[] networks = connectivityManager.getAllNetworks();
            if (networks != null && networks.length > 0) {
                for (int i = 0; i < networks.length; i++) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networks[i]);
                    // A network that vanished after listing yields null and is skipped.
                    if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        isNetwork = true;
                        break;
                    }
                }
            }
        }
        return isNetwork;
    }

    /**
     * Returns if device has any location modus activated
     */
    public static boolean isLocationEnabled(Context context) {
        // Starts at LOCATION_MODE_OFF so a missing setting counts as location disabled.
        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "isLocationEnabled: Couldn't retrieve Location mode from Settings", e);
        }
        // Any mode other than off, whatever its accuracy, counts as enabled.
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * Returns if the smartphone has WiFi activated
     */
    public static boolean isWiFiEnabled(Context context) {
        // The service is fetched through the application context; if it is absent or not a
        // WifiManager, the answer is false.
        Object service = context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (service != null && service instanceof WifiManager) {
            return ((WifiManager) service).isWifiEnabled();
        } else {
            return false;
        }
    }

    /**
     * Returns if the smartphone has Bluetooth activated
     */
    public static boolean isBluetoothEnabled() {
        boolean enabled = false;
        // A device without a Bluetooth adapter gets null here and is reported as disabled.
        BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
        if (bta != null) {
            enabled = bta.isEnabled();
        }
        return enabled;
    }

    /**
     * Returns if the app is running on a virtual device (not used for real device)
     */
    public static boolean isEmulator() {
        // Matches Build fields against known emulator markers, and any single match is enough; a
        // real device whose fields carry one of these strings is reported as an emulator too.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion") || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * Switches the url scheme to https (if secure) or to http (if not secure)
     */
    public static String getUrl(String url, boolean isSelectedServerSecure) {
        // Null or empty input is returned unchanged; otherwise the URL is trimmed before the
        // scheme is checked.
        if (!TextUtils.isEmpty(url)) {
            url = url.trim();
            if (isSelectedServerSecure) {
                if (url.startsWith("http://")) {
                    url = url.replaceFirst("http", "https");
                }
            } else {
                if (url.startsWith("https://")) {
                    url = url.replaceFirst("https", "http");
                }
            }
        }
        return url;
    }

    /**
     * Hides the softkeyboard
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null) {
            // Without a focused view there is no window token to hide the keyboard from, so
            // nothing happens.
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Sets WiFi modus active
     */
    public static void enableWiFi(Context context) {
        Object service = context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (service != null && service instanceof WifiManager) {
            ((WifiManager) service).setWifiEnabled(true);
        }
    }

    /**
     * Sets WiFi modus disabled
     */
    public static void disableWiFi(Context context) {
        Object service = context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (service != null && service instanceof WifiManager) {
            ((WifiManager) service).setWifiEnabled(false);
        }
    }

    /**
     * Converts dp to pixels using the horizontal dpi of the display
     */
    public static int dpToPx(Context context, int dp) {
        // Uses the physical horizontal dpi rather than the logical density: with xdpi 320 and the
        // default of 160, 10 dp gives round(10 * 2.0) = 20 px.
        return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Returns if the app is running on the background
     */
    public static boolean isAppInBackground(Context context) {
        // Assumes background until a process of foreground importance lists this app's package.
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // A foreground process may list several packages, so each name is compared with
                // this app's package.
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }

        return isInBackground;
    }


    /**
     * Logs the executed methods and the traces via logcat
     * Excellent for debugging and proofing :)
     */
    public static void logMethod() {
        // A depth of 4 logs the frames at indexes 1 and 2; see the cap on len below.
        logMethod(4);
    }

    /**
     * Logs the executed methods and the traces via logcat
     * Excellent for debugging and proofing :)
     */
    public static void logMethod(int maxDepth) {
        try {
            // The Throwable is thrown only to capture the current call stack and never leaves this
            // method.
            throw new Throwable();
        } catch (Throwable e) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();

            // A stack of two frames or fewer logs nothing.
            if (stackTraceElements != null && stackTraceElements.length > 2) {
                int len = stackTraceElements.length;
                // len is capped at maxDepth - 1, so frames 1 through maxDepth - 2 are logged: with
                // maxDepth 4 and a 10-frame stack, len is 3 and frames 1 and 2 are printed.
                if (len > (maxDepth - 1)) len = (maxDepth - 1);

                // Index 0 is this method itself, so the listing starts at index 1, the frame that
                // called it.
                StackTraceElement element = stackTraceElements[1];
                StringBuilder sb = new StringBuilder(element.getClassName() + "." + element.getMethodName() + ":" + element.getLineNumber());

                for (int i = 2; i < len; i++) {
                    element = stackTraceElements[i];
                    sb.append("\n . ");
                    sb.append(element.getClassName());
                    sb.append(".");
                    sb.append(element.getMethodName());
                    sb.append(":");
                    sb.append(element.getLineNumber());
                }
                sb.append("\n--------------------------------------------------------------------------");

                Log.d("logMethod", sb.toString());
            }
        }
    }

    /**
     * Checks if app runs with given permission (e.g. ACCESS_FINE_LOCATION or INTERNET)
     */
    public static boolean hasPermission(Context context, String permission) {
        // The result is true only when the check returns PERMISSION_GRANTED for the given
        // permission name.
        int res = ContextCompat.checkSelfPermission(context, permission);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * checks if all controllable factors for running this app are ok (as permits and location)
     */
    public static boolean canAppStartSafely(Context context, boolean requireWiFi) {
        boolean locationEnabled = SysHelper.isLocationEnabled(context);
        boolean wifiEnabled = SysHelper.isWiFiEnabled(context);
        boolean bluetoothEnabled = SysHelper.isBluetoothEnabled();
        boolean hasPermissions = hasAllPermissions(context);
        boolean isEmulator = SysHelper.isEmulator();
        // An emulator passes without Bluetooth, and WiFi matters only when requireWiFi is true,
        // while permissions and location are needed in every case; for example a real device with
        // requireWiFi false, WiFi off, Bluetooth on, location on and all permissions granted gets
        // true.
        boolean canStart = hasPermissions && locationEnabled && (wifiEnabled || !requireWiFi) && (bluetoothEnabled || isEmulator);

        if (!canStart) {
            // The single factors are logged only on failure, to show which one blocked the start.
            Log.e(TAG, "canAppStartSafely = FALSE");
            Log.d(TAG, ". requireWiFi: " + requireWiFi);
            Log.d(TAG, ". locationEnabled: " + locationEnabled);
            Log.d(TAG, ". wifiEnabled: " + wifiEnabled);
            Log.d(TAG, ". bluetoothEnabled: " + bluetoothEnabled);
            Log.d(TAG, ". hasPermissions: " + hasPermissions);
            Log.d(TAG, ". isEmulator: " + isEmulator);
        }

        return canStart;
    }

    /**
     * Checks if the app has location permit and is activated
     */
    public static boolean isLocationEnabledAndPermited(Context context) {
        // Either coarse or fine location permission is enough, but location services must also be
        // on.
        return (hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) || hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) && isLocationEnabled(context);
    }

    /**
     * Checks if the app has all needes permits
     * This method is written manually, so if any permit in the manifest.xml is added delete or alter the code below
     * Alternative is to load the manifest with packagemanager instead (bit more resource intensive)
     */
    private static boolean hasAllPermissions(Context context) {
        // The list is fixed in code; a permission needed elsewhere but not named here is not
        // checked.
        String[] permissions = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.WAKE_LOCK, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> missingPermissions = new ArrayList<>();
        for (String perm : permissions) {
            if (!hasPermission(context, perm)) {
                missingPermissions.add(perm);
            }
        }
        // True only when none of the listed permissions is missing.
        return missingPermissions.isEmpty();
    }

    /**
     * Restart the App
     */
    public static void triggerRebirth(Context context, Intent backToLoadingActivity) {
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
        backToLoadingActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(backToLoadingActivity);

        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        // Ends the whole process right after the start request, so no code after this call runs.
        Runtime.getRuntime().exit(0);
    }


    public static Class<?> getLauncherActivityClass(Context context) {
        Class<?> cls = null;
        String packageName = context.getPackageName();
        // The launcher class name comes from the package's launch intent; an app without one, or a
        // name that cannot be loaded, yields null.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null && launchIntent.getComponent() != null) {
            String clsStr = launchIntent.getComponent().getClassName();
            try {
                cls = Class.forName(clsStr);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "getLauncherActivityClass: " + clsStr + " not found");
            }
        }
        return cls;
	}
}
