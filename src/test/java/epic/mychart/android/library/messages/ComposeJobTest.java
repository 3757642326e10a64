package epic.mychart.android.library.messages;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.brivitra.patientengagement.core.component.IMessagesComponentAPI;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Date;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SettingsReader;

/**
 * Asking a provider of the care team a question: the server stand-in takes the message, the screen
 * says it was sent and closes once that is dismissed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComposeJobTest {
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
    public void questionToCareTeamProviderIsSent() throws Exception {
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

        ComposeActivity activity = Robolectric.buildActivity(ComposeActivity.class,
                ComposeActivity.makeIntent(app, provider("PROV1"))).setup().get();
        ((EditText) activity.findViewById(R.id.wp_compose_subject)).setText("Refill question");
        ((EditText) activity.findViewById(R.id.wp_compose_body)).setText("Can I take it with food?");
        activity.findViewById(R.id.wp_compose_send).performClick();
        long deadline = System.currentTimeMillis() + 10000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog sent = ShadowDialog.getLatestDialog();
        assertTrue(sent.isShowing());
        sent.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private static IMessagesComponentAPI.IMessageProvider provider(String id) {
        return new IMessagesComponentAPI.IMessageProvider() {
            public String getId() { return id; }
            public String getPcpType() { return null; }
            public boolean isPcp() { return true; }
            public String getPhotoUrl() { return null; }
            public Date getOutOfContactEndDate() { return null; }
            public PEOrganizationInfo getPEOrganizationForMessage() { return null; }
            public boolean isIdEncrypted() { return false; }
        };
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
            public String getDeviceID() { return SettingsReader.getDeviceId(); }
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
