package com.brivitra.patientengagement.core.mychartweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;

import com.brivitra.patientengagement.core.file.FileViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.components.ComponentActivity;

/**
 * A file the organisation's web page offers for download (a billing statement) is fetched with the
 * page's session and opens in the file viewer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebDownloadJobTest {

    @Test
    public void aDownloadFromTheWebPageOpensInTheFileViewer() throws Exception {
        OrgServerStandIn server = OrgServerStandIn.start();
        try {
            Application context = RuntimeEnvironment.getApplication();
            WPAPIApplication.initializeApplication(context);
            server.signIn(context);
            String host = Uri.parse(server.url).getHost();
            MyChartWebViewFragment fragment = MyChartWebViewFragment.newInstance(
                    new DirectUrlArgs(server.url + "Home", Collections.singletonList(host), host));
            ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class,
                    ComponentActivity.makeIntent(context, fragment)).setup().get();
            MyChartWebViewFragment shown = (MyChartWebViewFragment) activity.getSupportFragmentManager()
                    .findFragmentById(android.R.id.content);
            CookieManager.getInstance().setCookie(server.url, "ORGSESSION=tok");

            String document = server.url + "billing/statementdocument?BillingAccountID=p1&DocumentID=D1";
            shadowOf(shown.get_webView()).getDownloadListener().onDownloadStart(document, "MyChart",
                    "attachment; filename=\"statement.pdf\"", "application/pdf", 0);

            Intent started = null;
            long deadline = System.currentTimeMillis() + 10000;
            while (started == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                started = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(20);
            }
            assertNotNull("the file viewer was not opened", started);
            assertEquals(FileViewActivity.class.getName(), started.getComponent().getClassName());
            Uri fileUri = started.getParcelableExtra("FileViewActivity#FILE_URI");
            assertEquals("application/pdf", started.getStringExtra("FileViewActivity#FILE_MIME_TYPE"));
            byte[] bytes = Files.readAllBytes(new File(fileUri.getPath()).toPath());
            assertTrue(new String(bytes, "latin1").startsWith("%PDF"));
            assertTrue(new String(bytes, "latin1").contains("Statement S1"));
        } finally {
            server.stop();
        }
    }
}
