package epic.mychart.android.library.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEUser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentServiceClient;
import epic.mychart.android.library.appointments.Views.EcheckinDetailView;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * F1 cancel against the server stand-in: the cancel screen opened as the appointment screen opens
 * it (a direct cancel) refuses a cancel without the reason the organisation requires, then cancels
 * with one, and the visit leaves the list; the cancel button of the visit's details opens that screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CancelAppointmentJobsTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // jsmith holds the cancel and e-check-in security points (accounts.json); the organisation
        // serves its pages in mobile form (MobileOptimizedWeb), which e-check-in needs.
        IPEUser user = SessionUtil.getCurrentUser();
        List<String> points = Arrays.asList("APPTCANCEL", "APPTDIRCANCEL", "APPTREVIEW", "ECHECKIN", "MobileOptimizedWeb");
        IPEUser withPoints = (IPEUser) Proxy.newProxyInstance(IPEUser.class.getClassLoader(), new Class<?>[] {IPEUser.class},
                (proxy, method, args) -> method.getName().equals("hasSecurityPoint") ? points.contains(args[0]) : method.invoke(user, args));
        ContextProvider.get().setContext(WebServer.getWebServer(app), Collections.singletonList(withPoints));
    }

    @Test
    public void directCancelNeedsAReasonThenRemovesTheVisit() {
        Appointment visit = find(fetch(), "1001");
        CancelAppointmentActivity activity = Robolectric.buildActivity(CancelAppointmentActivity.class,
                CancelAppointmentActivity.newIntent(RuntimeEnvironment.getApplication(), visit, true)).setup().get();
        View reasons = activity.findViewById(R.id.wp_reason_root);
        idleUntil(() -> reasons.getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.CancelAppt_CancelButton).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.wp_cancelappt_reasonrequiredmsg), message.getText().toString());
        assertFalse(activity.isFinishing());

        activity.reasonSelector.setSelectedIndex(0);
        activity.findViewById(R.id.CancelAppt_CancelButton).performClick();
        idleUntil(activity::isFinishing);
        assertEquals(101, shadowOf(activity).getResultCode());
        assertEquals(null, find(fetch(), "1001"));
        assertTrue(find(fetch(), "1002") != null);
    }

    @Test
    public void cancelButtonOfTheDetailsOpensTheCancelScreen() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentActivity details = Robolectric.buildActivity(ComponentActivity.class, FutureAppointmentFragment.createWaitListIntent(
                app, "C1001", false, new OrganizationInfo(false), null, false)).setup().get();
        FutureAppointmentFragment fragment = (FutureAppointmentFragment) details.getSupportFragmentManager().getFragments().get(0);
        idleUntil(() -> fragment.viewModel.getAppointment() != null && details.findViewById(R.id.wp_cancel_button) != null);
        details.findViewById(R.id.wp_cancel_button).performClick();
        Intent cancel = shadowOf(app).getNextStartedActivity();
        assertEquals(CancelAppointmentActivity.class.getName(), cancel.getComponent().getClassName());
    }

    /** F1: a visit with questionnaires shows them in its details; they open on the server's questionnaire page. */
    @Test
    public void questionnaireRowOfTheDetailsOpensTheVisitsQuestionnaires() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentActivity details = Robolectric.buildActivity(ComponentActivity.class, FutureAppointmentFragment.createWaitListIntent(
                app, "C1001", false, new OrganizationInfo(false), null, false)).setup().get();
        ArrayList<View> buttons = new ArrayList<>();
        idleUntil(() -> {
            details.getWindow().getDecorView().findViewsWithText(buttons, "Questionnaires", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            return !buttons.isEmpty();
        });
        buttons.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        buttons.clear();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(buttons, "Questionnaires", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
        Intent questionnaires = shadowOf(app).getNextStartedActivity();
        assertEquals(WebAppointmentQuestionnairesActivity.class.getName(), questionnaires.getComponent().getClassName());
        assertTrue(questionnaires.getExtras().toString().contains("C1001"));
    }

    /** F1: a visit whose e-check-in is open shows it in its details; its Start opens the visit's e-check-in page. */
    @Test
    public void eCheckInRowOfTheDetailsOpensTheVisitsCheckIn() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentActivity details = Robolectric.buildActivity(ComponentActivity.class, FutureAppointmentFragment.createWaitListIntent(
                app, "C1002", false, new OrganizationInfo(false), null, false)).setup().get();
        View[] row = new View[1];
        idleUntil(() -> (row[0] = find(details.getWindow().getDecorView(), EcheckinDetailView.class)) != null);
        row[0].findViewById(R.id.wp_icon_text_button).performClick();
        Intent checkIn = shadowOf(app).getNextStartedActivity();
        assertEquals(WebCheckInOnlineActivity.class.getName(), checkIn.getComponent().getClassName());
        assertTrue(checkIn.getExtras().toString().contains("C1002"));
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Appointment find(List<?> list, String id) {
        for (Object a : list) {
            if (id.equals(((Appointment) a).getId())) {
                return (Appointment) a;
            }
        }
        return null;
    }

    private static List<?> fetch() {
        Object[] answer = new Object[1];
        AppointmentServiceClient.fetchAppointments(0, new AppointmentServiceClient.AppointmentsListener() {
            public void onAppointmentsLoaded(List<Appointment> appointments) { answer[0] = appointments; }
            public void onError(ErrorResult error) { answer[0] = error; }
        });
        idleUntil(() -> answer[0] != null);
        return (List<?>) answer[0];
    }
}
