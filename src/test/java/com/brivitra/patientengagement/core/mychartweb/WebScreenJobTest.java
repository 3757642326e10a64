package com.brivitra.patientengagement.core.mychartweb;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.medications.MedicationsWebViewDelegate;

/**
 * The web medications list, built as the component bridge builds it, asks the server stand-in for
 * the page of its target and loads it: the page is the signed-in patient's medications list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebScreenJobTest {
    private static final String SEED = "import sys; sys.path.insert(0, '.'); import server\n"
            + "server.DATA['accounts'] = {'users': [{'username': 'ann', 'password': 'pw', 'people': "
            + "[{'id': 'p1', 'name': 'Ann Lee', 'isUser': True}, {'id': 'p2', 'name': 'Ben Lee'}]}]}\n"
            + "server.SESSIONS['tok'] = {'id': 'tok', 'username': 'ann', 'token': 'tok'}\n"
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
                case "getIdentifier": return id;
                case "getWebServiceUrl": return "http://127.0.0.1:" + sPort + "/MyChart/";
                case "getToken": return "tok";
                case "getTheme": return fake(IPETheme.class, id);
                case "currentThemeName": return null;
                case "hashCode": return id.hashCode();
                case "equals": return proxy == args[0];
                default:
                    Class<?> returnType = method.getReturnType();
                    return returnType == boolean.class ? false : returnType == int.class ? 0 : returnType == String.class ? "" : null;
            }
        }));
    }

    @Test
    public void medicationsListLoadsThePatientsPage() throws Exception {
        IPEOrganization organization = fake(IPEOrganization.class, "ORG");
        IPEUser user = fake(IPEUser.class, "p1");
        ContextProvider.get().setContext(organization, Collections.singletonList(user));

        MyChartWebViewFragment fragment = MyChartWebViewFragment.newInstance(new MyChartWebArgs(new UserContext("ORG", "p1"), null, "medslist", null),
                new MedicationsWebViewDelegate(), null, MyChartWebViewFragment.ButtonStyle.NONE);
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class,
                ComponentActivity.makeIntent(org.robolectric.RuntimeEnvironment.getApplication(), fragment)).setup().get();
        MyChartWebViewFragment shown = (MyChartWebViewFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown.getManager() instanceof MedicationsWebViewDelegate);

        String url = null;
        long deadline = System.currentTimeMillis() + 10000;
        while (url == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            WebView webView = shown.get_webView();
            url = webView == null ? null : shadowOf(webView).getLastLoadedUrl();
        }
        assertNotNull("no page was loaded", url);
        assertTrue(url, url.startsWith("http://127.0.0.1:" + sPort + "/MyChart/"));
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page, page.contains("<title>Medications</title>"));
        assertTrue(page, page.contains("Ann Lee"));
        assertTrue(page, page.contains("Lisinopril 10 mg tablet"));
    }
}
