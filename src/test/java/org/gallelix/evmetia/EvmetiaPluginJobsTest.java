package org.gallelix.evmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.app.AlertDialog;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;

import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.analytics.AnalyticsKit;
import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.data.DataKit;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.map.MapKit;
import com.evmetia.sdk.map.manager.impl.IndoorMapFragment;
import com.evmetia.sdk.map.model.Route;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.visioglobe.libVisioMove.VgSurfaceView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginResult;
import org.gallelix.nyppatient.android.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The plugin's jobs behind the licence check. The licence check is not run: each test puts
 * the SDK in the state that initAsync leaves after a granted licence (one bundled map, kits started).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EvmetiaPluginJobsTest {
    private static final int MAP_ID = 1;
    private static final String OPTIONS = "[{\"venue\":\"main\",\"prefix\":\"UL\",\"entrance\":\"UL0-ENT1\","
            + "\"floors\":[{\"heading\":0,\"camera\":\"UL0-ENT1\"},{\"heading\":1,\"camera\":\"UL0-ELV1\"},"
            + "{\"heading\":1,\"camera\":\"UL1-ELV1\"}]}]";
    private PluginResult mResult;
    private AppCompatActivity mActivity;
    private EvmetiaPlugin mPlugin;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EvmetiaSdk sdk = EvmetiaSdk.getInstance();
        sdk.setSdkApiKey("YOUR_EVMETIA_APP_ID");
        setField(sdk, "appContext", context);
        MapInfo map = new MapInfo();
        map.getConfig().put(MapInfo.PROVIDER, MapInfo.PROVIDER_VISIOGLOBE);
        map.getConfig().put(MapInfo.MAP_ID, MAP_ID);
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
        AnalyticsKit.init(sdk);
        setField(sdk, "isReady", true);

        mActivity = Robolectric.buildActivity(AppCompatActivity.class).get();
        mPlugin = new EvmetiaPlugin();
        mPlugin.privateInitialize("EvmetiaPlugin", new CordovaInterfaceImpl(mActivity), null, new CordovaPreferences());
    }

    @Test
    public void showLocationOpensTheMapInExploreMode() throws Exception {
        Intent intent = execute("showLocation", "[40.7005,-73.95]");
        assertEquals(MapViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(MapViewActivity.SHOW_LOCATION, intent.getStringExtra(MapViewActivity.ACTION));
        assertEquals("40.7005", intent.getStringExtra(MapViewActivity.LAT));
        mPlugin.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals("done", mResult.getStrMessage());
    }

    @Test
    public void theMapScreenOpensOnTheOptionsOfTheWebLayer() throws Exception {
        mPlugin.execute("setOptions", new JSONArray("[{\"floors\":[],\"venue\":\"main\",\"prefix\":\"UL\","
                + "\"entrance\":\"UL0-ENT1\"}]"), callback());
        Intent intent = execute("showLocation", "[40.7005,-73.95]");
        MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!map.isFinishing() && map.findViewById(R.id.mapInsideContainer) != null);
    }

    @Test
    public void getDirectionsOpensTheMapWithARouteToAPlace() throws Exception {
        Intent intent = execute("getDirections", "[\"40.7005\",\"-73.9500\",\"UL0-ELV1\"]");
        assertEquals(MapViewActivity.GET_DIRECTIONS, intent.getStringExtra(MapViewActivity.ACTION));
        String poi = intent.getStringExtra(MapViewActivity.POI);
        assertNotNull(new MapDao(MAP_ID).getPlaceByMapId(poi));
    }

    @Test
    public void getPOIsAnswersThePlacesOfTheMap() throws Exception {
        assertTrue(mPlugin.execute("getPOIs", new JSONArray("[\"" + MAP_ID + "\"]"), callback()));
        waitForResult();
        assertEquals(PluginResult.Status.OK.ordinal(), mResult.getStatus());
        JSONArray pois = new JSONArray(mResult.getMessage());
        assertTrue(pois.length() > 0);
        JSONObject poi = pois.getJSONObject(0);
        assertNotNull(poi.getString("poi"));
        assertNotNull(poi.getString("latitude"));
    }

    @Test
    public void getPOIsAnswersItsOwnCallerWhenTheNextCallFollowsAtOnce() throws Exception {
        final PluginResult[] pois = new PluginResult[1];
        assertTrue(mPlugin.execute("getPOIs", new JSONArray("[\"" + MAP_ID + "\"]"), new CallbackContext("2", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                pois[0] = result;
            }
        }));
        mPlugin.execute("setOptions", new JSONArray(OPTIONS), callback());
        long end = System.currentTimeMillis() + 10000;
        while (pois[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(pois[0]);
        assertTrue(new JSONArray(pois[0].getMessage()).length() > 0);
    }

    @Test
    public void setOptionsAreEchoedAndPassedToTheMap() throws Exception {
        JSONArray args = new JSONArray("[{\"venue\":\"main\",\"prefix\":\"L\",\"entrance\":\"E1\"}]");
        assertTrue(mPlugin.execute("setOptions", args, callback()));
        assertEquals(PluginResult.Status.OK.ordinal(), mResult.getStatus());
        assertEquals("main", new JSONObject(mResult.getMessage()).getString("venue"));
        Intent intent = execute("showLocation", "[\"0\",\"0\"]");
        assertEquals("L", intent.getStringExtra("prefix"));
        assertEquals("E1", intent.getStringExtra("entrance"));
    }

    @Test
    public void exploreShowsMarkersOfEachTypeTheFloorMenuAndRelocate() throws Exception {
        MapViewActivity map = openMap("showLocation", "[40.7005,-73.95]");
        for (String type : new String[]{"entrances", "elevators", "restrooms", "stairs", "patientservices"}) {
            assertTrue(type, !((List<?>) getField(map, type)).isEmpty());
        }
        LocationCoordinate here = new LocationCoordinate(40.7004, -73.9499, 2.0, true);
        here.setProviderName("NAOSDK");
        map.onUpdateLocation(here);
        idle(500);
        map.findViewById(R.id.btnRightMenu).performClick();
        PopupMenu floors = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(3, floors.getMenu().size());
        shadowOf(floors).getOnMenuItemClickListener().onMenuItemClick(floors.getMenu().getItem(2));
        idle(500);
        // the second floor's entry of the options names the place the camera goes to
        IndoorMapFragment fragment = (IndoorMapFragment) getField(map, "mapFragment");
        assertEquals(new MapDao(MAP_ID).getPlaceByMapId("UL1-ELV1").getLocation().getAltitude(),
                fragment.getMapManager().getCameraPosition().getAltitude(), 1e-6);
        View relocate = map.findViewById(R.id.btnRelocateMode);
        assertEquals(View.VISIBLE, relocate.getVisibility());
        relocate.performClick();
        assertEquals(View.INVISIBLE, relocate.getVisibility());
    }

    @Test
    public void theMapOpenedAgainAfterAPausedVisitFollowsTheUser() throws Exception {
        mPlugin.execute("setOptions", new JSONArray(OPTIONS), callback());
        ActivityController<MapViewActivity> first = Robolectric.buildActivity(MapViewActivity.class,
                execute("showLocation", "[40.7005,-73.95]")).setup();
        idle(3000);
        // choosing a floor pauses following; the user then leaves the map
        first.get().findViewById(R.id.btnRightMenu).performClick();
        PopupMenu floors = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(floors).getOnMenuItemClickListener().onMenuItemClick(floors.getMenu().getItem(1));
        idle(500);
        first.pause().stop().destroy();
        MapViewActivity map = openMap("showLocation", "[40.7005,-73.95]");
        LocationCoordinate here = new LocationCoordinate(40.7004, -73.9499, 2.0, true);
        here.setProviderName("NAOSDK");
        LocationKit.getLocationProvider().onUpdateLocation(here);
        idle(500);
        assertNotNull(getField(map, "blueDotMarker"));
    }

    @Test
    public void directionsDrawARouteListAndSpeakItsStepsAndHandleOffRoute() throws Exception {
        EvmetiaSdk.getInstance().getMapList().get(0).getConfig().put("text_to_speech", true);
        CoreKit.init(EvmetiaSdk.getInstance());
        TextToSpeech tts = (TextToSpeech) getField(EvmetiaSdk.getSpeechHelper(), "mTextToSpeech");
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        MapViewActivity map = openMap("getDirections", "[\"40.7005\",\"-73.9500\",\"UL1-PS1\"]");
        idle(3000);
        Route route = (Route) getField(map, "appRoute");
        assertTrue(route.getStepList().size() > 1);
        assertEquals(View.VISIBLE, map.findViewById(R.id.layoutMapRouteInstructionInfo).getVisibility());
        assertEquals(route.getStepList().get(0).getInstruction(), shadowOf(tts).getLastSpokenText());
        map.onOptionsItemSelected(new RoboMenuItem(R.id.voiceButton));
        idle(500);
        ListView steps = null;
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if (root.findViewById(R.id.listViewRoute) != null) steps = root.findViewById(R.id.listViewRoute);
        }
        assertEquals(route.getStepList().size(), steps.getAdapter().getCount());
        setField(map, "hasRealStart", true);
        map.onUserOffRoute(false);
        AlertDialog offRoute = (AlertDialog) ShadowDialog.getLatestDialog();
        offRoute.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertTrue(getField(map, "appRoute") != route);
    }

    @Test
    public void aRouteStepShownMovesTheCameraToIt() throws Exception {
        MapViewActivity map = openMap("getDirections", "[\"40.7005\",\"-73.9500\",\"UL1-PS1\"]");
        idle(1000);
        Route route = (Route) getField(map, "appRoute");
        IndoorMapFragment fragment = (IndoorMapFragment) getField(map, "mapFragment");
        LocationCoordinate before = fragment.getMapManager().getCameraPosition();
        fragment.getMapManager().gotoRouteInstruction(route, route.getStepList().size() - 1, true);
        idle(500);
        LocationCoordinate after = fragment.getMapManager().getCameraPosition();
        assertTrue(before.getLatitude() != after.getLatitude() || before.getLongitude() != after.getLongitude());
    }

    @Test
    public void stepsActivityPreloadsTheMapAndReturns() throws Exception {
        StepsActivity steps = Robolectric.buildActivity(StepsActivity.class).setup().get();
        idle(1000);
        IndoorMapFragment fragment = (IndoorMapFragment) getField(steps, "mapFragment");
        assertTrue(fragment.getMapManager() != null && steps.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(steps).getResultCode());
    }

    private MapViewActivity openMap(String action, String args) throws Exception {
        mPlugin.execute("setOptions", new JSONArray(OPTIONS), callback());
        MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, execute(action, args)).setup().get();
        idle(3000);
        return map;
    }

    /** Runs the main thread for that long, letting the map's render thread run what it was handed each 100 ms. */
    private static void idle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            CountDownLatch rendered = new CountDownLatch(1);
            new VgSurfaceView(RuntimeEnvironment.getApplication()).queueEvent(rendered::countDown);
            rendered.await(10, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
    }

    private static Object getField(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private Intent execute(String action, String args) throws Exception {
        assertTrue(mPlugin.execute(action, new JSONArray(args), callback()));
        Intent intent = null;
        long end = System.currentTimeMillis() + 10000;
        while (intent == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            intent = shadowOf(mActivity).getNextStartedActivity();
        }
        assertNotNull(intent);
        return intent;
    }

    private CallbackContext callback() {
        mResult = null;
        return new CallbackContext("1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                mResult = result;
            }
        };
    }

    private void waitForResult() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (mResult == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(mResult);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
