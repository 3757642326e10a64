package epic.mychart.android.library.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Views.StandAloneOfferView;
import epic.mychart.android.library.appointments.Views.VideoVisitBannerView;
import epic.mychart.android.library.appointments.Views.WaitListDetailView;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * F1 wait list and banner: an offer of an earlier time for jsmith's lab draw is answered from the list's offer row
 * and from the wait-list row of the visit's details, and the answer changes the stand-in's visit; a video visit's
 * details show the video banner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WaitListOfferJobsTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();
    private Application mApp;
    private ActivityController<ComponentActivity> mScreen;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        IPEUser user = SessionUtil.getCurrentUser();
        IPEUser reviewer = (IPEUser) Proxy.newProxyInstance(IPEUser.class.getClassLoader(), new Class<?>[]{IPEUser.class},
                (proxy, method, args) -> method.getName().equals("hasSecurityPoint") ? "APPTREVIEW".equals(args[0]) : method.invoke(user, args));
        ContextProvider.get().setContext(WebServer.getWebServer(mApp), Collections.singletonList(reviewer));
    }

    @After
    public void tearDown() {
        if (mScreen != null) {
            mScreen.destroy();
        }
    }

    private static boolean waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void acceptingFromTheDetailsMovesTheVisitToTheOfferedTime() {
        mScreen = Robolectric.buildActivity(ComponentActivity.class, FutureAppointmentFragment.createWaitListIntent(
                mApp, "C1002", false, null, null, false)).setup();
        FutureAppointmentFragment fragment = (FutureAppointmentFragment) mScreen.get().getSupportFragmentManager().getFragments().get(0);
        assertTrue(waitFor(() -> find(fragment.sectionsLayout, WaitListDetailView.class) != null));
        String offered = fragment.viewModel.getAppointment().getWaitListEntry().getOffer().getOfferedAppointment().getDate().toString();

        find(fragment.sectionsLayout, WaitListDetailView.class).findViewById(R.id.wp_icon_text_button).performClick();
        confirm();

        assertTrue(waitFor(() -> fragment.viewModel.getAppointment() != null && fragment.viewModel.getAppointment().getWaitListEntry() == null));
        assertEquals(offered, fragment.viewModel.getAppointment().getDate().toString());
        assertEquals(View.GONE, find(fragment.sectionsLayout, WaitListDetailView.class).getVisibility());
    }

    @Test
    public void videoVisitDetailsShowTheVideoBanner() {
        mScreen = Robolectric.buildActivity(ComponentActivity.class, FutureAppointmentFragment.createWaitListIntent(
                mApp, "C2001", false, null, null, false)).setup();
        FutureAppointmentFragment fragment = (FutureAppointmentFragment) mScreen.get().getSupportFragmentManager().getFragments().get(0);
        assertTrue(waitFor(() -> find(fragment.sectionsLayout, VideoVisitBannerView.class) != null));
        TextView label = find(fragment.sectionsLayout, VideoVisitBannerView.class).findViewById(R.id.wp_video_visit_indicator_label);
        assertTrue(Arrays.asList(mApp.getString(R.string.wp_video_visit_banner_ready_title), mApp.getString(R.string.wp_video_visit_mode_text))
                .contains(label.getText().toString()));
    }

    @Test
    public void listShowsTheOfferAndDecliningRemovesIt() {
        PatientAccess patient = new PatientAccess("p1", "Jordan Smith", "Jordan", 0, Arrays.asList("APPOINTMENTS", "RECENTAPPTS"), null, false, null);
        ContextProvider.get().setPersonList(WebServer.getWebServer(mApp), SessionUtil.getCurrentUser(), Arrays.asList(patient));
        mScreen = Robolectric.buildActivity(ComponentActivity.class, AppointmentListFragment.createIntent(mApp)).setup();
        RecyclerView list = mScreen.get().findViewById(R.id.appointments_list_recycler_view);
        BooleanSupplier laidOut = () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1200, 6000);
            return find(list, StandAloneOfferView.class) != null;
        };
        assertTrue(waitFor(laidOut));

        find(list, StandAloneOfferView.class).findViewById(R.id.wp_decline_offer_text_view_button).performClick();
        confirm();

        assertTrue(waitFor(() -> !laidOut.getAsBoolean()));
    }
}
