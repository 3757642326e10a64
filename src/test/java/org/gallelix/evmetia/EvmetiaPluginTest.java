package org.gallelix.evmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AppCompatActivity;
import android.app.Application;
import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** initialize runs the SDK's licence check; no licence host answers here, so the web layer gets the failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EvmetiaPluginTest {
    private PluginResult mResult;

    @Test
    public void initializeIsRefusedByTheLicenceCheck() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        EvmetiaPlugin plugin = new EvmetiaPlugin();
        plugin.privateInitialize("EvmetiaPlugin", new CordovaInterfaceImpl(activity), null, new CordovaPreferences());
        CallbackContext callback = new CallbackContext("1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                mResult = result;
            }
        };
        assertTrue(plugin.execute("initialize", new JSONArray("[\"1\"]"), callback));
        long end = System.currentTimeMillis() + 30000;
        while (mResult == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(PluginResult.Status.ERROR.ordinal(), mResult.getStatus());
        assertEquals("Failed!", mResult.getStrMessage());
    }
}
