package com.evmetia.medinav3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evmetia.medinav3.launch.LauncherActivity3;
import com.evmetia.medinav3.launch.StartPermissionsActivity;
import com.evmetia.medinav3.ui.BaseLocationAwareActivity;
import com.evmetia.medinav3.walkthrough.WalkthroughActivity;
import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.analytics.AnalyticsKit;
import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.data.DataKit;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.map.MapKit;
import com.evmetia.sdk.sync.DownloadService;
import com.evmetia.sdk.sync.SyncManager;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Launch and sync against stubs/sync-server. The licence check is not run: the SDK is put in
 * the state that initAsync leaves after a granted licence, then the app is started by Medinav.init.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MedinavSyncTest {
    static final String LICENCE = "YOUR_EVMETIA_APP_ID";
    private Process mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mServer = startStub("sync-server");
        mApp = RuntimeEnvironment.getApplication();
        startSdkBehindLicence(mApp);
        Medinav.init(mApp);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() {
        mServer.destroy();
        // The next stand-in takes the same port: wait until this one has let it go.
        mServer.onExit().join();
    }

    @Test
    public void theLauncherSyncsTheNewFilesAndGoesOnThroughTheWalkthrough() throws Exception {
        App.config().put("CONFIG_SYNC_UPDATE_METHOD", SyncManager.UpdateMethod.Auto);
        ActivityController<LauncherActivity3> launcher = Robolectric.buildActivity(LauncherActivity3.class).setup();
        runDownload();
        assertTrue(new File(mApp.getFilesDir(), LICENCE + "/config.json").exists());
        assertTrue(new File(mApp.getFilesDir(), LICENCE + "/firebase.json").exists());
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(WalkthroughActivity.class.getName(), next.getComponent().getClassName());

        // The walkthrough shows its pages, and its button goes on to the app's next step.
        WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class, next).setup().get();
        ViewPager pager = walkthrough.findViewById(R.id.pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            View page = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
            titles.add(((TextView) page.findViewById(R.id.walkthrough_title_txt_view)).getText().toString());
        }
        assertEquals(Arrays.asList("Find your way", "Follow the route", "Save your car"), titles);
        walkthrough.findViewById(R.id.walkthrough_skip_btn).performClick();
        assertEquals(StartPermissionsActivity.class.getName(), shadowOf(walkthrough).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeepLinkFromTheHostSyncsAndOpensItsScreen() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Medinav.loadMap();
        assertFalse(Medinav.openLink(host, "medinav://home"));
        runDownload();
        assertTrue(new File(mApp.getFilesDir(), LICENCE + "/config.json").exists());
        assertNotNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void anUnknownLicenceIsAFailedSync() throws Exception {
        EvmetiaSdk.getInstance().setSdkApiKey("NO_SUCH_LICENCE");
        App.config().put("CONFIG_SYNC_UPDATE_METHOD", SyncManager.UpdateMethod.Auto);
        LauncherActivity3 launcher = Robolectric.buildActivity(LauncherActivity3.class).setup().get();
        MedinavScreensTest.waitUntil(() -> launcher.getSupportFragmentManager().findFragmentByTag("SyncErrorDialog") != null);
        View dialog = launcher.getSupportFragmentManager().findFragmentByTag("SyncErrorDialog").getView();
        MedinavScreensTest.assertReadsAsText(R.string.dialog_sync_failed_title, ((TextView) dialog.findViewById(R.id.txtDialogTitle)).getText());
        MedinavScreensTest.assertReadsAsText(R.string.dialog_sync_error_message, ((TextView) dialog.findViewById(R.id.txtDialogMessage)).getText());
    }

    @Test
    public void aSyncWithNoConnectionIsAFailedSync() throws Exception {
        mServer.destroy();
        mServer.onExit().join();
        // the host's deep link tells of the failed sync (a new process has not synced yet)
        setField(Medinav.class, "syncDone", false);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertFalse(Medinav.openLink(host, "medinav://home"));
        MedinavScreensTest.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        MedinavScreensTest.assertReadsAsText(R.string.dialog_sync_error_message,
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
        // and so does the launcher
        App.config().put("CONFIG_SYNC_UPDATE_METHOD", SyncManager.UpdateMethod.Auto);
        LauncherActivity3 launcher = Robolectric.buildActivity(LauncherActivity3.class).setup().get();
        MedinavScreensTest.waitUntil(() -> launcher.getSupportFragmentManager().findFragmentByTag("SyncErrorDialog") != null);
    }

    /** Starts stubs/<name>/start and waits for its first line, its URL. */
    static Process startStub(String name) throws Exception {
        Process server = new ProcessBuilder("stubs/" + name + "/start").redirectError(ProcessBuilder.Redirect.DISCARD).start();
        assertTrue(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().startsWith("http"));
        return server;
    }

    /** Waits for the sync to start DownloadService, then runs it as the system would. */
    static void runDownload() throws Exception {
        Intent service = null;
        long end = System.currentTimeMillis() + 10000;
        while (service == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull(service);
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(DownloadService.class, service).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void startSdkBehindLicence(Application context) throws Exception {
        EvmetiaSdk sdk = EvmetiaSdk.getInstance();
        sdk.setSdkApiKey(LICENCE);
        setField(sdk, "appContext", context);
        MapInfo map = new MapInfo();
        map.getConfig().put(MapInfo.PROVIDER, MapInfo.PROVIDER_VISIOGLOBE);
        map.getConfig().put(MapInfo.MAP_ID, 1);
        map.getConfig().put("text_to_speech", false);
        map.getConfig().put(MapInfo.ANALYTICS_ID, 1);
        sdk.getMapList().clear();
        sdk.getMapList().add(map);
        CoreKit.config().clear();
        CoreKit.config().put("LOCALIZED_DATABASE_ENABLED", true);
        CoreKit.config().put("COMBINED_DATABASE_ENABLED", true);
        CoreKit.config().putAll(map.getConfig());
        CoreKit.init(sdk);
        DataKit.init(sdk);
        MapKit.init(sdk, sdk.getMapList());
        LocationKit.init(sdk);
        AnalyticsKit.init(sdk);
        setField(sdk, "isReady", true);
        // The code's own switch: no crash handler that ends the process (the test JVM).
        CoreKit.config().put("CONFIG_CATCH_UNHANDLED_EXCEPTIONS", false);
        // medinav3's restart target is the package's launcher; here the shell's is not built.
        ComponentName launcher = new ComponentName(context, LauncherActivity3.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_INFO);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // A new process has no last fix: the location screens keep theirs in static fields.
        setField(BaseLocationAwareActivity.class, "lastLocation", null);
        setField(BaseLocationAwareActivity.class, "lastInsideLocation", null);
    }

    /** Sets a field of the object, or a static field when the target is a class. */
    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
