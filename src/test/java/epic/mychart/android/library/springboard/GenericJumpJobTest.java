package epic.mychart.android.library.springboard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.api.classes.WPAPIActivity;
import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * The login types with no screen of the app's own (UrgentCare, ContactVerification,
 * EmailVerification) open the organisation's web page for their link, for the active patient.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GenericJumpJobTest {

    @Test
    public void linksWithoutAScreenOpenTheOrganisationsPage() throws Exception {
        OrgServerStandIn server = OrgServerStandIn.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            WPAPIApplication.initializeApplication(app);
            server.signIn(app);
            ContextProvider.get().setPersonList(WebServer.getWebServer(app), SessionUtil.getCurrentUser(), Collections.singletonList(
                    new PatientAccess("p1", "Jordan Smith", "Jordan", 0, Collections.emptyList(), null, false, null)));
            WPAPIActivityIdentifier[] screens = {new WPAPIActivityIdentifier.OnDemandVideoVisit("unknown"),
                    new WPAPIActivityIdentifier.ContactVerification(), new WPAPIActivityIdentifier.EmailVerification()};
            for (WPAPIActivityIdentifier screen : screens) {
                String page = loadPage(app, WPAPIActivity.makeIntentForActivity(screen.deepLinkUrl(), app));
                assertTrue(page, page.contains("<title>Linked page</title>") && page.contains("Jordan Smith"));
                assertTrue(page, page.contains("epichttp: " + screen.deepLinkUrl()));
            }
        } finally {
            server.stop();
        }
    }

    /** Opens the screen of the intent and returns the page its web view loads. */
    public static String loadPage(Application app, Intent intent) throws Exception {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class, intent).setup().get();
        String url = null;
        long deadline = System.currentTimeMillis() + 10000;
        while (url == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Object shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
            WebView webView = shown instanceof MyChartWebViewFragment ? ((MyChartWebViewFragment) shown).get_webView() : null;
            url = webView == null ? null : shadowOf(webView).getLastLoadedUrl();
        }
        assertNotNull("no page was loaded", url);
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
