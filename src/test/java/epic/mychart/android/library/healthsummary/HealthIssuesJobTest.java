package epic.mychart.android.library.healthsummary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;


import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.prelogin.WebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Collections;

/**
 * The health issues screen lists the signed-in person's current health issues loaded from the
 * organisation's stand-in (jsmith's own person in health.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HealthIssuesJobTest {
    private static final String SEED = "import sys; sys.path.insert(0, '.'); import server\n"
            + "server.SESSIONS['tok'] = {'id': 'tok', 'username': 'jsmith'}\n"
            + "server.load_parts()\n"
            + "httpd = server.ThreadingHTTPServer(('127.0.0.1', server.PORT), server.Handler)\n"
            + "print('ready', flush=True)\nhttpd.serve_forever()\n";
    private Process mServer;

    @After
    public void tearDown() {
        mServer.destroy();
        ContextProvider.get().clearContext();
    }

    @Test
    public void healthIssuesOfThePersonAreListed() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ProcessBuilder builder = new ProcessBuilder("python3", "-c", SEED).directory(new File("stubs/org-server"));
        builder.environment().put("ORG_SERVER_PORT", String.valueOf(port));
        mServer = builder.start();
        new BufferedReader(new InputStreamReader(mServer.getInputStream())).readLine();
        Application app = RuntimeEnvironment.getApplication();
        WPAPIApplication.initializeApplication(app);
        signIn(app, "http://127.0.0.1:" + port + "/MyChart/");

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HealthIssuesFragment fragment = new HealthIssuesFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = fragment.requireView().findViewById(epic.mychart.android.library.R.id.wp_health_summary_list);
        long deadline = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Asthma", ((HealthIssue) list.getAdapter().getItem(0)).getName());
        assertEquals("Lakeside Community Clinic", ((HealthIssue) list.getAdapter().getItem(2)).getOrganizations().get(0).getOrganizationName());
    }

    private static void signIn(Context context, String url) {
        IPEUser user = new IPEUser() {
            public String getIdentifier() { return "jsmith"; }
            public String getName() { return "Jordan Smith"; }
            public String getNickname() { return "Jordan"; }
            public int getColor(Context c) { return 0; }
            public String getWebServiceUrl(UrlType urlType) { return url; }
            public String getToken(TokenType tokenType) { return "tok"; }
            public String getLocaleString() { return "en-US"; }
            public String getDeviceID() { return "device"; }
            public boolean hasSecurityPoint(String securityPoint) { return false; }
            public String getCommandLocaleString() { return "en-US"; }
            public void getPhoto(Context c, boolean useDefaultPhoto, IImageLoaderListener listener) { }
            public String getSessionAffinityCookie() { return null; }
            public void setSessionAffinityCookie(String cookie) { }
            public void setIsLoginWithCentral(boolean isLoginWithCentral) { }
        };
        ContextProvider.get().setContext(WebServer.getWebServer(context), Collections.singletonList(user));
    }
}
