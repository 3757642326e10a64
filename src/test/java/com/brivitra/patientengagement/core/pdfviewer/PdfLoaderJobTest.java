package com.brivitra.patientengagement.core.pdfviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.PatientContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * The PDF loader fetches a generated document of the patient from the server stand-in (through
 * its blob ticket) and shows it in a PDF fragment, titled with the document's label.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PdfLoaderJobTest {

    static class Handler implements IPDFLoaderHandler {
        static String sAudited;

        public void handleAudit(PatientContext patientContext, String dcsID) { sAudited = dcsID; }
        public void afterDataLoaded(PatientContext patientContext, Context context) { }
        public void handleError(Activity activity, IComponentHost componentHost) { }
    }

    @Test
    public void generatedDocumentIsLoadedAndShown() throws Exception {
        OrgServerStandIn server = OrgServerStandIn.start();
        try {
            Application context = RuntimeEnvironment.getApplication();
            WPAPIApplication.initializeApplication(context);
            server.signIn(context);
            PatientContext patient = new PatientContext(WebServer.getWebServer(context).getIdentifier(), "jsmith", "jsmith");
            PEPdfLoaderFragment loader = PEPdfLoaderFragment.newInstance(patient, "DCS-1002", null, new Handler(), "", null);
            ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class,
                    ComponentActivity.makeIntent(context, loader)).setup().get();
            Fragment screen = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);

            long deadline = System.currentTimeMillis() + 10000;
            Fragment shown = null;
            while (shown == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                shown = screen.getChildFragmentManager().findFragmentById(R.id.wp_pdf_loader_fragment);
            }
            assertTrue(shown instanceof PdfFragment);
            assertEquals("DCS-1002", Handler.sAudited);
            assertEquals(View.GONE, screen.requireView().findViewById(R.id.wp_avs_pdf_fragment_loadingview).getVisibility());
            assertEquals("Immunization Record", activity.getTitle().toString());
            String pdf = new String(Files.readAllBytes(new File(context.getCacheDir(), "document-data.pdf").toPath()), StandardCharsets.ISO_8859_1);
            assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("Influenza 2026-10-12"));
        } finally {
            server.stop();
        }
    }
}
