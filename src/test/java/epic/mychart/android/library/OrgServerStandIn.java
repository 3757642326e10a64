package epic.mychart.android.library;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.Choreographer;

import androidx.compose.ui.platform.AndroidUiDispatcher;

import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SettingsReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The organisation's server stand-in for one test, on a free port, with jsmith's session "tok"
 * already open; signIn puts jsmith in the library's session with that token. As a rule ({@link #signedIn()}) it
 * does both for each test and stops after it; {@link #fresh()} runs it unseeded, as the scripts start it.
 */
public final class OrgServerStandIn extends ExternalResource {
    private static final String SEED = "import sys; sys.path.insert(0, '.'); import server\n"
            + "server.SESSIONS['tok'] = {'id': 'tok', 'username': 'jsmith'}\n"
            + "server.load_parts()\n"
            + "httpd = server.ThreadingHTTPServer(('127.0.0.1', server.PORT), server.Handler)\n"
            + "print('ready', flush=True)\nhttpd.serve_forever()\n";

    private final boolean mSeeded;
    private final LinkedBlockingQueue<String> mOutput = new LinkedBlockingQueue<>();
    private Process mServer;
    /** The server's MyChart root, as the app's URL setting names it. */
    public String url;

    private OrgServerStandIn(boolean seeded) {
        mSeeded = seeded;
    }

    /** A rule: before each test the stand-in starts, the library is initialised and jsmith signed in. */
    public static OrgServerStandIn signedIn() {
        return new OrgServerStandIn(true);
    }

    /**
     * A rule: the whole stand-in as the scripts start it (no session open, no one signed in), and the library
     * initialised with its server setting naming the stand-in.
     */
    public static OrgServerStandIn fresh() {
        return new OrgServerStandIn(false);
    }

    @Override
    protected void before() throws IOException {
        launch();
        Application app = RuntimeEnvironment.getApplication();
        WPAPIApplication.initializeApplication(app);
        if (mSeeded) {
            signIn(app);
        } else {
            WebServer.setOverrideUrl(url);
        }
    }

    @Override
    protected void after() {
        WebServer.setOverrideUrl(null);
        stop();
        drainComposeMainDispatcher();
    }

    /**
     * Lets Compose's main-thread dispatcher (one per JVM) run what the test's screens left before the looper is reset
     * for the next test: else it waits for the dropped message and frame forever, and later tests' screens never
     * redraw.
     */
    public static void drainComposeMainDispatcher() {
        Object main = ((CoroutineContext) AndroidUiDispatcher.Companion.getMain()).get(ContinuationInterceptor.Key);
        for (int i = 0; i < 20 && (Boolean.TRUE.equals(ReflectionHelpers.getField(main, "scheduledTrampolineDispatch"))
                || Boolean.TRUE.equals(ReflectionHelpers.getField(main, "scheduledFrameDispatch"))); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ((Choreographer.FrameCallback) ReflectionHelpers.getField(main, "dispatchCallback")).doFrame(System.nanoTime());
        }
    }

    /** Starts the stand-in and returns once it listens. */
    public static OrgServerStandIn start() throws IOException {
        OrgServerStandIn server = new OrgServerStandIn(true);
        server.launch();
        return server;
    }

    private void launch() throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        List<String> command = mSeeded ? List.of("python3", "-c", SEED) : List.of("python3", "-u", "server.py");
        ProcessBuilder builder = new ProcessBuilder(command).directory(new File("stubs/org-server"))
                .redirectError(ProcessBuilder.Redirect.DISCARD);
        builder.environment().put("ORG_SERVER_PORT", String.valueOf(port));
        mServer = builder.start();
        BufferedReader output = new BufferedReader(new InputStreamReader(mServer.getInputStream()));
        output.readLine();
        url = "http://127.0.0.1:" + port + "/MyChart/";
        new Thread(() -> output.lines().forEach(mOutput::add)).start();
    }

    /** The stand-in's next output line that starts with {@code prefix} (waits up to 10 s; null if none came). */
    public String nextLine(String prefix) throws InterruptedException {
        for (String line; (line = mOutput.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        return null;
    }

    /** Signs jsmith in to the branded organisation, with the stand-in's session token. */
    public void signIn(Context context) {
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

    /**
     * A person on jsmith's account, served by this stand-in; {@code answers} gives further methods' answers as
     * name, value, … pairs; any other method answers false, 0 or null.
     */
    public IPEPatient patient(String id, int index, Object... answers) {
        return (IPEPatient) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IPEPatient.class, IPEPatientIndex.class},
                (proxy, method, args) -> {
                    int answer = Arrays.asList(answers).indexOf(method.getName());
                    if (answer >= 0 && answer % 2 == 0) {
                        return answers[answer + 1];
                    }
                    switch (method.getName()) {
                        case "getIdentifier": return id;
                        case "getPatientIndex": return index;
                        case "getWebServiceUrl": return url;
                        case "hashCode": return id.hashCode();
                        case "equals": return proxy == args[0];
                        default:
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? false : type == int.class ? 0 : null;
                    }
                });
    }

    /** A visit of a person, served by this stand-in. */
    public IPEEncounter encounter(String csn, String uci) {
        return new IPEEncounter() {
            public String getIdentifier() { return csn; }
            public String getUniversalIdentifier() { return uci; }
            public String getWebServiceUrl(UrlType urlType) { return url; }
        };
    }

    /** Stops the stand-in and ends the session. */
    public void stop() {
        mServer.destroy();
        ContextProvider.get().clearContext();
    }
}
