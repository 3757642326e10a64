/*
 * Receives Firebase push messages and tokens by extending the WPAPI library's messaging service.
 * For each message, the library's default handling runs first unless
 * fullyInterceptPushNotification is set. The "payload" data entry is then parsed as JSON. Only
 * with full interception on does more happen. A fully authenticated user gets the notification
 * details fetched by notificationID, the returned url stored as a deep link, and a message-detail
 * or MyChartNow screen opened before the link is cleared. Otherwise a toast is shown and, three
 * seconds later, the payload is passed to JavaScript's MyChartPlugin.onNotificationArrive. With
 * the flag at its declared false, only the default handling and the parse run.
 */
package org.gallelix.nyppatient;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.api.classes.WPAPIDeepLinkManager;
import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.classes.WPAPIMessages;
import epic.mychart.android.library.api.classes.WPAPIMyChartNow;
import epic.mychart.android.library.api.classes.WPAPIFirebaseMessagingService;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;

import java.util.Map;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationInterceptorService extends WPAPIFirebaseMessagingService {

    // Property to fully intercept the push notification
    // - if set to false, the library's default handling runs as well
    private boolean fullyInterceptPushNotification = false;
    /**
     * Used only on the unauthenticated path, to reach a web view for the JavaScript call.
     */
    public CordovaPlugin pluginInstance = new CordovaPlugin();

    @Override
    public void onNewToken(String s) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            }
        });

        // Token registration is left to the library's base service.
        super.onNewToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            return;
        }

        // Running the default handling first means the library still gets every message when full
        // interception is off.
        if (!fullyInterceptPushNotification) {
            super.onMessageReceived(remoteMessage);
        }

        Map<String, String> workData = remoteMessage.getData();
        // If "payload" is missing, the value is null and there is nothing to parse, so return.
        final String payloadString = workData.get("payload");
        if (payloadString == null) {
            return;
        }

        try {
            // A payload that is not valid JSON throws JSONException, which the catch at the end
            // prints without further handling.
            JSONObject jdata = new JSONObject(payloadString);

            if (fullyInterceptPushNotification) {
                // Only a fully authenticated session may fetch notification details. Any other
                // status takes the toast-and-forward path.
                if (WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
                    // Authenticated use-case
                    WPAPIDeepLinkManager.getPushNotificationDetails(jdata.getString("notificationID"), new WPAPIDeepLinkManager.IWPOnGetPushNotificationDetails() {
                        @Override
                        public void onGetPushNotificationDetails(Map<String, String> map) {
                            // The details map's "url" entry is stored as the library's deep link
                            // and then read back, parsed, through getEpicMyChartDeepLinkInfo.
                            WPAPIDeepLinkManager.setEpicMyChartDeepLink(map.get("url"));

                            // If the url did not yield a deep link, nothing is opened and nothing
                            // is cleared.
                            if (WPAPIDeepLinkManager.hasEpicMyChartDeepLink()) {
                                Intent pushIntent;
                                Map<String, String> deepdata = WPAPIDeepLinkManager.getEpicMyChartDeepLinkInfo();
                                String wprid = deepdata.get("wprid");
                                String feature = deepdata.get("feature");
                                // The deep link's "feature" selects the screen: "messagedetail"
                                // opens the message whose id is in "mid", and "mychartnowhome"
                                // hands the whole map to the MyChartNow intent builder.
                                if (feature.equals("messagedetail")) {
                                    WPAPIAccessResult accessResult = WPAPIMessages.accessResultForMessageDetails();
                                    // A screen opens only when the library grants access.
                                    // Otherwise the notification is dropped silently.
                                    if (accessResult == WPAPIAccessResult.ACCESS_ALLOWED) {
                                        String messageID = deepdata.get("mid");
                                        pushIntent = WPAPIMessages.makeMessageDetailsIntent(getBaseContext(), messageID);
                                        // Starting an activity from a Service context requires
                                        // FLAG_ACTIVITY_NEW_TASK, because there is no existing
                                        // task to join.
                                        pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(pushIntent);
                                    }
                                } else if (feature.equals("mychartnowhome")) {
                                    WPAPIAccessResult accessResult = WPAPIMyChartNow.accessResultForMyChartNow();
                                    if (accessResult == WPAPIAccessResult.ACCESS_ALLOWED) {
                                        pushIntent = WPAPIMyChartNow.makeMyChartNowDeepLinkIntent(getBaseContext(), deepdata);
                                        // The MyChartNow builder can return null, in which case
                                        // nothing is started.
                                        if (pushIntent != null) {
                                            pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(pushIntent);
                                        }
                                    }
                                } else {
                                    // for other possible push notifications you might need to handle (ie. non-message, and non-myChartNow)

                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }

                                // Clear the deep link once it has been read
                                WPAPIDeepLinkManager.clearEpicMyChartDeepLink();
                            }
                        }

                        @Override
                        public void onFailToGetPushNotificationDetails() {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {

                                @Override
                                public void run() {
                                }
                            });
                        }
                    });
                } else {

                    // Unauthenticated: show a warning, then hand the payload to the web layer

                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            // Firebase calls onMessageReceived off the main thread, so the toast
                            // is posted to the main looper, where a Looper is available.
                            Toast.makeText(PushNotificationInterceptorService.this, "Please call WPAPIDeepLinkManager.getPushNotificationDetails after login - Unauthenticated", Toast.LENGTH_LONG).show();

                            // The 3000 ms delay lets the toast show before the payload is passed
                            // to JavaScript as an object literal built from jdata.toString().
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((CordovaPlugin) pluginInstance).webView.loadUrl("javascript:MyChartPlugin.onNotificationArrive(" + jdata.toString() + ")");
                                }
                            }, 3000);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
