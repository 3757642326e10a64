package epic.mychart.android.library.springboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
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
import java.util.Collections;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIActivity;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * Login types' screens: those with no screen of the app's own (UrgentCare, ContactVerification,
 * EmailVerification) open the organisation's web page for their link, and CareTeam lists the
 * active patient's care team, both from the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GenericJumpJobTest {

    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        ContextProvider.get().setPersonList(WebServer.getWebServer(mApp), SessionUtil.getCurrentUser(), Collections.singletonList(
                new PatientAccess("p1", "Jordan Smith", "Jordan", 0, Collections.singletonList("CARETEAM"), null, false, null)));
    }

    @Test
    public void linksWithoutAScreenOpenTheOrganisationsPage() throws Exception {
        WPAPIActivityIdentifier[] screens = {new WPAPIActivityIdentifier.OnDemandVideoVisit("unknown"),
                new WPAPIActivityIdentifier.ContactVerification(), new WPAPIActivityIdentifier.EmailVerification()};
        for (WPAPIActivityIdentifier screen : screens) {
            String page = loadPage(mApp, WPAPIActivity.makeIntentForActivity(screen.deepLinkUrl(), mApp));
            assertTrue(page, page.contains("<title>Linked page</title>") && page.contains("Jordan Smith"));
            assertTrue(page, page.contains("epichttp: " + screen.deepLinkUrl()));
        }
    }

    @Test
    public void careTeamLinkListsTheActivePatientsTeam() {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class,
                WPAPIActivity.makeIntentForActivity(new WPAPIActivityIdentifier.CareTeam().deepLinkUrl(), mApp)).setup().get();
        RecyclerView list = activity.findViewById(R.id.wp_careteam_providerlist_recyclerview);
        long deadline = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getItemCount());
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
