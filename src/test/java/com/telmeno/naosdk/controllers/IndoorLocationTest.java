package com.telmeno.naosdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;

import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.data.DataKit;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.location.manager.LocationProvider;
import com.evmetia.sdk.location.manager.PositionListener;
import com.evmetia.sdk.map.MapKit;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.models.BackgroundScanReceiver;
import com.telmeno.naosdk.api.INAOLocationClient;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.external.NAOWakeUpNotifier;
import com.telmeno.naosdk.managers.NaoServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The indoor-location services behind the licence check. The SDK is put in the state that initAsync
 * leaves after a granted licence whose map carries the indoor service's key; the test does the host's
 * part (starting the services asked for) and hands the services a fix, OS geofence events and a beacon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndoorLocationTest {
    private static final String KEY = "site-key";
    private static final String UUID = "a0b1c2d3e4f5a6b7c8d9e0f1a2b3c4d5";
    private static final List<String> EVENTS = new ArrayList<>();
    private Application mApp;
    private final List<LocationCoordinate> mPositions = new ArrayList<>();
    private ServiceController<NaoServiceManager> mNao;

    public static class Notifier extends NAOWakeUpNotifier {
        @Override public void onEnterGPSArea() { EVENTS.add("enter GPS"); }
        @Override public void onExitGPSArea() { EVENTS.add("exit GPS"); }
        @Override public void onEnterBeaconArea() { EVENTS.add("enter beacons"); }
        @Override public void onExitBeaconArea() { EVENTS.add("exit beacons"); }
        @Override public void onExitCoverage() { EVENTS.add("exit coverage"); }
        @Override public Notification wakeUpNotification() { return null; }
    }

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        EvmetiaSdk sdk = EvmetiaSdk.getInstance();
        setField(sdk, "appContext", mApp);
        MapInfo map = new MapInfo();
        map.getConfig().put(MapInfo.PROVIDER, MapInfo.PROVIDER_VISIOGLOBE);
        map.getConfig().put(MapInfo.MAP_ID, 1);
        map.getConfig().put(MapInfo.TELMENO_API_KEY, KEY);
        map.getConfig().put("text_to_speech", false);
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
        setField(sdk, "isReady", true);
        // the site's data, as the SDK's synchronisation leaves it
        File site = new File(mApp.getExternalFilesDir(".nao"), KEY);
        site.mkdirs();
        Files.write(new File(site, "app.json").toPath(), ("{\"uuids\":[\"" + UUID + "\"],\"geofences\":"
                + "[{\"name\":\"site1\",\"lat\":40.7005,\"lon\":-73.95,\"radius\":300}]}").getBytes(StandardCharsets.UTF_8));
        // the indoor service starts with tracking; the system then creates the NAO service it asked for
        LocationProvider provider = LocationKit.getLocationProvider();
        provider.addPositionListener(new PositionListener() {
            @Override public void onUpdateLocation(LocationCoordinate location) { mPositions.add(location); }
            @Override public void onLocationTypeChange(boolean insideZone) { }
        });
        provider.startTracking();
        Intent nao = shadowOf(mApp).getNextStartedService();
        assertEquals(NaoServiceManager.class.getName(), nao.getComponent().getClassName());
        mNao = Robolectric.buildService(NaoServiceManager.class, nao).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        while (!NaoServiceManager.getService().getNaoContext().nativeManager.hasServiceClients(KEY)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(NaoServiceManager.getService().getNaoContext().nativeManager.hasServiceClients(KEY));
    }

    @After
    public void tearDown() {
        mNao.destroy();
    }

    @Test
    public void anIndoorFixReachesTheMapAsAPosition() throws Exception {
        Object nao = getField(getField(LocationKit.getLocationProvider(), "insideLocationService"), "provider");
        INAOLocationClient client = (INAOLocationClient) getField(nao, "client");
        client.onNewLocation(new LocationFix(1000L, -73.95, 40.7005, 0, 1012, -90, true, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mPositions.size());
        LocationCoordinate position = mPositions.get(0);
        assertEquals(40.7005, position.getLatitude(), 1e-9);
        assertEquals(-73.95, position.getLongitude(), 1e-9);
        assertEquals(12, position.getAccuracy(), 1e-3);
        assertEquals(270, position.getBearing(), 1e-3);
        assertTrue(position.isInside());
    }

    @Test
    public void geofenceAndBeaconEventsWakeTheApplication() throws Exception {
        EVENTS.clear();
        PrefHelper.put(mApp, "[logger]wake_up_notifier", Notifier.class.getName());
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);

        AndroidGeofencingJobService job = Robolectric.buildService(AndroidGeofencingJobService.class).create().get();
        job.onHandleWork(transition("enter"));
        assertTrue(AndroidGeofencingService.isInsideOSGeofence(mApp));
        // entering re-arms the background scan, filtered on the site's beacon UUID
        ScanFilter filter = shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().get(0).scanFilters().get(0);
        assertEquals((byte) 0xa0, filter.getManufacturerData()[2]);
        // every bit of the UUID is compared, so beacons of other sites don't match
        assertEquals((byte) 0xff, filter.getManufacturerDataMask()[2]);

        ScanRecord record = ScanRecord.parseFromBytes(new byte[]{2, 1, 6});
        ScanResult beacon = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), record, -70, 0L);
        new BackgroundScanReceiver().onReceive(mApp, new Intent("event_new_scan_result")
                .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, new ArrayList<>(Collections.singletonList(beacon))));
        assertTrue(BeaconWakeUpController.isInsideBeaconRegion(mApp));

        Robolectric.buildService(AndroidGeofencingService.class, transition("exit")).create().startCommand(0, 1);
        assertFalse(AndroidGeofencingService.isInsideOSGeofence(mApp));
        assertEquals("[enter GPS, enter beacons, exit GPS]", EVENTS.toString());
    }

    private Intent transition(String event) {
        return new Intent().putExtra("event", event).putStringArrayListExtra("geofences", new ArrayList<>(Collections.singletonList("site1")));
    }

    private static Object getField(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
