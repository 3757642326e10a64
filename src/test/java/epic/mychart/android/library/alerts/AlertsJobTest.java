package epic.mychart.android.library.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.alerts.models.BaseAlert;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.messages.MessagesActivity;

/**
 * The signed-in person's alerts from the server stand-in: most urgent first, with their texts, the
 * new-messages alert counting the unread inbox and opening the messages; an alert kind the server
 * does not offer a screen for is left out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlertsJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @Test
    public void alertsOfTheServerAreShownMostUrgentFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        AtomicReference<List<BaseAlert>> loaded = new AtomicReference<>();
        AlertManager.getInstance().handleLogout(app, null);
        AlertManager.getInstance().getAlerts(app, null, new AlertManager.AlertsListener() {
            public void onAlertsLoaded(List<BaseAlert> alerts) { loaded.set(alerts); }
            public void onAlertsFailed(ErrorResult error) { throw new AssertionError(error.getThrowable()); }
        });
        long deadline = System.currentTimeMillis() + 10000;
        while (loaded.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<BaseAlert> alerts = loaded.get();
        assertNotNull(alerts);
        assertEquals(3, alerts.size());
        assertEquals("2 new messages, the newest from Dr. Anna Patel: Your lab results are ready",
                alerts.get(0).getDisplayString(app));
        assertEquals(MessagesActivity.class.getName(), alerts.get(0).getLaunchIntent(app).getComponent().getClassName());
        assertTrue(alerts.get(1).getDisplayString(app).startsWith("2 new test results, the newest Lipid panel from "
                + LocalDate.now(ZoneOffset.UTC).minusDays(4).format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US))));
        assertEquals("Sign up for paperless billing.", alerts.get(2).getDisplayString(app));
    }
}
