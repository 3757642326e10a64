package epic.mychart.android.library.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentServiceClient;
import epic.mychart.android.library.appointments.Services.GetVisitGuideResponse;
import epic.mychart.android.library.customobjects.ErrorResult;

/**
 * F1/F2 against the server stand-in: the appointment list of a patient on the account (and the
 * scheduling mode it gives), the pre-visit guide polled until ready, and a visit booked on the web
 * scheduling page showing in the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppointmentServiceJobsTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();
    private String mRoot;

    @Before
    public void setUp() throws Exception {
        mRoot = mServer.url;
    }

    @Test
    public void listLoadsForEachPatientAndRefusesAMissingOne() {
        Object own = fetch(0);
        assertEquals(3, ((List<?>) own).size());
        assertEquals("C0901", ((Appointment) ((List<?>) own).get(0)).getCsn());
        assertTrue(AppointmentServiceClient.isWebSchedulingAvailable());
        assertEquals(1, ((List<?>) fetch(1)).size());
        assertTrue(fetch(7) instanceof ErrorResult);
    }

    @Test
    public void visitGuideIsPolledUntilReady() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GetVisitGuideResponse[] loaded = new GetVisitGuideResponse[1];
        VisitGuideDialogFragment dialog = VisitGuideDialogFragment.newInstance();
        dialog.setListener(response -> loaded[0] = response);
        dialog.show(activity.getSupportFragmentManager(), "pvg");
        long deadline = System.currentTimeMillis() + 15000;
        while (loaded[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(loaded[0]);
        assertEquals(2, dialog.retryCount);
        assertEquals("%PDF", new String(loaded[0].getDocument(), 0, 4));
    }

    @Test
    public void visitBookedOnWebPageShowsInList() throws Exception {
        IAppointmentComponentAPI.IAppointmentProvider provider = new IAppointmentComponentAPI.IAppointmentProvider() {
            public PEOrganizationInfo getPEOrganization() { return null; }
            public String getId() { return "PROV2"; }
            public boolean canDirectSchedule() { return true; }
        };
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = WebSchedulingActivity.makeCareTeamSchedulingIntent(app, provider);
        WebSchedulingActivity activity = Robolectric.buildActivity(WebSchedulingActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.WebView_WebView);
        String page = get(shadowOf(webView).getLastLoadedUrl());
        assertTrue(page.contains("Dr. Ben Okafor") && !page.contains("Dr. Ana Ruiz"));
        String link = page.substring(page.indexOf("href=\"") + 6, page.indexOf("\"", page.indexOf("href=\"") + 6)).replace("&amp;", "&");
        HttpURLConnection booking = open(mRoot + link);
        String done = mRoot + booking.getHeaderField("Location");
        assertTrue(activity.handleWorkflowUri(Uri.parse(done)));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String csn = shadowOf(activity).getResultIntent().getStringExtra("csn");
        boolean listed = false;
        for (Object a : (List<?>) fetch(0)) {
            listed |= csn.equals(((Appointment) a).getCsn());
        }
        assertTrue(listed);
        assertTrue(get(mRoot + link).contains("no longer available"));
    }

    private static Object fetch(int index) {
        Object[] answer = new Object[1];
        AppointmentServiceClient.fetchAppointments(index, new AppointmentServiceClient.AppointmentsListener() {
            public void onAppointmentsLoaded(List<Appointment> appointments) { answer[0] = appointments; }
            public void onError(ErrorResult error) { answer[0] = error; }
        });
        long deadline = System.currentTimeMillis() + 10000;
        while (answer[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer[0];
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Cookie", "ORGSESSION=tok");
        connection.getResponseCode();
        return connection;
    }

    private static String get(String url) throws Exception {
        try (Scanner scanner = new Scanner(open(url).getInputStream()).useDelimiter("\\A")) {
            return scanner.next();
        }
    }
}
