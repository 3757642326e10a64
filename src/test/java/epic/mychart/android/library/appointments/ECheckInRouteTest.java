package epic.mychart.android.library.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.session.ContextProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Arrays;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIActivity;
import epic.mychart.android.library.api.classes.WPAPIAppointmentLocationManager;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentServiceClient;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.location.AppointmentArrivalCoordinator;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * The "Appointments" screen of the shell: the e-check-in link of the monitored appointment opens
 * its check-in page for a patient with e-check-in, and no screen for a patient without it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ECheckInRouteTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void monitoredAppointmentOpensItsCheckInPage() throws Exception {
        setPatient("APPOINTMENTS", "ECHECKIN");
        Appointment[] loaded = new Appointment[1];
        AppointmentServiceClient.loadAppointment("C1001", new AppointmentServiceClient.AppointmentLoadListener() {
            public void onAppointmentLoaded(Appointment appointment) { loaded[0] = appointment; }
            public void onAppointmentLoadFailed(ErrorResult error) { }
        });
        long deadline = System.currentTimeMillis() + 15000;
        while (loaded[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        AppointmentArrivalCoordinator.scheduleArrival(mApp, loaded[0], 0);

        Intent intent = echeckInIntent();
        assertEquals(WebCheckInOnlineActivity.class.getName(), intent.getComponent().getClassName());
        WebCheckInOnlineActivity activity = Robolectric.buildActivity(WebCheckInOnlineActivity.class, intent).setup().get();
        String url = null;
        while (url == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            WebView webView = activity.findViewById(R.id.WebView_WebView);
            url = webView == null ? null : shadowOf(webView).getLastLoadedUrl();
        }
        assertNotNull(url);
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The stand-in dates its visits from the day (UTC) it started, the day before now when a run passed midnight.
            LocalDate today = LocalDate.now(ZoneOffset.UTC);
            assertTrue(page, page.contains("Office Visit, " + today.plusDays(10) + "T09:30:00 at East Tower Clinic")
                    || page.contains("Office Visit, " + today.plusDays(9) + "T09:30:00 at East Tower Clinic"));
        }

        setPatient("APPOINTMENTS");
        assertNull(echeckInIntent());
    }

    @Test
    public void pageLinkToUpperCaseDeepLinkOpensItsScreen() {
        setPatient("APPOINTMENTS", "RECENTAPPTS", "ECHECKIN");
        WebCheckInOnlineActivity activity = Robolectric.buildActivity(WebCheckInOnlineActivity.class,
                WebCheckInOnlineActivity.createIntent(mApp, "C1001", null, false, false, false)).setup().get();
        WebView webView = null;
        String url = null;
        long deadline = System.currentTimeMillis() + 15000;
        while (url == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            webView = activity.findViewById(R.id.WebView_WebView);
            url = webView == null ? null : shadowOf(webView).getLastLoadedUrl();
        }
        String link = url.split("\\?")[0] + "?next=EPICHTTP://appointments";
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        assertEquals(ComponentActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    private Intent echeckInIntent() {
        return WPAPIActivity.makeIntentForActivity(new WPAPIActivityIdentifier.EcheckIn(
                WPAPIAppointmentLocationManager.getCurrentMonitoredAppointment(mApp).getCsn(), false).deepLinkUrl(), mApp);
    }

    private void setPatient(String... securityPoints) {
        ContextProvider.get().setPersonList(WebServer.getWebServer(mApp), SessionUtil.getCurrentUser(), Arrays.asList(
                new PatientAccess("p1", "Jordan Smith", "Jordan", 0, Arrays.asList(securityPoints), null, false, null)));
    }
}
