package com.brivitra.patientengagement.authentication.passkey;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.UserContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.Collections;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * Registering a central passkey asks the organisation's server for creation options with the user's
 * token; when the server finds no live session for it, registration ends as AUTH_EXPIRATION before
 * any passkey prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PasskeyRegistrationJobTest {
    private static final String SEED = "import sys; sys.path.insert(0, '.'); import server\n"
            + "server.load_parts()\n"
            + "httpd = server.ThreadingHTTPServer(('127.0.0.1', server.PORT), server.Handler)\n"
            + "print('ready', flush=True)\nhttpd.serve_forever()\n";
    private static Process sServer;
    private static int sPort;

    @BeforeClass
    public static void startServer() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            sPort = socket.getLocalPort();
        }
        ProcessBuilder builder = new ProcessBuilder("python3", "-c", SEED).directory(new File("stubs/org-server"));
        builder.environment().put("ORG_SERVER_PORT", String.valueOf(sPort));
        sServer = builder.start();
        new BufferedReader(new InputStreamReader(sServer.getInputStream())).readLine();
    }

    @AfterClass
    public static void stopServer() {
        sServer.destroy();
        // The next stand-in takes the same port: wait until this one has let it go.
        sServer.onExit().join();
    }

    private static <T> T fake(Class<T> type, String id) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getWebServiceUrl": return "http://127.0.0.1:" + sPort + "/MyChart";
                case "getToken": return "no-such-session";
                case "hashCode": return id.hashCode();
                case "equals": return proxy == args[0];
                default: return method.getReturnType() == String.class ? id : null;
            }
        }));
    }

    @Test
    public void registrationAsksTheServerAndStopsWhenTheSessionExpired() throws Exception {
        ContextProvider.get().setContext(fake(IPEOrganization.class, "ORG"),
                Collections.singletonList(fake(IPEUser.class, "P1001")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Object result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                PasskeyUtilities.createCentralPasskey(activity, new UserContext("ORG", "P1001"), continuation));

        assertEquals(IAuthenticationComponentAPI.PasskeyCreationResult.AUTH_EXPIRATION, result);
    }
}
