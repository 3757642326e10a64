package epic.mychart.android.library.onmyway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.session.ContextProvider;

import org.junit.Before;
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
import java.util.Arrays;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.general.DeepLinkRouter;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * F4: the On My Way link opens the On My Way page through a login token fetched from the server
 * stand-in for the signed-in session, and a destination link on it asks for directions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnMyWayJobsTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContextProvider.get().setPersonList(WebServer.getWebServer(app), SessionUtil.getCurrentUser(), Arrays.asList(
                new PatientAccess("p1", "Jordan Smith", "Jordan", 0, Arrays.asList("APPOINTMENTS"), null, false, null),
                new PatientAccess("p2", "Riley Smith", "Riley", 0, Arrays.asList("APPOINTMENTS"), null, false, null)));
    }

    @Test
    public void pageOpensWithLoginTokenAndLinksToDirections() throws Exception {
        Intent opened = DeepLinkRouter.makeIntentForActivity("epichttp://onmyway", null, RuntimeEnvironment.getApplication());
        assertEquals(WebOnMyWayActivity.class.getName(), opened.getComponent().getClassName());
        WebOnMyWayActivity activity = Robolectric.buildActivity(WebOnMyWayActivity.class, opened).setup().get();
        String loaded = null;
        long deadline = System.currentTimeMillis() + 15000;
        while (loaded == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            WebView webView = activity.findViewById(R.id.WebView_WebView);
            loaded = webView == null ? null : shadowOf(webView).getLastLoadedUrl();
        }
        assertNotNull(loaded);
        assertTrue(loaded.contains("/MyChart/mobile/checkin/page?token="));
        String page;
        try (InputStream in = new URL(loaded).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page.contains("Directions to East Tower Clinic"));
        String link = page.substring(page.indexOf("href=\"") + 6, page.indexOf("\"", page.indexOf("href=\"") + 6));
        assertTrue(activity.launchPdfViewer(Uri.parse(loaded).buildUpon().encodedQuery(link.substring(1)).build()));
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals("40.7649,-73.9542", Uri.parse(directions.getDataString()).getQueryParameter("destination"));
        // The token opened its page once.
        assertEquals(403, ((java.net.HttpURLConnection) new URL(loaded).openConnection()).getResponseCode());
    }
}
