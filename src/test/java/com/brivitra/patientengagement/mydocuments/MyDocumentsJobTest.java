package com.brivitra.patientengagement.mydocuments;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyDocumentsComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * My Documents, built by the documents component, loads the signed-in patient's document center
 * from the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyDocumentsJobTest {

    @Test
    public void myDocumentsLoadsThePatientsDocumentCenter() throws Exception {
        OrgServerStandIn server = OrgServerStandIn.start();
        try {
            Application context = RuntimeEnvironment.getApplication();
            WPAPIApplication.initializeApplication(context);
            server.signIn(context);
            PatientContext patientContext = new PatientContext(WebServer.getWebServer(context).getIdentifier(), "jsmith", "jsmith");
            MyChartWebViewFragment fragment = (MyChartWebViewFragment) ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.MyDocuments, IMyDocumentsComponentAPI.class).getMyDocumentsFragment(patientContext, context);
            ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class,
                    ComponentActivity.makeIntent(context, fragment)).setup().get();
            MyChartWebViewFragment shown = (MyChartWebViewFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);

            String url = null;
            long deadline = System.currentTimeMillis() + 10000;
            while (url == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                WebView webView = shown.get_webView();
                url = webView == null ? null : shadowOf(webView).getLastLoadedUrl();
            }
            assertNotNull("no page was loaded", url);
            String page;
            try (InputStream in = new URL(url).openStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            assertTrue(page, page.contains("<title>Documents</title>"));
            assertTrue(page, page.contains("Consent to treat (to sign)"));
        } finally {
            server.stop();
        }
    }
}
