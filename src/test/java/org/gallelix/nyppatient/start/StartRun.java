/*
 * The start's run inside Robolectric: launches the manifest's launcher activity, lets its Capacitor
 * bridge load public/index.html, then reads commands from System.in (see README) and prints to
 * System.out every answer and event that the native side sends to the web layer.
 */
package org.gallelix.nyppatient.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.semantics.SemanticsPropertyKey;
import androidx.compose.ui.text.AnnotatedString;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeActivity;
import com.getcapacitor.MessageHandler;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.general.AuthenticationStatusHolder;
import epic.mychart.android.library.general.FeatureAccess;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp", shadows = {StartRun.ScriptsToWeb.class, StartRun.NoServiceWorkers.class, StartRun.DeviceGeofencing.class,
        StartRun.DeviceBeaconScanning.class})
public class StartRun {
    /** Robolectric has no WebView provider; the bridge only hands service-worker requests to its server. */
    @Implements(ServiceWorkerController.class)
    public static class NoServiceWorkers {
        @Implementation
        protected static ServiceWorkerController getInstance() {
            return new ServiceWorkerController() {
                public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }
                public void setServiceWorkerClient(ServiceWorkerClient client) { }
            };
        }
    }

    /** The WebView as Robolectric has it, also keeping every script the native side runs in the page. */
    @Implements(WebView.class)
    public static class ScriptsToWeb extends ShadowWebView {
        static final List<String> SENT = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            SENT.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /** The device's Google Play services geofencing: keeps the app's geofences and sends their intents as the device enters them. */
    @Implements(LocationServices.class)
    public static class DeviceGeofencing {
        static final Map<String, Geofence> FENCES = new LinkedHashMap<>();
        static final Map<String, PendingIntent> INTENTS = new HashMap<>();
        static final Set<String> INSIDE = new HashSet<>();
        static Location at;

        @Implementation
        protected static GeofencingClient getGeofencingClient(Context context) {
            return (GeofencingClient) Proxy.newProxyInstance(GeofencingClient.class.getClassLoader(),
                    new Class<?>[] {GeofencingClient.class}, (client, method, args) -> {
                switch (method.getName()) {
                    case "addGeofences":
                        GeofencingRequest request = (GeofencingRequest) args[0];
                        for (Geofence fence : request.getGeofences()) {
                            FENCES.put(fence.getRequestId(), fence);
                            INTENTS.put(fence.getRequestId(), (PendingIntent) args[1]);
                            INSIDE.remove(fence.getRequestId());
                            // Without an initial enter trigger, being inside already is no entry.
                            if ((request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) == 0 && inside(fence)) {
                                INSIDE.add(fence.getRequestId());
                            }
                        }
                        moveTo(at);
                        return Tasks.forResult(null);
                    case "removeGeofences":
                        List<String> ids = new ArrayList<>();
                        INTENTS.forEach((id, intent) -> {
                            if (args[0] instanceof List ? ((List<?>) args[0]).contains(id) : intent.equals(args[0])) {
                                ids.add(id);
                            }
                        });
                        FENCES.keySet().removeAll(ids);
                        INTENTS.keySet().removeAll(ids);
                        INSIDE.removeAll(ids);
                        return Tasks.forResult(null);
                    case "equals":
                        return client == args[0];
                    case "hashCode":
                        return System.identityHashCode(client);
                    default:
                        return null;
                }
            });
        }

        static boolean inside(Geofence fence) {
            if (at == null) {
                return false;
            }
            float[] distance = new float[1];
            Location.distanceBetween(at.getLatitude(), at.getLongitude(), fence.getLatitude(), fence.getLongitude(), distance);
            return distance[0] <= fence.getRadius();
        }

        /** The device is at the location: each kept geofence it has just entered gets its intent sent. */
        static void moveTo(Location location) throws Exception {
            at = location;
            for (Geofence fence : new ArrayList<>(FENCES.values())) {
                if (!inside(fence)) {
                    INSIDE.remove(fence.getRequestId());
                } else if (INSIDE.add(fence.getRequestId()) && (fence.getTransitionTypes() & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                    Parcel parcel = Parcel.obtain();
                    ((Parcelable) fence).writeToParcel(parcel, 0);
                    ArrayList<byte[]> list = new ArrayList<>(List.of(parcel.marshall()));
                    parcel.recycle();
                    INTENTS.get(fence.getRequestId()).send(RuntimeEnvironment.getApplication(), 0, new Intent()
                            .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                            .putExtra("com.google.android.location.intent.extra.geofence_list", list)
                            .putExtra("com.google.android.location.intent.extra.triggering_location", location));
                }
            }
        }
    }

    /**
     * The device's Bluetooth scanning behind AltBeacon's BeaconManager: a bound consumer is connected at
     * once, monitored regions are kept, and those that match the beacon the device hears are entered.
     */
    @Implements(BeaconManager.class)
    public static class DeviceBeaconScanning {
        static final Set<BeaconConsumer> BOUND = new HashSet<>();
        static final Set<Region> MONITORED = new LinkedHashSet<>();
        static final Set<Region> INSIDE = new HashSet<>();
        static Beacon heard;

        @Implementation
        protected void bind(BeaconConsumer consumer) {
            // The scanning service connects on the main thread after the bind.
            if (BOUND.add(consumer)) {
                new Handler(Looper.getMainLooper()).post(consumer::onBeaconServiceConnect);
            }
        }

        @Implementation
        protected void unbind(BeaconConsumer consumer) {
            BOUND.remove(consumer);
        }

        @Implementation
        protected boolean isBound(BeaconConsumer consumer) {
            return BOUND.contains(consumer);
        }

        @Implementation
        protected boolean isAnyConsumerBound() {
            return !BOUND.isEmpty();
        }

        @Implementation
        protected void startMonitoringBeaconsInRegion(Region region) {
            stopMonitoringBeaconsInRegion(region);
            MONITORED.add(region);
            hear(heard);
        }

        @Implementation
        protected void stopMonitoringBeaconsInRegion(Region region) {
            MONITORED.remove(region);
            INSIDE.remove(region);
        }

        /** The device hears the beacon: monitored regions that match it are entered, those that no longer do are left. */
        static void hear(Beacon beacon) {
            heard = beacon;
            for (Region region : new ArrayList<>(MONITORED)) {
                boolean in = beacon != null && region.matchesBeacon(beacon);
                if (in ? INSIDE.add(region) : INSIDE.remove(region)) {
                    for (MonitorNotifier notifier : BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication()).getMonitoringNotifiers()) {
                        notifier.didDetermineStateForRegion(in ? MonitorNotifier.INSIDE : MonitorNotifier.OUTSIDE, region);
                        if (in) {
                            notifier.didEnterRegion(region);
                        } else {
                            notifier.didExitRegion(region);
                        }
                    }
                }
            }
        }
    }

    private static final Pattern FROM_NATIVE = Pattern.compile("(?s)^window\\.Capacitor\\.fromNative\\((.*)\\)$");
    private static final Pattern CORDOVA = Pattern.compile(
            "(?s)cordova\\.callbackFromNative\\('([^']*)',(true|false),(\\d+),(\\[.*\\]),(true|false)\\)");
    private static final Pattern EVENT = Pattern.compile(
            "(?s)^window\\.Capacitor\\.triggerEvent\\([\"']([^\"']*)[\"'], ?[\"']([^\"']*)[\"'](?:, (.*))?\\);?$");

    private final PrintStream out = System.out;
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<Activity, Object[]> requests = new HashMap<>();
    private final Map<String, String> calls = new HashMap<>();
    private int callbacks;
    private int toasts;
    /** True while the top activity is stopped because the user left the app. */
    private boolean inBackground;

    @Test
    public void run() throws Exception {
        out.println("application " + app.getClass().getName());
        DeviceGeofencing.FENCES.clear();
        DeviceGeofencing.INTENTS.clear();
        DeviceGeofencing.INSIDE.clear();
        DeviceGeofencing.at = null;
        // A new process: no beacon manager yet, nothing bound or monitored.
        ReflectionHelpers.setStaticField(BeaconManager.class, "sInstance", null);
        DeviceBeaconScanning.BOUND.clear();
        DeviceBeaconScanning.MONITORED.clear();
        DeviceBeaconScanning.INSIDE.clear();
        DeviceBeaconScanning.heard = null;
        // Nor a MyChart link kept for after the login by a start before (one opened or pushed signed out).
        ReflectionHelpers.setStaticField(Class.forName("epic.mychart.android.library.api.classes.WPAPIDeepLinkManager"),
                "sPendingDeepLink", null);
        // Nor a user signed in by a start before, nor the person that start switched to.
        AuthenticationStatusHolder.INSTANCE.setAuthenticationStatus(WPAPIAuthenticationStatus.NOT_AUTHENTICATED);
        ReflectionHelpers.setField(FeatureAccess.getPersonManager(), "mActiveIndex", 0);
        // Nor the link of a message that came in the background, which the shell hands to the next login.
        ReflectionHelpers.setStaticField(Class.forName("org.gallelix.nyppatient.nypmychart.ConnectNotificationService"),
                "notificationLinkUrl", null);
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "130.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        installProviders();
        EndlessFrameWork.install();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            try {
                command(line);
            } catch (Exception e) {
                out.println("error " + e);
            }
            settle();
        }
        while (!stack.isEmpty()) {
            stack.pop().pause().stop().destroy();
        }
        OrgServerStandIn.drainComposeMainDispatcher();
    }

    /** The app's service for messaging events, as the system starts it for a message. */
    private FirebaseMessagingService messagingService() throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        return Robolectric.buildService(Class.forName(name).asSubclass(FirebaseMessagingService.class), event).create().get();
    }

    /** What the system does as the app's process starts: it makes the manifest's content providers. */
    @SuppressWarnings("unchecked")
    private void installProviders() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    private void command(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        Matcher call = Pattern.compile("^(\\w+)\\.(\\w+)(?:\\s+(.*))?$").matcher(line);
        if (w[0].equals("screen")) {
            screen(true);
        } else if (w[0].equals("tap") && w.length > 1) {
            tap(line.substring(4).trim());
        } else if (w[0].equals("type") && w.length > 2) {
            type(w[1], w[2]);
        } else if (w[0].equals("back")) {
            Dialog dialog = dialog();
            if (dialog != null) {
                dialog.onBackPressed();
            } else if (top() != null) {
                top().onBackPressed();
            }
        } else if (w[0].equals("wait") && w.length > 1) {
            // The main thread's clock goes on with the time that passes, so what the app delays runs when due.
            long now = System.currentTimeMillis(), end = now + Long.parseLong(w[1]);
            while (now < end) {
                settle();
                Thread.sleep(20);
                long then = Math.min(System.currentTimeMillis(), end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(then - now));
                now = then;
            }
        } else if (w[0].equals("until") && w.length > 1) {
            // Waits until something of that name is on the screen, for 30 s at the most.
            String name = line.substring(5).trim();
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end && screen(false).stream().noneMatch(item -> item.names.contains(name))) {
                settle();
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        } else if (w[0].equals("open") && w.length > 1) {
            // A link opened from outside the app: the system hands it to the activity that filters for it.
            launch(new Intent(Intent.ACTION_VIEW, Uri.parse(w[1])).addCategory(Intent.CATEGORY_BROWSABLE)
                    .setPackage(app.getPackageName()));
        } else if (w[0].equals("submit")) {
            // The user fills the web page's form with the FIELD=VALUE pairs and sends it.
            submit(line.substring(6).trim());
        } else if (w[0].equals("boot")) {
            // The device has started again: the system tells the app's receivers that ask for it.
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        } else if (w[0].equals("home")) {
            // The user leaves the app: its activity stops and its process falls to the background.
            if (top() != null) {
                stack.peek().pause().stop();
                inBackground = true;
            }
            importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        } else if (w[0].equals("notification")) {
            // The user taps the newest notification in the status bar: the system sends its intent.
            StatusBarNotification newest = null;
            for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
                newest = newest == null || n.getPostTime() >= newest.getPostTime() ? n : newest;
            }
            if (newest == null) {
                out.println("no notification");
            } else {
                out.println("notification " + newest.getNotification().extras.getCharSequence("android.title"));
                importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
                newest.getNotification().contentIntent.send();
            }
        } else if (w[0].equals("location") && w.length > 2) {
            // The device is at LAT LNG: its location is on, the user lets the app use it, and the
            // location manager's providers report the fix, which Play services' geofencing sees too.
            String[] at = line.substring(9).trim().split("\\s+");
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            LocationManager locations = app.getSystemService(LocationManager.class);
            shadowOf(locations).setLocationEnabled(true);
            for (String provider : List.of(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER)) {
                Location fix = new Location(provider);
                fix.setLatitude(Double.parseDouble(at[0]));
                fix.setLongitude(Double.parseDouble(at[1]));
                fix.setAccuracy(10);
                fix.setTime(System.currentTimeMillis());
                shadowOf(locations).simulateLocation(fix);
            }
            DeviceGeofencing.moveTo(locations.getLastKnownLocation(LocationManager.FUSED_PROVIDER));
        } else if (w[0].equals("beacon") && w.length > 2) {
            // The device hears the beacon UUID MAJOR MINOR (an iBeacon): its regions are entered.
            String[] id = line.substring(6).trim().split("\\s+");
            DeviceBeaconScanning.hear(new Beacon.Builder().setId1(id[0]).setId2(id[1]).setId3(id[2]).build());
        } else if (w[0].equals("token") && w.length > 1) {
            // The messaging server hands the app a new registration token.
            messagingService().onNewToken(w[1]);
        } else if (w[0].equals("push") && w.length > 1) {
            // The messaging server delivers a message: its data are the JSON object's entries.
            JSONObject data = new JSONObject(line.substring(4).trim());
            RemoteMessage.Builder message = new RemoteMessage.Builder(app.getPackageName() + "@fcm.googleapis.com")
                    .setMessageId("m" + (++callbacks));
            for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                message.addData(key, data.getString(key));
            }
            messagingService().onMessageReceived(message.build());
        } else if (w[0].equals("cordova") && w.length > 2) {
            String[] sa = w[2].split("\\s+", 2);
            String id = w[1] + (++callbacks);
            calls.put(id, w[1] + "." + sa[0]);
            toNative(new JSONObject().put("type", "cordova").put("callbackId", id).put("service", w[1])
                    .put("action", sa[0]).put("actionArgs", sa.length > 1 ? sa[1] : "[]"));
        } else if (call.matches()) {
            String id = String.valueOf(++callbacks);
            JSONObject options = new JSONObject(call.group(3) == null ? "{}" : call.group(3));
            calls.put(id, call.group(2).equals("addListener")
                    ? "event " + call.group(1) + "." + options.optString("eventName") : call.group(1) + "." + call.group(2));
            toNative(new JSONObject().put("callbackId", id).put("pluginId", call.group(1))
                    .put("methodName", call.group(2)).put("options", options));
        } else {
            out.println("unknown command (Plugin.method {json} | cordova Service action [json] | screen | tap X | "
                    + "type ID TEXT | back | wait MS | until X | open URI | submit FIELD=VALUE... | location LAT LNG | beacon UUID MAJOR MINOR | token T | push {json} | boot | home | notification)");
        }
    }

    // ---- the web layer

    private Bridge bridge() {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() instanceof BridgeActivity) {
                return ((BridgeActivity) c.get()).getBridge();
            }
        }
        throw new IllegalStateException("no Capacitor bridge is running");
    }

    /** What the page's script does: post a message through the bridge's message handler. */
    private void toNative(JSONObject message) throws Exception {
        Field handler = Bridge.class.getDeclaredField("msgHandler");
        handler.setAccessible(true);
        ((MessageHandler) handler.get(bridge())).postMessage(message.toString());
    }

    /** What the WebView does with the start URL: asks the bridge for the page, then reports it loaded. */
    private void loadPage() throws Exception {
        if (!(top() instanceof BridgeActivity)) {
            return;
        }
        Bridge bridge = bridge();
        Uri url = Uri.parse(bridge.getAppUrl());
        url = url.getPath() == null || url.getPath().isEmpty() ? url.buildUpon().path("/").build() : url;
        WebResourceResponse response = bridge.getWebViewClient().shouldInterceptRequest(bridge.getWebView(), mainFrame(url, false));
        int size = response == null || response.getData() == null ? -1 : response.getData().readAllBytes().length;
        out.println("page " + url + (size < 0 ? " not found" : " (" + size + " bytes)"));
        bridge.getWebViewClient().onPageFinished(bridge.getWebView(), url.toString());
    }

    /** A request of the page itself, as the WebView hands it to its client. */
    private static WebResourceRequest mainFrame(Uri url, boolean redirect) {
        return new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return redirect; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    /**
     * What the device's web renderer does with the first form of the page that the visible WebView shows, filled
     * with the fields: posts it, follows http redirects, and shows the page that comes back, or hands a link of
     * another scheme to the WebView's client, as a WebView asks it before it leaves the page.
     */
    private void submit(String fields) throws Exception {
        WebView view = null;
        for (Item item : screen(false)) {
            view = item.view instanceof WebView ? (WebView) item.view : view;
        }
        if (view == null || view.getUrl() == null) {
            out.println("no web page");
            return;
        }
        OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).build();
        HttpUrl url = HttpUrl.get(view.getUrl());
        String html;
        try (Response page = client.newCall(new Request.Builder().url(url).build()).execute()) {
            html = page.body().string();
        }
        Matcher form = Pattern.compile("(?is)<form[^>]*action=\"([^\"]*)\"(.*?)</form>").matcher(html);
        if (!form.find()) {
            out.println("no form on " + url);
            return;
        }
        Map<String, String> values = new LinkedHashMap<>();
        Matcher input = Pattern.compile("(?is)<input[^>]*name=\"([^\"]*)\"(?:[^>]*?value=\"([^\"]*)\")?[^>]*>").matcher(form.group(2));
        while (input.find()) {
            values.put(input.group(1), input.group(2) == null ? "" : input.group(2));
        }
        for (String field : fields.split("\\s+")) {
            values.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
        }
        FormBody.Builder body = new FormBody.Builder();
        values.forEach(body::add);
        Request request = new Request.Builder().url(url.resolve(form.group(1).replace("&amp;", "&"))).post(body.build()).build();
        while (true) {
            try (Response response = client.newCall(request).execute()) {
                String location = response.header("Location");
                if (!response.isRedirect() || location == null) {
                    String text = response.body().string();
                    view.loadDataWithBaseURL(request.url().toString(), text, "text/html", "utf-8", request.url().toString());
                    out.println("page " + request.url() + " (" + response.code() + "): "
                            + text.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
                    return;
                }
                HttpUrl next = request.url().resolve(location);
                if (next == null) {
                    out.println("link " + location);
                    shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, mainFrame(Uri.parse(location), true));
                    return;
                }
                request = new Request.Builder().url(next).build();
            }
        }
    }

    /** Prints what the native side sent to the page since the last look. */
    private boolean printSent() throws Exception {
        List<String> sent;
        synchronized (ScriptsToWeb.SENT) {
            sent = new ArrayList<>(ScriptsToWeb.SENT);
            ScriptsToWeb.SENT.clear();
        }
        for (String js : sent) {
            Matcher m;
            if ((m = FROM_NATIVE.matcher(js)).matches()) {
                JSONObject r = new JSONObject(m.group(1));
                String what = calls.getOrDefault(r.optString("callbackId"), r.optString("pluginId") + "." + r.optString("methodName"));
                if (what.startsWith("event ")) {
                    out.println(what + " " + r.opt("data"));
                } else {
                    out.println((r.optBoolean("success") ? "resolve " + what + " " + r.opt("data") : "reject " + what + " " + r.opt("error")));
                }
            } else if ((m = CORDOVA.matcher(js)).find()) {
                out.println("callback " + calls.getOrDefault(m.group(1), m.group(1)) + (m.group(2).equals("true") ? " ok " : " error ")
                        + m.group(3) + " " + new JSONArray(m.group(4)));
            } else if ((m = EVENT.matcher(js)).matches()) {
                out.println("event " + m.group(2) + "." + m.group(1) + (m.group(3) == null ? "" : " " + m.group(3)));
            } else {
                out.println("js " + (js.length() > 300 ? js.substring(0, 300) + "..." : js));
            }
        }
        return !sent.isEmpty();
    }

    // ---- activities

    private void importance(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = importance;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs the main thread until nothing more happens for a short while, following activity changes. */
    private void settle() throws Exception {
        for (int quiet = 0; quiet < 5; ) {
            pluginsRun();
            shadowOf(Looper.getMainLooper()).idle();
            // The window manager makes each shown window visible; Robolectric does so for activities alone, and
            // Compose lays out nothing in a window that is not: a dialog's or a popup's Compose content is laid out here.
            Dialog dialog = dialog();
            if (dialog != null) {
                layOut(dialog.getWindow().getDecorView());
            }
            for (View popup : popups()) {
                layOut(popup);
            }
            boolean acted = printSent() | followActivities() | runServices();
            if (toasts < ShadowToast.shownToastCount()) {
                toasts = ShadowToast.shownToastCount();
                out.println("toast " + ShadowToast.getTextOfLatestToast());
                acted = true;
            }
            if (acted) {
                quiet = 0;
            } else {
                quiet++;
                Thread.sleep(20);
            }
        }
    }

    /**
     * The page's plugin calls run on the bridge's own thread, which answers through the main thread: waits
     * (30 s at the most) until that thread has run the calls handed to it so far.
     */
    private void pluginsRun() throws Exception {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() instanceof BridgeActivity && ((BridgeActivity) c.get()).getBridge() != null) {
                Handler plugins = ReflectionHelpers.getField(((BridgeActivity) c.get()).getBridge(), "taskHandler");
                CountDownLatch ran = new CountDownLatch(1);
                if (plugins != null && plugins.post(ran::countDown)) {
                    ran.await(30, TimeUnit.SECONDS);
                }
                return;
            }
        }
    }

    /** What the system does for a started service: it makes the service and hands it the intent. */
    @SuppressWarnings("unchecked")
    private boolean runServices() throws Exception {
        boolean acted = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; acted = true) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            String name = info != null ? info.serviceInfo.name : intent.getComponent().getClassName();
            out.println("service " + name);
            Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().startCommand(0, 1);
        }
        return acted;
    }

    private boolean followActivities() throws Exception {
        boolean acted = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; acted = true) {
            ShadowActivity.IntentForResult forResult = top() == null ? null : shadowOf(top()).getNextStartedActivityForResult();
            if (forResult != null && forResult.requestCode >= 0) {
                requests.put(top(), new Object[] {intent});
            }
            launch(intent);
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (c.get().isFinishing()) {
                boolean wasTop = c == stack.peek();
                stack.remove(c);
                c.pause().stop().destroy();
                out.println("finished " + c.get().getClass().getName());
                acted = true;
                Activity parent = top();
                if (parent != null && requests.containsKey(parent) && wasTop) {
                    ShadowActivity child = shadowOf(c.get());
                    shadowOf(parent).receiveResult((Intent) requests.remove(parent)[0], child.getResultCode(), child.getResultIntent());
                }
                if (wasTop && parent != null) {
                    stack.peek().restart().resume().windowFocusChanged(true);
                }
            }
        }
        return acted;
    }

    private void launch(Intent intent) throws Exception {
        ComponentName component = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(app.getPackageManager());
        Class<?> type = null;
        try {
            type = component == null ? null : Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            out.println("left out: " + component.getClassName());
        }
        if (type == null || !Activity.class.isAssignableFrom(type)) {
            out.println("intent " + intent.toUri(0));
            return;
        }
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, type.getName()), 0);
        boolean reuse = info.launchMode != ActivityInfo.LAUNCH_MULTIPLE
                || (intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) != 0;
        for (ActivityController<? extends Activity> c : stack) {
            if (reuse && c.get().getClass() == type) {
                // Already running (singleTask launcher, or CLEAR_TOP): what lies above it closes.
                while (stack.peek() != c) {
                    stack.pop().pause().stop().destroy();
                }
                if (inBackground) {
                    c.newIntent(intent).restart().resume().windowFocusChanged(true);
                    inBackground = false;
                } else {
                    c.pause().newIntent(intent).resume().windowFocusChanged(true);
                }
                out.println("activity " + type.getName() + " (new intent)");
                return;
            }
        }
        if (top() != null) {
            stack.peek().pause();
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(type.asSubclass(Activity.class), intent);
        if (top() != null) {
            stack.peek().stop();
        }
        stack.push(next);
        out.println("activity " + type.getName());
        // The screen in front has the window focus, as on a device.
        next.setup().windowFocusChanged(true);
        loadPage();
    }

    // ---- the user

    /** One thing on the screen: a view or a Compose node, with the words that name it. */
    private static class Item {
        View view;
        SemanticsNode node;
        final List<String> names = new ArrayList<>();
    }

    private List<Item> screen(boolean print) {
        List<Item> items = new ArrayList<>();
        if (top() == null) {
            if (print) {
                out.println("no activity");
            }
            return items;
        }
        for (View popup : popups()) {
            if (print) {
                out.println("popup");
            }
            views(popup, items, print);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            if (print) {
                out.println("dialog");
            }
            views(dialog.getWindow().getDecorView(), items, print);
        }
        if (print) {
            out.println("activity " + top().getClass().getName());
        }
        views(top().getWindow().getDecorView(), items, print);
        return items;
    }

    /** The popups (sub-windows, such as menus) shown over a window. */
    private static List<View> popups() {
        List<View> popups = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
            if (root.isAttachedToWindow() && type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                    && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) {
                popups.add(root);
            }
        }
        return popups;
    }

    /** The latest dialog while it is shown, unless it is an activity's below the top one (it stays there). */
    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        for (ActivityController<? extends Activity> below : stack) {
            if (below.get() != top() && below.get().getWindow().getAttributes().token == dialog.getWindow().getAttributes().token) {
                return null;
            }
        }
        return dialog;
    }

    private static void layOut(View v) {
        if (v instanceof ViewRootForTest && ((ViewRootForTest) v).getHasPendingMeasureOrLayout()) {
            ((ViewRootForTest) v).measureAndLayoutForTest();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                layOut(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private void views(View v, List<Item> items, boolean print) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof ViewRootForTest) {
            nodes(((ViewRootForTest) v).getSemanticsOwner().getRootSemanticsNode(), items, print);
            // Views that Compose embeds (AndroidView) are its children, after its own nodes.
        }
        Item item = new Item();
        item.view = v;
        String id = v.getId() > 0 && v.getResources() != null ? idName(v) : null;
        if (id != null) {
            item.names.add(id);
        }
        StringBuilder line = new StringBuilder(v.getClass().getSimpleName());
        if (id != null) {
            line.append(" #").append(id);
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (text != null && text.length() > 0) {
                item.names.add(text.toString());
                line.append(" \"").append(text).append('"');
            } else if (hint != null) {
                line.append(" hint \"").append(hint).append('"');
            }
            if (v instanceof EditText && hint != null) {
                item.names.add(hint.toString());
            }
        }
        if (v.getContentDescription() != null) {
            item.names.add(v.getContentDescription().toString());
            line.append(" desc \"").append(v.getContentDescription()).append('"');
        }
        if (v instanceof WebView) {
            line.append(" url ").append(((WebView) v).getUrl());
        }
        if (v.isClickable() && (v.hasOnClickListeners() || v instanceof Checkable)) {
            line.append(" [tap]");
        }
        if (v instanceof EditText) {
            line.append(" [type]");
        }
        if (v instanceof Checkable) {
            line.append(((Checkable) v).isChecked() ? " on" : " off");
        }
        if (item.names.size() > (id == null ? 0 : 1) || line.indexOf("[") > 0 || v instanceof WebView || v instanceof Checkable) {
            items.add(item);
            if (print) {
                out.println("  " + line);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), items, print);
            }
        }
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void nodes(SemanticsNode node, List<Item> items, boolean print) {
        SemanticsConfiguration config = node.getConfig();
        Item item = new Item();
        item.node = node;
        StringBuilder line = new StringBuilder("compose");
        String tag = get(config, SemanticsProperties.INSTANCE.getTestTag());
        if (tag != null) {
            item.names.add(tag);
            line.append(" #").append(tag);
        }
        for (SemanticsPropertyKey<? extends List<?>> key : List.of(SemanticsProperties.INSTANCE.getText(),
                SemanticsProperties.INSTANCE.getContentDescription())) {
            List<?> values = get(config, key);
            for (Object value : values == null ? List.of() : values) {
                item.names.add(value.toString());
                line.append(" \"").append(value).append('"');
            }
        }
        AnnotatedString edit = get(config, SemanticsProperties.INSTANCE.getEditableText());
        if (edit != null) {
            line.append(" value \"").append(edit).append('"');
        }
        if (config.contains(SemanticsActions.INSTANCE.getOnClick())) {
            line.append(" [tap]");
        }
        if (config.contains(SemanticsActions.INSTANCE.getSetText())) {
            line.append(" [type]");
        }
        if (!item.names.isEmpty() || line.indexOf("[") > 0) {
            items.add(item);
            if (print) {
                out.println("  " + line);
            }
        }
        for (SemanticsNode child : node.getChildren()) {
            nodes(child, items, print);
        }
    }

    private static <T> T get(SemanticsConfiguration config, SemanticsPropertyKey<T> key) {
        return config.contains(key) ? config.get(key) : null;
    }

    private void tap(String name) {
        for (Item item : screen(false)) {
            if (!item.names.contains(name)) {
                continue;
            }
            for (View v = item.view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable() && (v.hasOnClickListeners() || v instanceof Checkable || v instanceof TabLayout.TabView)) {
                    v.performClick();
                    return;
                }
            }
            for (View v = item.view; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int pos = list.getPositionForView(v);
                    list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                    return;
                }
            }
            for (SemanticsNode n = item.node; n != null; n = n.getParent()) {
                AccessibilityAction<Function0<Boolean>> click = get(n.getConfig(), SemanticsActions.INSTANCE.getOnClick());
                if (click != null && click.getAction() != null) {
                    click.getAction().invoke();
                    return;
                }
            }
        }
        out.println("nothing to tap: " + name);
    }

    private void type(String name, String text) {
        for (Item item : screen(false)) {
            if (!item.names.contains(name)) {
                continue;
            }
            if (item.view instanceof EditText) {
                ((EditText) item.view).setText(text);
                return;
            }
            AccessibilityAction<Function1<AnnotatedString, Boolean>> set = item.node == null ? null
                    : get(item.node.getConfig(), SemanticsActions.INSTANCE.getSetText());
            if (set != null && set.getAction() != null) {
                set.getAction().invoke(new AnnotatedString.Builder(text).toAnnotatedString());
                return;
            }
        }
        out.println("nothing to type into: " + name);
    }
}
