package epic.mychart.android.library.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEUser;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Views.FutureAppointmentItemView;
import epic.mychart.android.library.appointments.Views.PastAppointmentItemView;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * F1: the appointment list shows the patient's upcoming and past visits from the stand-in, a past
 * visit's notes and its After Visit Summary page show its summary, the loaded list offers scheduling
 * (the organisation's web page); a patient without the appointment features gets no list screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w400dp-h2000dp")
public class AppointmentListJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> mScreens = new ArrayList<>();

    @After
    public void tearDown() {
        // The screens close, and their refresh receivers with them, as when the user leaves them.
        for (ActivityController<?> screen : mScreens) {
            screen.destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        mScreens.add(screen);
        return screen.get();
    }

    @Test
    public void listShowsUpcomingAndPastVisits() {
        List<View> rows = openList();
        List<String> future = new ArrayList<>();
        List<String> past = new ArrayList<>();
        for (View row : rows) {
            if (row instanceof FutureAppointmentItemView) {
                future.add(((TextView) row.findViewById(R.id.wp_appointment_visit_title)).getText().toString());
            } else if (row instanceof PastAppointmentItemView) {
                past.add(((TextView) row.findViewById(R.id.wp_appointment_visit_name_label)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("Office Visit", "Lab Draw"), future);
        assertEquals(Arrays.asList("Follow-Up"), past);
    }

    @Test
    public void pastVisitNotesShowItsSummary() {
        View pastRow = null;
        for (View row : openList()) {
            pastRow = row instanceof PastAppointmentItemView ? row : pastRow;
        }
        pastRow.findViewById(R.id.wp_past_appointment_notes_icon_text_button).performClick();
        Intent notes = shadowOf(mApp).getNextStartedActivity();
        AppointmentAfterVisitSummaryActivity activity = Robolectric.buildActivity(AppointmentAfterVisitSummaryActivity.class, notes).setup().get();
        long deadline = System.currentTimeMillis() + 10000;
        while (activity.findViewById(R.id.wp_PastAppointment_VisitSummary) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        ViewGroup summary = activity.findViewById(R.id.wp_PastAppointment_VisitSummary);
        assertEquals("Dr. Ana Ruiz", ((TextView) activity.findViewById(R.id.wp_PastAppointment_ProviderName)).getText().toString());
        assertTrue(texts(summary).contains("Patellar tendinitis, right knee"));
    }

    @Test
    public void pastVisitSummaryOpensItsWebPage() throws Exception {
        View pastRow = null;
        for (View row : openList()) {
            pastRow = row instanceof PastAppointmentItemView ? row : pastRow;
        }
        pastRow.findViewById(R.id.wp_past_appointment_avs_icon_text_button).performClick();
        AppointmentAvsWebViewActivity activity = open(AppointmentAvsWebViewActivity.class, shadowOf(mApp).getNextStartedActivity());
        String loaded = null;
        long deadline = System.currentTimeMillis() + 15000;
        while (loaded == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            WebView webView = activity.findViewById(R.id.WebView_WebView);
            loaded = webView == null ? null : shadowOf(webView).getLastLoadedUrl();
        }
        try (InputStream in = new URL(loaded).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Patellar tendinitis, right knee"));
        }
    }

    @Test
    public void futureVisitOpensItsDetail() {
        IPEUser user = SessionUtil.getCurrentUser();
        IPEUser reviewer = (IPEUser) Proxy.newProxyInstance(IPEUser.class.getClassLoader(), new Class<?>[]{IPEUser.class},
                (proxy, method, args) -> method.getName().equals("hasSecurityPoint") ? Arrays.asList("APPTREVIEW", "PROVIDER_PHOTOS").contains(args[0]) : method.invoke(user, args));
        ContextProvider.get().setContext(WebServer.getWebServer(mApp), Collections.singletonList(reviewer));
        View futureRow = null;
        for (View row : openList()) {
            futureRow = futureRow == null && row instanceof FutureAppointmentItemView ? row : futureRow;
        }
        futureRow.findViewById(R.id.wp_future_appointment_card_view).performClick();
        Intent detail = null;
        long deadline = System.currentTimeMillis() + 10000;
        while ((detail = shadowOf(mApp).getNextStartedActivity()) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        ComponentActivity activity = open(ComponentActivity.class, detail);
        FutureAppointmentFragment fragment = (FutureAppointmentFragment) activity.getSupportFragmentManager().getFragments().get(0);
        while (fragment.viewModel.getAppointment() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("C1001", fragment.viewModel.getAppointment().getCsn());
        assertEquals("East Tower Clinic", fragment.viewModel.getAppointment().getLocation());
        // The visit's provider shows their photo from the stand-in (photos/PROV1.png, 48 pixels wide).
        ImageView photo;
        while (((photo = activity.findViewById(R.id.wp_provider_image_view)) == null || photo.getDrawable() == null)
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(48, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void csnLaunchOpensItsVisitOnlyOnFirstCreation() {
        IPEUser user = SessionUtil.getCurrentUser();
        IPEUser reviewer = (IPEUser) Proxy.newProxyInstance(IPEUser.class.getClassLoader(), new Class<?>[]{IPEUser.class},
                (proxy, method, args) -> method.getName().equals("hasSecurityPoint") ? "APPTREVIEW".equals(args[0]) : method.invoke(user, args));
        ContextProvider.get().setContext(WebServer.getWebServer(mApp), Collections.singletonList(reviewer));
        setPatient("APPOINTMENTS", "RECENTAPPTS");
        ActivityController<ComponentActivity> screen = Robolectric.buildActivity(ComponentActivity.class,
                AppointmentListFragment.createIntent(mApp, "C1001")).setup();
        mScreens.add(screen);
        Intent detail = shadowOf(mApp).getNextStartedActivity();
        assertTrue(detail.getExtras().toString().contains("C1001"));
        // Rotated: the restored list does not open the visit a second time.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void loadedListOffersScheduling() {
        openList();
        View schedule = mScreens.get(0).get().findViewById(R.id.wp_appointment_schedule_bottom_button);
        assertEquals(View.VISIBLE, schedule.getVisibility());
        schedule.performClick();
        assertEquals(WebSchedulingActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    private List<View> openList() {
        setPatient("APPOINTMENTS", "RECENTAPPTS");
        ComponentActivity activity = open(ComponentActivity.class, AppointmentListFragment.createIntent(mApp));
        RecyclerView list = activity.findViewById(R.id.appointments_list_recycler_view);
        List<View> rows = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 10000;
        while (rows.size() < 6 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1200, 6000);
            rows.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void patientWithoutAppointmentFeaturesGetsNoList() {
        setPatient("APPOINTMENTS");
        assertNull(AppointmentListFragment.createIntent(mApp));
    }

    private void setPatient(String... securityPoints) {
        PatientAccess patient = new PatientAccess("p1", "Jordan Smith", "Jordan", 0, Arrays.asList(securityPoints), null, false, null);
        ContextProvider.get().setPersonList(WebServer.getWebServer(mApp), SessionUtil.getCurrentUser(), Arrays.asList(patient));
    }
}
