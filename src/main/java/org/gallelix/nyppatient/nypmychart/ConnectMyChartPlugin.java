/*
 * Exposes native login, account-recovery and push-notification features to a Capacitor web layer,
 * and reports native events back to JavaScript through notifyListeners. The login methods park the
 * JavaScript call in savedCall and launch LoginProgressActivity for a result; the loginResult
 * callback later resolves or rejects that same call. Push traffic arrives through static entry
 * points (onNewToken, sendRemoteMessage, deliverNotificationTapAction) that can run before the
 * plugin is loaded, so messages are buffered in static fields and load() replays them.
 * Notification taps that reach the running activity go through handleOnNewIntent, which builds the
 * same pushNotificationActionPerformed event shape as the other tap paths.
 */
package org.gallelix.nyppatient.nypmychart;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;

import com.capacitorjs.plugins.pushnotifications.NotificationChannelManager;
import com.getcapacitor.Bridge;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginHandle;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;
import com.google.firebase.messaging.CommonNotificationBuilder;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.NotificationParams;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.api.classes.WPAPIDeepLinkManager;
import epic.mychart.android.library.api.classes.WPAPIHomepage;
import epic.mychart.android.library.api.classes.WPAPIPersonManager;
import epic.mychart.android.library.api.classes.WPAPIPrelogin;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares the POST_NOTIFICATIONS runtime permission under the alias held in PUSH_NOTIFICATIONS
 * ("receive"); checkPermissions, requestPermissions and getPermissionState all refer to it by that
 * alias.
 */
@CapacitorPlugin(
    name = "ConnectMyChartPlugin",
    permissions = {
        @Permission(strings = { Manifest.permission.POST_NOTIFICATIONS }, alias = ConnectMyChartPlugin.PUSH_NOTIFICATIONS)
    }
)
public class ConnectMyChartPlugin extends Plugin {

    // Helper that echo, showChildScreen and getUserInfo delegate to; it is created in load(), so
    // it exists only after the bridge has loaded the plugin.
    private ConnectMyChart implementation;
    private static final String TAG = "ConnectMyChartPlugin";
    // Set from the "loginType" argument by login, touchLogin and passcodeLogin, and read by
    // loginResult to pick the child screen; each new login call overwrites it.
    private String loginType = null;

    public ConnectNotificationService firebaseMessagingService;
    private NotificationChannelManager notificationChannelManager;
    // System notification service, fetched in load(); fireNotification posts through it and the
    // delivered-notification methods list and cancel through it.
    public NotificationManager notificationManager;

    // Last plugin object to run load(); the static helpers use it directly, and
    // getConnectMyChartInstance falls back to it when the bridge lookup fails.
    private static ConnectMyChartPlugin instance;
    // Bridge captured in load() so static entry points, which have no plugin reference, can look
    // up the registered plugin handle.
    public static Bridge staticBridge;

    private static WeakReference<Activity> _topActivity;
    ActivityResultLauncher<Intent> activityLauncher;

    @Override
    public void load() {
        // Created before super.load() so the helper is in place before any other setup in this
        // method runs.
        implementation = new ConnectMyChart();
        super.load();
        // The manager must exist before the buffered message is replayed below, because
        // fireNotification may post a system notification through it.
        notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        this.firebaseMessagingService = new ConnectNotificationService();
        // Setting both statics here means later static calls reach this object directly instead of
        // buffering into lastMessage or pendingTapMessage.
        instance = this;
        staticBridge = this.bridge;

        // Replays a foreground message that arrived while no plugin was reachable, then clears it
        // so a later load does not deliver it a second time.
        if (lastMessage != null) {
            fireNotification(lastMessage);
            lastMessage = null;
        }

        // Channel operations (createChannel, deleteChannel, listChannels) go through this manager,
        // which is built from the plugin's config.
        notificationChannelManager = new NotificationChannelManager(getActivity(), notificationManager, getConfig());

        // Replays a tap stored by deliverNotificationTapAction while no instance existed, as a
        // pushNotificationActionPerformed event, then clears it.
        if (pendingTapMessage != null) {
            fireNotificationAction(pendingTapMessage);
            pendingTapMessage = null;
        }

    }

    /**
     * Returns the plugin instance from the bridge, falling back to the static instance
     */
    public static ConnectMyChartPlugin getConnectMyChartInstance() {
        // Use static bridge if available
        if (staticBridge != null && staticBridge.getWebView() != null) {
            // The bridge is consulted only once its WebView exists; if the handle is found, the
            // registered instance wins over the static one.
            PluginHandle handle = staticBridge.getPlugin("ConnectMyChartPlugin");
            if (handle != null) {
                return (ConnectMyChartPlugin) handle.getInstance();
            }
        }

        // Use the static instance as fallback
        if (instance != null) {
            return instance;
        }

        // Reached only when load() has never run on any instance and the bridge lookup failed.
        return null;
    }

    // Either set explicitly through setMainActivityClass or filled lazily from the bridge's
    // activity by getMainActivityClass.
    private static Class<?> mainActivityClass = null;

    /**
     * Sets the main activity class.
     */
    public static void setMainActivityClass(Class<?> activityClass) {
        mainActivityClass = activityClass;
    }

    // Returns the bridge context of the loaded instance, or null before load() has run.
    public static Context getAppContext() {
        if (instance != null && instance.bridge != null) {
            return instance.bridge.getContext();
        }
        return null;
    }

    // Work is posted to the main looper because dialogs must be built on the UI thread, which lets
    // this method be called from any thread.
    public void showAlertForDeepLink(IWPDeepLink deeplink, String recipientName) {
        // Explicitly create a handler tied to the main looper
        new Handler(Looper.getMainLooper()).post(() -> {
            // The dialog attaches to whichever activity NYPApplication reports as current, not the
            // bridge activity; if none is usable the alert is dropped rather than queued.
            Activity activity = NYPApplication.getCurrentActivity();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                Log.w(TAG, "Cannot show alert - no valid activity");
                return;
            }

            // Check if activity has focus
            if (!activity.hasWindowFocus()) {
                // A window without focus also drops the alert, so this call shows nothing and the
                // deep link is only reachable by some other path.
                Log.w(TAG, "Activity does not have window focus");
                return;
            }

            // "Go there" runs the deep link against the same activity the dialog was shown on;
            // "Stay here" only closes the dialog.
            new AlertDialog.Builder(activity)
                    .setTitle("You have New message")
                    .setMessage("Hello " + recipientName + ", you received a new message from your provider.")
                    .setPositiveButton("Go there", (dialog, which) -> {
                        WPAPIDeepLinkManager.execute(activity, deeplink);
                    })
                    .setNeutralButton("Stay here", (dialog, which) -> {
                        
                    })
                    .setOnDismissListener(dialog -> Log.d(TAG, "Deep link alert dismissed"))
                    .create()
                    .show();
        });
    }
    
    // Caches the bridge activity's class on first use when none was set; returns null if no class
    // was set and no instance has loaded.
    public static Class<?> getMainActivityClass() {
        if (mainActivityClass == null) {
            // Fallback: Try to get the activity from the bridge
            if (instance != null && instance.getBridge() != null) {
                mainActivityClass = instance.getBridge().getActivity().getClass();
                android.util.Log.d("ConnectMyChart", "Got activity class from bridge: " + mainActivityClass.getName());
            }
        }
        return mainActivityClass;
    }

    /**
     * Track when the app was resumed to detect unstable Activity states
     */
    private static long appResumedTimestamp = 0;

    // Minimum time that must pass after app resume before launching login
    private static final long MIN_STABLE_TIME_MS = 4000;

    /**
     * Records when the app resumed
     */
    public static void setAppResumedTimestamp() {
        // Wall-clock milliseconds; login subtracts this from the current time to decide whether to
        // delay.
        appResumedTimestamp = System.currentTimeMillis();
    }

    /**
     * Stores the pending notification action data to fire when plugin is ready
     */
    private static Bundle pendingNotificationAction = null;

    /**
     * Stores notification action data
     */
    public static void setPendingNotificationAction(Bundle extras) {
        pendingNotificationAction = extras;
    }

    /**
     * Get the pending notification action data (without clearing it)
     */
    public static Bundle getPendingNotificationAction() {
        return pendingNotificationAction;
    }

    /**
     * Clear the pending notification action
     */
    public static void clearPendingNotificationAction() {
        pendingNotificationAction = null;
    }

    /**
     * Static method to deliver pending notification action to plugin instance if available
     */
    public static void deliverPendingActionIfReady() {
        // Both a loaded instance and a stored bundle are required; otherwise the bundle stays
        // stored until a later call finds an instance.
        if (instance != null && pendingNotificationAction != null) {
            instance.firePendingNotificationAction();
        }
    }

    /**
     * Fires the pending notification action to JavaScript listeners
     * This is called from deliverPendingActionIfReady()
     */
    private void firePendingNotificationAction() {
        if (pendingNotificationAction == null) {
            return;
        }

        Bundle extras = pendingNotificationAction;

        JSObject notification = new JSObject();
        JSObject data = new JSObject();

        // The message id becomes notification.id; every other key goes into data, but only when
        // getString yields a non-null String, so non-String extras are left out.
        for (String key : extras.keySet()) {
            if (key.equals("google.message_id")) {
                notification.put("id", extras.getString(key));
            } else {
                String value = extras.getString(key);
                if (value != null) {
                    data.put(key, value);
                }
            }
        }

        notification.put("data", data);

        JSObject actionJson = new JSObject();
        actionJson.put("actionId", "tap");
        actionJson.put("notification", notification);

        // The true flag asks Capacitor to retain the event until a listener attaches, so a tap
        // delivered before the web layer subscribes is not lost.
        notifyListeners("pushNotificationActionPerformed", actionJson, true);

        // Cleared after firing so the same tap is delivered only once.
        clearPendingNotificationAction();
    }

    /**
     * Stores the notification icon resource ID
     */
    private static int notificationIconResId = 0;

    /**
     * Sets the notification icon resource
     */
    public static void setNotificationIconResId(int iconResId) {
        notificationIconResId = iconResId;
        android.util.Log.d("ConnectMyChart", "Notification icon resource id set: " + iconResId);
    }

    /**
     * Handle notification intent - extracts VEND deep link and fires event
     * @param intent The intent to process
     * @param isColdStart true for cold start (app was closed), false for warm start
     */
    private void handleNotificationIntent(Intent intent, boolean isColdStart) {
        // A null intent or one without a message id is ignored, so ordinary launches and other
        // intents pass through untouched.
        if (intent == null) return;

        Bundle extras = intent.getExtras();
        // Only intents carrying "google.message_id" are treated as notification taps.
        if (extras == null || !extras.containsKey("google.message_id")) {
            return;
        }

        Log.d("ConnectMyChart", "Handling notification intent - cold start: " + isColdStart);

        // For VEND notifications, execute the deep link manager
        RemoteMessage remoteMessage = intent.getParcelableExtra("remoteMessage");
        if (remoteMessage != null) {
            String notificationSource = remoteMessage.getData().get("notificationSource");
            Log.d("ConnectMyChart", "notificationSource: " + notificationSource);

            // Only messages whose data field notificationSource equals this literal are handed to
            // WPAPIDeepLinkManager; other sources go straight to the JavaScript event.
            if ("MyChartMobile".equals(notificationSource)) {
                Log.d("ConnectMyChart", "Executing VEND deep link manager");
                WPAPIDeepLinkExecuteResult result = WPAPIDeepLinkManager.execute(getContext(), remoteMessage);
                Log.d("ConnectMyChart", "WPAPIDeepLinkManager result: " + result);
                // The result is only logged; success or failure does not change the event sent to
                // JavaScript.
                if (result != null) {
                    switch (result) {
                        case ExecuteSuccess:
                            Log.d("ConnectMyChart", "VEND deep link executed successfully");
                            break;
                        case ExecuteFailedUnableToExecute:
                            Log.e("ConnectMyChart", "VEND deep link execution failed");
                            break;
                        default:
                            Log.w("ConnectMyChart", "Unknown VEND deep link result: " + result);
                            break;
                    }
                }
            }
        } else {
            Log.w("ConnectMyChart", "RemoteMessage not found in intent");
        }

        // Build the action JSON for JavaScript listeners
        JSObject actionJson = buildActionJson(extras);

        // On cold start the event is posted 1000 ms later on the main thread, and the retain flag
        // keeps it if no listener has attached by then.
        if (isColdStart) {
            // Cold start: wait briefly then fire event
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Log.d("ConnectMyChart", "Firing pushNotificationActionPerformed - cold start");
                notifyListeners("pushNotificationActionPerformed", actionJson, true);
            }, 1000);
            // Clear intent to prevent reprocessing
            getActivity().setIntent(new Intent());
        } else {
            // Warm start: fire immediately
            Log.d("ConnectMyChart", "Firing pushNotificationActionPerformed - warm start");
            notifyListeners("pushNotificationActionPerformed", actionJson, true);
        }
    }

    /**
     * Build JSObject from notification extras
     */
    private JSObject buildActionJson(Bundle extras) {
        // Produces {actionId:"tap", notification:{id, title, body, data}}, the same outer shape as
        // firePendingNotificationAction and fireNotificationAction.
        JSObject notification = new JSObject();
        JSObject data = new JSObject();

        // Android-specific keys to skip
        String[] skipKeys = {
            "google.c.a.e",
            "google.delivered_priority",
            "google.original_priority",
            "google.sent_time",
            "from",
            "collapse_key",
            "google.ttl",
            "android.template",
            "androidx.core.app.extra.COMPAT_TEMPLATE"
        };

        // A set gives constant-time lookup for the default branch below.
        java.util.Set<String> skipKeySet = new java.util.HashSet<>(Arrays.asList(skipKeys));

        // Example: extras {google.message_id:"m1", gcm.notification.title:"Hi", from:"x",
        // foo:"bar"} give notification {id:"m1", title:"Hi", data:{foo:"bar"}}, with "from"
        // skipped.
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Null values are skipped entirely, so such keys appear in neither the title/body
            // fields nor data.
            if (value == null) continue;

            switch (key) {
                case "google.message_id":
                    notification.put("id", value.toString());
                    break;
                case "gcm.notification.title":
                case "android.title":
                    // When both title keys are present the first one iterated wins; Bundle key
                    // order is not defined, so which one that is is not fixed.
                    if (!notification.has("title")) {
                        notification.put("title", value.toString());
                    }
                    break;
                case "gcm.notification.body":
                case "android.text":
                case "android.bigText":
                    if (!notification.has("body")) {
                        notification.put("body", value.toString());
                    }
                    break;
                default:
                    // Skip Android-specific keys, treat rest as custom data
                    if (!skipKeySet.contains(key)) {
                        // Values go through toString, so numbers and other non-String extras are
                        // kept as text, unlike firePendingNotificationAction, which drops them.
                        data.put(key, value.toString());
                    }
                    break;
            }
        }

        notification.put("data", data);

        JSObject actionJson = new JSObject();
        actionJson.put("actionId", "tap");
        actionJson.put("notification", notification);
        
        Log.d("ConnectMyChart", "buildActionJson result: " + actionJson);
        return actionJson;
    }

    public static int getNotificationIconResId() {
        // Falls back to the platform's info icon when setNotificationIconResId was never called or
        // was given 0.
        if (notificationIconResId == 0) {
            android.util.Log.w("ConnectMyChart", "Notification icon not set - using default");
            return android.R.drawable.ic_dialog_info;
        }
        return notificationIconResId;
    }
    
    // Public hook for sending any event to JavaScript; the true flag retains it until a listener
    // is present.
    public void triggerEvent(String eventName, JSObject data) {
        notifyListeners(eventName, data, true);
    }

    // Single slot shared by every plugin method that stores its call here; each such method
    // overwrites it.
    PluginCall savedCall = null;
    private void resolveCall(JSObject data) {
        if(savedCall != null) {
            savedCall.resolve(data);
            savedCall = null;
        }
    }

    // Permission alias from the annotation, also used as the key in permission results, for
    // example {"receive":"granted"}.
    static final String PUSH_NOTIFICATIONS = "receive";
    private static final String EVENT_TOKEN_CHANGE = "registration";
    private static final String EVENT_TOKEN_ERROR = "registrationError";

    // Holds only the most recent foreground message that arrived while no plugin was reachable; a
    // second arrival replaces the first.
    public static RemoteMessage lastMessage;
    // Holds only the most recent tap that arrived before any instance existed; load() replays and
    // clears it.
    private static RemoteMessage pendingTapMessage;

    // Unlike messages, a token that arrives while no plugin is reachable is not buffered.
    public static void onNewToken(String newToken) {
        ConnectMyChartPlugin pushNotificationsInstance = ConnectMyChartPlugin.getPushNotificationsInstance();
        if (pushNotificationsInstance != null) {
            pushNotificationsInstance.sendToken(newToken);
        }
    }

    // Delivers immediately when the registered plugin is reachable; otherwise stores the message
    // for load() to replay.
    public static void sendRemoteMessage(RemoteMessage remoteMessage) {
        ConnectMyChartPlugin pushNotificationsInstance = ConnectMyChartPlugin.getPushNotificationsInstance();
        if (pushNotificationsInstance != null) {
            pushNotificationsInstance.fireNotification(remoteMessage);
        } else {
            lastMessage = remoteMessage;
        }
    }

    // Sent as the "registration" event with the token under "value".
    public void sendToken(String token) {
        JSObject data = new JSObject();
        data.put("value", token);
        notifyListeners(EVENT_TOKEN_CHANGE, data, true);
    }

    // Sent as the "registrationError" event with the message under "error".
    public void sendError(String error) {
        JSObject data = new JSObject();
        data.put("error", error);
        notifyListeners(EVENT_TOKEN_ERROR, data, true);
    }

    // Stricter than getConnectMyChartInstance: there is no fallback to the static instance, so
    // this returns null until the bridge's WebView exists.
    public static ConnectMyChartPlugin getPushNotificationsInstance() {
        if (staticBridge == null || staticBridge.getWebView() == null) {
            return null;
        }
        
        PluginHandle handle = staticBridge.getPlugin("ConnectMyChartPlugin");
        if (handle == null) {
            return null;
        }
        
        return (ConnectMyChartPlugin) handle.getInstance();
    }

    // Always ends by sending "pushNotificationReceived"; a system notification is posted only for
    // messages with a notification payload when config allows it.
    public void fireNotification(RemoteMessage remoteMessage) {
        JSObject notificationJson = new JSObject();
        JSObject dataJson = new JSObject();
        notificationJson.put("id", remoteMessage.getMessageId());

        // All data-payload entries are copied as-is under "data".
        Set<String> keys = remoteMessage.getData().keySet();
        for (String key : keys) {
            dataJson.put(key, (Object) remoteMessage.getData().get(key));
        }

        notificationJson.put("data", dataJson);

        // Data-only messages have no notification payload, so they skip both the system
        // notification and the title/body fields.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            String title = notification.getTitle();
            String body = notification.getBody();

            final String[] presentationOptions = getConfig().getArray("presentationOptions");

            // The "presentationOptions" config array must contain "alert" for the message to be
            // shown as a system notification while the app is in the foreground.
            if (presentationOptions != null && Arrays.asList(presentationOptions).contains("alert")) {
                Bundle bundle;
                // API 33 and above use the ApplicationInfoFlags overload; older versions go
                // through getBundleLegacy with the int-flags overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    try {
                        bundle = getContext()
                                .getPackageManager()
                                .getApplicationInfo(getContext().getPackageName(), PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA))
                                .metaData;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        bundle = null;
                    }
                } else {
                    bundle = getBundleLegacy();
                }
                // If the app's meta-data cannot be read, no system notification is posted, but the
                // JavaScript event below is still sent.
                if (bundle != null) {
                    Intent intent = remoteMessage.toIntent();
                    // Notification parameters come from the message's intent extras, which is
                    // where the channel id and display fields are read from.
                    NotificationParams notificationParams = new NotificationParams(intent.getExtras());
                    // Uses the channel named in the message, with the app meta-data passed along
                    // for channel resolution.
                    String channelId = CommonNotificationBuilder.getOrCreateChannel(
                            getContext(),
                            notificationParams.getNotificationChannelId(),
                            bundle
                    );
                    CommonNotificationBuilder.DisplayNotificationInfo notificationInfo = CommonNotificationBuilder.createNotificationInfo(
                            getContext(),
                            getContext(),
                            notificationParams,
                            channelId,
                            bundle
                    );

                    //Create intent to launch the actual app for a user to see when tapping the notification
                    Intent appIntent = new Intent(getContext(), getBridge().getActivity().getClass());
                    // CLEAR_TOP with SINGLE_TOP lets an existing activity instance receive the tap
                    // through onNewIntent, which reaches handleOnNewIntent here with isColdStart
                    // false.
                    appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The message's extras are copied onto the tap intent so
                    // handleNotificationIntent can read them when the notification is tapped.
                    appIntent.putExtras(remoteMessage.toIntent().getExtras());
                    
                    // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions;
                    // FLAG_UPDATE_CURRENT refreshes extras when a request code is reused.
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                    
                    // Deriving the request code from the message id gives each message its own
                    // PendingIntent, so taps on different notifications carry their own extras.
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                        getContext(), 
                        remoteMessage.getMessageId().hashCode(), // Use message ID to ensure uniqueness
                        appIntent, 
                        flags
                    );
                    
                    // Add click Intent to display notification
                    notificationInfo.notificationBuilder.setContentIntent(pendingIntent);
                    
                    // Auto-cancel the notification when clicked
                    notificationInfo.notificationBuilder.setAutoCancel(true);

                    // Tag and id come from the builder info, and removeDeliveredNotifications
                    // needs the same tag and id to cancel the notification.
                    notificationManager.notify(notificationInfo.tag, notificationInfo.id, notificationInfo.notificationBuilder.build());
                }
            }

            // Title and body are added to the event whether or not a system notification was
            // posted.
            notificationJson.put("title", title);
            notificationJson.put("body", body);
            notificationJson.put("click_action", notification.getClickAction());
            Uri link = notification.getLink();
            if (link != null) {
                notificationJson.put("link", link.toString());
            }
        }

        notifyListeners("pushNotificationReceived", notificationJson, true);
    }

    // Uses the static instance rather than the bridge lookup, and buffers in pendingTapMessage,
    // keeping only the latest tap, when none exists.
    public static void deliverNotificationTapAction(RemoteMessage remoteMessage) {
        ConnectMyChartPlugin instance = getInstance();
        if (instance != null) {
            instance.fireNotificationAction(remoteMessage);
        } else {
            pendingTapMessage = remoteMessage;
        }
    }

    // Same event shape as buildActionJson but built from the RemoteMessage, so it carries the id
    // and data only, with no title or body.
    private void fireNotificationAction(RemoteMessage remoteMessage) {
        JSObject notificationJson = new JSObject();
        JSObject dataJson = new JSObject();
        notificationJson.put("id", remoteMessage.getMessageId());

        Set<String> keys = remoteMessage.getData().keySet();
        for (String key : keys) {
            dataJson.put(key, (Object) remoteMessage.getData().get(key));
        }
        notificationJson.put("data", dataJson);

        JSObject actionJson = new JSObject();
        actionJson.put("actionId", "tap");
        actionJson.put("notification", notificationJson);

        notifyListeners("pushNotificationActionPerformed", actionJson, true);
    }

    // Pre-API-33 path for reading the app's meta-data; returns null when the package lookup fails.
    private Bundle getBundleLegacy() {
        try {
            return getContext()
                    .getPackageManager()
                    .getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA)
                    .metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    @PermissionCallback
    private void permissionsCallback(PluginCall call) {
        // After the user answers the permission prompt, re-running checkPermissions resolves the
        // original call with the current permission states.
        checkPermissions(call);
    }

    @ActivityCallback
    private void loginResult(PluginCall call, ActivityResult result) {
        android.util.Log.d("ConnectMyChartPlugin", "loginResult callback fired");
        android.util.Log.d("ConnectMyChartPlugin", "call is null: " + (call == null));
        android.util.Log.d("ConnectMyChartPlugin", "Result code: " + result.getResultCode());
        android.util.Log.d("ConnectMyChartPlugin", "Result data: " + (result.getData() != null ? result.getData().toString() : "null"));
        
        // Without a call there is nothing to resolve or reject, so the result is ignored.
        if (call == null) {
            return;
        }
        
        // Accept both RESULT_OK (-1) and 10000 as success
        if (result.getResultCode() == Activity.RESULT_OK || result.getResultCode() == 10000) {                   
            try {
                JSObject data = new JSObject();
                data.put("success", true); 
                // Seconds as a decimal string; String.valueOf on a double this large uses
                // scientific notation, e.g. 1234567890.5 becomes "1.2345678905E9".
                data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000.0));
                IWPDeepLink deepLink = null;
                Intent resultData = result.getData();
                if (resultData != null) {
                    // The login activity can return a deep link in the "deeplink" extra; its URL
                    // is reported only when non-empty.
                    deepLink = (IWPDeepLink) resultData.getSerializableExtra("deeplink");
                    if (deepLink != null) {
                        String deepLinkUrl = deepLink.getUrl();
                        if (deepLinkUrl != null && !deepLinkUrl.isEmpty()) {
                            data.put("deepLinkUrl", deepLinkUrl);
                        }
                    }
                }
                // The fallback runs only when no deep link object came back, not when one came
                // back with an empty URL; reading the stored notification URL also clears it, so
                // it is used once.
                if (deepLink == null) {
                    String notificationUrl = ConnectNotificationService.getNotificationLinkUrlAndClear();
                    if (notificationUrl != null) {
                        data.put("deepLinkUrl", notificationUrl);
                    }
                }
                // The loginSuccess event is sent before the homepage opens and before the call is
                // resolved.
                triggerEvent("loginSuccess", data);
                // The homepage intent receives the deep link object, which may be null when none
                // was returned.
                Intent homepageIntent = WPAPIHomepage.makeHomepageIntent(bridge.getContext(), deepLink);
                bridge.getActivity().startActivity(homepageIntent, null);

                // Uses the loginType saved by the call that started this login.
                implementation.showChildScreen(loginType);
                UserInfo userInfo = implementation.getUserInfo();
                Gson gson = new GsonBuilder().create();
                String userInfoJson = gson.toJson(userInfo);
                // UserInfo is serialized with Gson and parsed back into a JSObject, so the
                // resolved value mirrors UserInfo's fields; a parse failure is caught below.
                JSObject resolvedValue = new JSObject(userInfoJson);
                call.resolve(resolvedValue);
            } catch(Exception ex) {
                // Any exception in the success path rejects the call with its message; events
                // already sent above are not retracted.
                call.reject(ex.getLocalizedMessage());
                return;
            }
        } else {
            try {
                // On a non-success code, WPAPIAuthentication turns the returned intent into an
                // error message, which becomes the rejection text.
                String errorMessage = WPAPIAuthentication.getLoginResult(result.getData())
                        .getErrorMessage(bridge.getContext(), null);
                if (errorMessage != null) {
                    call.reject(errorMessage);
                } else {
                    call.reject("There was problem logging in. Please try again later.");
                }
            }
            catch(Exception ex) {
                // If reading the error message itself throws, a fixed generic message is used
                // instead.
                call.reject("There was problem logging in. Please try again later.");
            }
        }
    }

    @PluginMethod
    public void echo(PluginCall call) {
        // Passes the "value" argument through the helper and resolves with its return value under
        // "value".
        String value = call.getString("value");

        JSObject ret = new JSObject();
        ret.put("value", implementation.echo(value));
        call.resolve(ret);
    }

    /**
     * Helper method to actually launch the LoginProgressActivity
     */
    private void launchLogin(String username, String password) {
        // The credentials travel as intent extras, with logintype "Password" telling
        // LoginProgressActivity which login flow to run.
        Intent intent = new Intent(bridge.getContext(), LoginProgressActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        intent.putExtra("logintype", "Password");
        // Registers loginResult as the activity callback, bound to the call currently held in
        // savedCall.
        startActivityForResult(savedCall, intent, "loginResult");
    }

    @PluginMethod
    public void login(PluginCall call) {
        // The call is stored in savedCall for loginResult and also saved with the bridge so it can
        // be settled after this method returns.
        savedCall = call;
        bridge.saveCall(call);
        String username = call.getString("username");
        String password = call.getString("password");
        loginType = call.getString("loginType");

        // Check if enough time has passed since app resume to ensure stable Activity state
        long timeSinceResume = System.currentTimeMillis() - appResumedTimestamp;

        // Waits out the rest of MIN_STABLE_TIME_MS after the last resume; the JavaScript promise
        // stays pending until loginResult settles it.
        if (timeSinceResume < MIN_STABLE_TIME_MS) {
            long delayNeeded = MIN_STABLE_TIME_MS - timeSinceResume;
            Log.d(TAG, "Delaying login by " + delayNeeded + "ms for activity stability");

            // Use Handler to delay without blocking
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                savedCall = call;
                launchLogin(username, password);
            }, delayNeeded);
            return; // Don't continue, we'll launch when ready
        }

        // If we get here, enough time has passed - launch immediately
        launchLogin(username, password);
    }

    @PluginMethod
    public void touchLogin(PluginCall call) {
        Log.d(TAG, "login() called from plugin");
        savedCall = call;
        loginType = call.getString("loginType");
        // Biometric login sends empty credentials with logintype "TouchId"; the result is handled
        // by the same loginResult callback.
        Intent intent = new Intent(bridge.getContext(), LoginProgressActivity.class);
        intent.putExtra("username", "");
        intent.putExtra("password", "");
        intent.putExtra("logintype", "TouchId");
        startActivityForResult(savedCall, intent, "loginResult");
    }

    @PluginMethod
    public void passcodeLogin(PluginCall call) {
        savedCall = call;
        String passcode = call.getString("passcode");
        loginType = call.getString("loginType");
        // The passcode is carried in the "password" extra, with logintype "PassCode" selecting the
        // flow.
        Intent intent = new Intent(bridge.getContext(), LoginProgressActivity.class);
        intent.putExtra("username", "");
        intent.putExtra("password", passcode);
        intent.putExtra("logintype", "PassCode");
        startActivityForResult(savedCall, intent, "loginResult");
    }

    @PluginMethod
    public void isTouchIDEnabled(PluginCall call) {
        // Stores then immediately resolves through resolveCall, which clears savedCall again
        // within the same method.
        savedCall = call;
        JSObject ret = new JSObject();
        ret.put("value", WPAPIAuthentication.isBiometricEnabled(bridge.getContext()));
        resolveCall(ret);
    }

    @PluginMethod
    public void isPasscodeEnabled(PluginCall call) {
        savedCall = call;
        JSObject ret = new JSObject();

        ret.put("value", WPAPIAuthentication.isPasscodeEnabled(bridge.getContext()));
        resolveCall(ret);
    }

    @PluginMethod
    public void isLoggedIn(PluginCall call) {
        savedCall = call;
        JSObject ret = new JSObject();

        // Reports true whenever WPAPIPersonManager has a current person, that is, when a user
        // session exists.
        ret.put("value", WPAPIPersonManager.getCurrentPerson() != null);
        resolveCall(ret);
    }

    @PluginMethod
    public void logout(PluginCall call)
    {
        savedCall = call;
        JSObject ret = new JSObject();
        // Logs out against the activity NYPApplication reports as current, and resolves true
        // without checking an outcome.
        WPAPIAuthentication.logout(NYPApplication.getCurrentActivity());
        ret.put("value", true);
        resolveCall(ret);
    }

    @PluginMethod
    public void recoverPassword(PluginCall call) {
        savedCall = call;
        JSObject ret = new JSObject();
        // Starts the password-recovery screen and resolves true at once, without waiting for that
        // screen to finish.
        getActivity().startActivity(
                WPAPIPrelogin.makeRecoverPasswordIntent(
                        getActivity().getApplicationContext()
                )
        );
        ret.put("value", true);
        resolveCall(ret);
    }

    @PluginMethod
    public void recoverUsername(PluginCall call) {
        savedCall = call;
        JSObject ret = new JSObject();
        // Starts the username-recovery screen and resolves true at once, without waiting for that
        // screen to finish.
        getActivity().startActivity(
                WPAPIPrelogin.makeRecoverUsernameIntent(
                        getActivity().getApplicationContext()
                )
        );
        ret.put("value", true);
        resolveCall(ret);
    }

    @PluginMethod
    public void signUp(PluginCall call) {
        savedCall = call;
        JSObject ret = new JSObject();
        // Starts the sign-up screen and resolves true at once, without waiting for that screen to
        // finish.
        getActivity().startActivity(
                WPAPIPrelogin.makeSignUpIntent(
                        getActivity().getApplicationContext()
                )
        );
        ret.put("value", true);
        resolveCall(ret);
    }

    @PluginMethod
    public void maxPasswordCountExceeded(PluginCall call) {
        savedCall = call;
        JSObject ret = new JSObject();
        // Starts the reset flow used after too many password attempts and resolves true without
        // waiting for it to finish.
        getActivity().startActivity(
                WPAPIPrelogin.makeResetPasswordOnMaxPasswordAttemptsExceededIntent(
                        getActivity().getApplicationContext()
                )
        );
        ret.put("value", true);
        resolveCall(ret);
    }

    /**
     * Handle new intent when activity is already running (warm start)
     */
    @Override
    protected void handleOnNewIntent(Intent intent) {
        // Lets Capacitor process the intent first, then treats it as a possible warm-start
        // notification tap.
        super.handleOnNewIntent(intent);
        handleNotificationIntent(intent, false);
    }
    
    @Override
    @PluginMethod
    public void checkPermissions(PluginCall call) {
        // Below API 33 posting notifications needs no runtime permission, so the alias is reported
        // as granted without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            super.checkPermissions(call);
        } else {
            JSObject permissionsResults = new JSObject();
            permissionsResults.put(PUSH_NOTIFICATIONS, "granted");
            call.resolve(permissionsResults);
        }
    }

    @Override
    @PluginMethod
    public void requestPermissions(PluginCall call) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Prompts only when not already granted; the answer comes back through
            // permissionsCallback, which resolves the call.
            if (getPermissionState(PUSH_NOTIFICATIONS) != PermissionState.GRANTED) {
                requestPermissionForAlias(PUSH_NOTIFICATIONS, call, "permissionsCallback");
            } else {
                JSObject permissionsResults = new JSObject();
                permissionsResults.put(PUSH_NOTIFICATIONS, "granted");
                call.resolve(permissionsResults);
            }
        } else {
            JSObject permissionsResults = new JSObject();
            permissionsResults.put(PUSH_NOTIFICATIONS, "granted");
            call.resolve(permissionsResults);
        }
    }

    @PluginMethod
    public void register(PluginCall call) {
        // Turns on automatic token generation before asking for the current token.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        FirebaseMessaging
            .getInstance()
            .getToken()
            .addOnCompleteListener(
                task -> {
                    if (!task.isSuccessful()) {
                        sendError(task.getException().getLocalizedMessage());

                        return;
                    }

                    String token = task.getResult();
                    sendToken(token);
                }
            );

        // Resolved right away, before the token task completes, so JavaScript must listen for the
        // events to learn the token.
        call.resolve();
    }

    @PluginMethod
    public void unregister(PluginCall call) {
        // Disables auto-init so a new token is not generated automatically, then deletes the
        // current one; the call resolves without waiting for the deletion.
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        FirebaseMessaging.getInstance().deleteToken();

        call.resolve();
    }

    @PluginMethod
    public void getDeliveredNotifications(PluginCall call) {
        JSArray notificationsArray = new JSArray();
        // Only this app's notifications still showing in the status bar are listed.
        for (StatusBarNotification notification : notificationManager.getActiveNotifications()) {
            JSObject notificationObject = new JSObject();
            notificationObject.put("id", notification.getId());
            notificationObject.put("tag", notification.getTag());
            Notification internalNotification = notification.getNotification();
            if (internalNotification != null) {
                notificationObject.put("title", internalNotification.extras.getCharSequence(Notification.EXTRA_TITLE));
                notificationObject.put("body", internalNotification.extras.getCharSequence(Notification.EXTRA_TEXT));
                notificationObject.put("group", internalNotification.getGroup());
                notificationObject.put("groupSummary", (internalNotification.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
                JSObject dataObject = new JSObject();
                for (String key : internalNotification.extras.keySet()) {
                    // Every extra is read with getString, so non-String extras such as the title
                    // CharSequence appear as null in data.
                    dataObject.put(key, internalNotification.extras.getString(key));
                }
                notificationObject.put("data", dataObject);
            }
            notificationsArray.put(notificationObject);
        }
        JSObject result = new JSObject();
        result.put("notifications", notificationsArray);

        call.resolve(result);
    }

    @PluginMethod
    public void removeDeliveredNotifications(PluginCall call) {
        JSArray notificationsToRemove = call.getArray("notifications");
        try {
            for (Object obj : notificationsToRemove.toList()) {
                if (!(obj instanceof JSONObject)) {
                    call.reject("Expected notifications to be a list of notification objects");
                    return;
                }

                JSObject notificationToRemove = JSObject.fromJSONObject((JSONObject) obj);
                // Entries without a tag are cancelled by id alone; the id and tag must match those
                // used when the notification was posted.
                String tag = notificationToRemove.getString("tag");
                Integer id = notificationToRemove.getInteger("id");
                if (tag == null) {
                    notificationManager.cancel(id);
                } else {
                    notificationManager.cancel(tag, id);
                }
            }
        } catch (JSONException e) {
            call.reject(e.getMessage());
            return;
        }

        call.resolve();
    }

    @PluginMethod
    public void removeAllDeliveredNotifications(PluginCall call) {
        // Removes every notification this app has posted, whichever path posted it.
        notificationManager.cancelAll();

        call.resolve();
    }

    @PluginMethod
    public void createChannel(PluginCall call) {
        // Delegates to the channel manager built in load(), which settles the call itself.
        notificationChannelManager.createChannel(call);
    }

    @PluginMethod
    public void deleteChannel(PluginCall call) {
        // Delegates to the channel manager built in load(), which settles the call itself.
        notificationChannelManager.deleteChannel(call);
    }

    @PluginMethod
    public void listChannels(PluginCall call) {
        // Delegates to the channel manager built in load(), which settles the call itself.
        notificationChannelManager.listChannels(call);
    }

    // Returns the raw static instance with no bridge lookup; null until load() has run.
    public static ConnectMyChartPlugin getInstance() {
        return instance;
    }

}
