package epic.mychart.android.library.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import epic.mychart.android.library.location.services.AppointmentArrivalService;

/**
 * After the device boots, the appointment monitored for arrival is handed to the monitoring
 * service again; a broadcast without an action is ignored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceEventHandlerJobTest {

    @Test
    public void bootRestartsArrivalMonitoring() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("wp_arrival_monitoring", Context.MODE_PRIVATE).edit()
                .putString("wp_monitored_appointment", "{\"mCsn\":\"4711\",\"mOrganizationId\":\"NYP\"}").apply();
        DeviceEventHandler handler = new DeviceEventHandler();

        handler.onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());

        handler.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppointmentArrivalService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("appt").contains("\"mCsn\":\"4711\""));
    }
}
