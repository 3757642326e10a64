package epic.mychart.android.library.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The community loading status: the screens of a feature are told once the organisations linked
 * to the account have loaded its data (two status checks for the test results of jsmith's linked
 * organisations in refutil.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrganizationLookupJobTest {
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
    public void connectionUpdateIsBroadcastOnceLinkedOrganizationsHaveLoaded() throws Exception {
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
        AtomicInteger updates = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.incrementAndGet();
            }
        }, new IntentFilter(OrganizationLookup.ACTION_COMMUNITY_CONNECTION_UPDATE));

        OrganizationLookup.getInstance().setCurrentlyCheckingStatus("47");
        OrganizationLookup.launchLoadingStatusRequest(app);
        idle(2000);
        assertEquals(0, updates.get());

        OrganizationLookup.launchLoadingStatusRequest(app);
        long deadline = System.currentTimeMillis() + 10000;
        while (updates.get() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, updates.get());
    }

    private static void idle(long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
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
