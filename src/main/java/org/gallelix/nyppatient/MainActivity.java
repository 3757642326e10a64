/*
 * Main Capacitor activity that joins the MyChart library to the web bridge. onCreate registers the
 * NYPApplication lifecycle callbacks, configures ConnectMyChartPlugin and handles any deep link in
 * the launch intent; onNewIntent handles links that arrive later. Deep links go both to
 * WPAPIDeepLinkManager and, on a later main-thread turn, to the plugin as an appDeepLink event.
 * onResume passes on a pending notification tap once, and the system UI is hidden on resume and
 * focus gain and restored on pause, stop and destroy. While it lives, the library's foreground
 * arrivals reach it and open their check-in.
 */
package org.gallelix.nyppatient;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.JSObject;
import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.api.classes.WPAPIDeepLinkManager;
import epic.mychart.android.library.location.AppointmentArrivalCoordinator;
import epic.mychart.android.library.location.models.ArrivalAppointment;

import java.util.Objects;

import org.gallelix.nyppatient.nypmychart.ConnectMyChartPlugin;
import org.gallelix.nyppatient.nypmychart.ConnectNotificationService;
import org.gallelix.nyppatient.nypmychart.NYPApplication;

/**
 * MainActivity - Entry point for the Capacitor application
 * Extends BridgeActivity to enable Capacitor's WebView integration
 */
public class MainActivity extends BridgeActivity {
    private static final String TAG = "MainActivity";
    /**
     * One lifecycle callbacks instance per activity, so the same object can be unregistered in
     * onDestroy.
     */
    private final NYPApplication mCallbacks = new NYPApplication();
    /**
     * The library's arrival while the app is in the foreground (its ordered broadcast from the
     * monitoring service): the visible screen starts that visit's check-in.
     */
    private final BroadcastReceiver mArrivalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            abortBroadcast();
            Activity current = NYPApplication.getCurrentActivity();
            AppointmentArrivalCoordinator.handleArrival(current != null ? current : MainActivity.this,
                    ArrivalAppointment.fromExtra(intent.getStringExtra("appt")));
        }
    };
    boolean hasMyChartMobileNotification = false;
    String notificationDetail = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so these callbacks also receive the created event for
        // this activity.
        getApplication().registerActivityLifecycleCallbacks(mCallbacks);
        registerPlugin(ConnectMyChartPlugin.class);
        super.onCreate(savedInstanceState);
        IntentFilter arrived = new IntentFilter("epic.mychart.android.library.location.ARRIVED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mArrivalReceiver, arrived, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mArrivalReceiver, arrived);
        }

        // Configure plugin with our Activity class
        ConnectMyChartPlugin.setMainActivityClass(MainActivity.class);
        // Plugin is given the activity class and notification icon before any deep link is
        // handled, since both come before handleDeepLinkIntent.
        ConnectMyChartPlugin.setNotificationIconResId(R.drawable.branding_notification_icon);
        
        // Handle deep link from intent
        handleDeepLinkIntent(getIntent());
        // Allow screenshots in MyChart screens
        try {
            // Failure to enable screenshots is printed and ignored so startup continues.
            WPAPIApplication.setScreenshotEnabled(this, true);
        } catch (Exception exception) {
            exception.printStackTrace(); 
        }

        // Set to fullscreen
         new Handler(Looper.getMainLooper()).postDelayed(() -> {
             // Fullscreen is applied one second after creation rather than at once; onResume and
             // focus gain hide the system UI again later.
             NYPApplication.hideSystemUI(this);
         }, 1000);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent called");
        // Replaces the stored intent so later getIntent calls see this one, not the launch intent.
        setIntent(intent);
        handleDeepLinkIntent(intent);
        handleArrivalIntent(intent);
    }

    /**
     * A tap on the library's arrival notification: the arrived appointment is handed to the next
     * monitoring update, which starts its check-in once the matching account is signed in.
     */
    private void handleArrivalIntent(Intent intent) {
        String arrived = intent == null ? null : intent.getStringExtra("epic.mychart.android.library.device.notificationactivity#arrivedappt");
        if (arrived != null) {
            AppointmentArrivalCoordinator.setPendingAppointment(new ArrivalAppointment(arrived));
            AppointmentArrivalCoordinator.startUpdate(this, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mArrivalReceiver);
        NYPApplication.restoreSystemUI(this);
        getApplication().unregisterActivityLifecycleCallbacks(mCallbacks);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The resume timestamp is set before any notification tap is delivered.
        ConnectMyChartPlugin.setAppResumedTimestamp();
        // Check for notification tap
        RemoteMessage lastMessage = ConnectNotificationService.getAndClearLastMessage();
        if (lastMessage != null) {
            ConnectMyChartPlugin.deliverNotificationTapAction(lastMessage);
        }

        NYPApplication.hideSystemUI(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        NYPApplication.restoreSystemUI(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause, stop and destroy each restore the system UI, so it is visible whenever the
        // activity is not in the foreground.
        NYPApplication.restoreSystemUI(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            NYPApplication.hideSystemUI(this);
        }
    }

    private void checkForNotificationTap(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            if (extras.containsKey("google.message_id") || extras.containsKey("payload")) {

                ConnectMyChartPlugin.setPendingNotificationAction(extras);
                ConnectMyChartPlugin.deliverPendingActionIfReady();
            }
        }
    }

    private void handleDeepLinkIntent(Intent intent) {
        if (intent != null) {

            Uri url = intent.getData();

            if (url != null) {
                // Either custom scheme marks a MyChart link; any other link is forwarded only if
                // its text contains both ECG and .pdf, and anything else is ignored.
                boolean isMyChart = Objects.equals(url.getScheme(), "nypconnect") ||
                        Objects.equals(url.getScheme(), "epichttp");

                String sUrl = url.toString();
                if ((sUrl.contains("ECG") && sUrl.contains(".pdf")) || isMyChart) {
                    JSObject obj = new JSObject();
                    // redirectType tells the web side which kind of link arrived; MyChart schemes
                    // take precedence over the ECG PDF rule.
                    obj.put("redirectType", isMyChart ? "MyChartDeepLink" : "ECGShare");
                    obj.put("url", url);

                    // Every matched link, ECG or MyChart, is also passed to the MyChart deep link
                    // handler.
                    WPAPIDeepLinkManager.execute(this, sUrl);

                    // Posted to the main looper so the event fires after the current work
                    // finishes; if the plugin instance is still null then, the event is logged and
                    // dropped.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        ConnectMyChartPlugin pluginInstance = ConnectMyChartPlugin.getInstance();
                        if (pluginInstance != null) {
                            Log.d(TAG, "Firing appDeepLink");
                            pluginInstance.triggerEvent("appDeepLink", obj);
                        } else {
                            Log.e(TAG, "Plugin still null after Handler.post()");
                        }
                    });
                }
            }
        }
    }

    private void handleNotificationIntent(Intent intent) {
        if (intent != null && intent.hasExtra("pushNotificationData")) {
            String notificationData = intent.getStringExtra("pushNotificationData");
            Log.d(TAG, "Notification tapped! Data: " + notificationData);

            try {
                JSObject notification = new JSObject(notificationData);

                JSObject actionData = new JSObject();
                actionData.put("actionId", "tap");
                actionData.put("notification", notification);

                new Handler(Looper.getMainLooper()).post(() -> {
                    ConnectMyChartPlugin pluginInstance = ConnectMyChartPlugin.getInstance();
                    if (pluginInstance != null) {
                        Log.d(TAG, "Firing pushNotificationActionPerformed");
                        pluginInstance.triggerEvent("pushNotificationActionPerformed", actionData);
                    } else {
                        Log.e(TAG, "Plugin still null after Handler.post()");
                    }
                });


            } catch (Exception e) {
                Log.e(TAG, "Error handling notification intent", e);
            }

            // Remove extra so it is handled only once
            intent.removeExtra("pushNotificationData");
        }
    }

}
