package epic.mychart.android.library.accountsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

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

import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.SettingsReader;

/**
 * Setting up a passcode registers this device for the signed-in user with the server stand-in:
 * the device gets a token; a user other than the signed-in one gets none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddDeviceJobTest {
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
    public void deviceIsRegisteredForSignedInUserOnly() throws Exception {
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

        AddDeviceResponse own = addDevice("jsmith");
        assertEquals(AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED, own.getStatus());
        assertNotNull(own.getDeviceToken());
        assertNotEquals(AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED, addDevice("rjones").getStatus());
    }

    private static AddDeviceResponse addDevice(String username) {
        String[] answer = new String[1];
        AccountSettings.addDevice(username, "", SettingsReader.getDeviceId(), new AccountSettings.DeviceCallback() {
            public void onSuccess(String data) { answer[0] = data; }
            public void onFailure(ServiceError info) { answer[0] = ""; }
        });
        long deadline = System.currentTimeMillis() + 10000;
        while (answer[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ResponseParser.parse(answer[0], "AddDeviceResponse", AddDeviceResponse.class);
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
