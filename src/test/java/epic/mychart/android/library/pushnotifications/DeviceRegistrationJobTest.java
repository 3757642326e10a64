package epic.mychart.android.library.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.api.classes.WPAPIFirebaseMessagingService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** S7: a new push token registers this device with the signed-in organisation; signed out, nothing is sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceRegistrationJobTest {

    @Test
    public void newTokenRegistersTheDeviceOnlyWhenSignedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WPAPIApplication.initializeApplication(app);
        // Signed out: the session is one per JVM, and a test run before this one may have left someone signed in.
        ContextProvider.get().clearContext();
        WPAPIFirebaseMessagingService messaging = Robolectric.buildService(WPAPIFirebaseMessagingService.class).create().get();
        messaging.onNewToken("tok-signed-out");
        assertNull(shadowOf(app).getNextStartedService());

        OrgServerStandIn server = OrgServerStandIn.start();
        try {
            server.signIn(app);
            List<Boolean> results = new ArrayList<>();
            BroadcastManager.registerLocalReceiver(app, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    results.add(intent.getBooleanExtra(RegistrationIntentService.EXTRA_PUSH_NOTIFICATION_REGISTRATION_RESULT, false));
                }
            }, RegistrationIntentService.ACTION_PUSH_NOTIFICATION_REGISTRATION_COMPLETE);
            messaging.onNewToken("tok-1");
            Intent started = shadowOf(app).getNextStartedService();
            Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
            for (long end = System.currentTimeMillis() + 10000; results.isEmpty() && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(List.of(true), results);
            assertTrue(Device.isPushNotificationsEnabled());
        } finally {
            server.stop();
        }
    }
}
