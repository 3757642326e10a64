package org.gallelix.evmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.analytics.AnalyticsKit;
import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.data.DataKit;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.map.MapKit;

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
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * W2-W5: the plugin's jobs behind the licence check. The licence check is not run: each test puts
 * the SDK in the state that initAsync leaves after a granted licence (one bundled map, kits started).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EvmetiaPluginJobsTest {
    private static final int MAP_ID = 1;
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
    public void setOptionsAreEchoedAndPassedToTheMap() throws Exception {
        JSONArray args = new JSONArray("[{\"venue\":\"main\",\"prefix\":\"L\",\"entrance\":\"E1\"}]");
        assertTrue(mPlugin.execute("setOptions", args, callback()));
        assertEquals(PluginResult.Status.OK.ordinal(), mResult.getStatus());
        assertEquals("main", new JSONObject(mResult.getMessage()).getString("venue"));
        Intent intent = execute("showLocation", "[\"0\",\"0\"]");
        assertEquals("L", intent.getStringExtra("prefix"));
        assertEquals("E1", intent.getStringExtra("entrance"));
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
