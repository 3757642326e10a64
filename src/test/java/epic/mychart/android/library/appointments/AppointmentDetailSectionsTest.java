package epic.mychart.android.library.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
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

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Views.ComponentVisitSectionView;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * F1 detail: the detail screen of a visit of a group of visits adds its sections, among them one
 * stop per visit of the group, in time order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppointmentDetailSectionsTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IPEUser user = SessionUtil.getCurrentUser();
        IPEUser reviewer = (IPEUser) Proxy.newProxyInstance(IPEUser.class.getClassLoader(), new Class<?>[]{IPEUser.class},
                (proxy, method, args) -> method.getName().equals("hasSecurityPoint") ? "APPTREVIEW".equals(args[0]) : method.invoke(user, args));
        ContextProvider.get().setContext(WebServer.getWebServer(app), Collections.singletonList(reviewer));
    }

    @Test
    public void groupOfVisitsShowsOneStopPerVisit() {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class, FutureAppointmentFragment.createWaitListIntent(
                RuntimeEnvironment.getApplication(), "C1001", false, null, null, false)).setup().get();
        FutureAppointmentFragment fragment = (FutureAppointmentFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ComponentVisitSectionView stops = null;
        long deadline = System.currentTimeMillis() + 10000;
        while (stops == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < fragment.sectionsLayout.getChildCount(); i++) {
                if (fragment.sectionsLayout.getChildAt(i) instanceof ComponentVisitSectionView) {
                    stops = (ComponentVisitSectionView) fragment.sectionsLayout.getChildAt(i);
                }
            }
        }
        assertNotNull(stops);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < stops.getChildCount(); i++) {
            titles.add(((TextView) stops.getChildAt(i).findViewById(R.id.wp_visit_title_label)).getText().toString());
        }
        assertEquals(Arrays.asList("Office Visit", "Lab Draw"), titles);
    }
}
