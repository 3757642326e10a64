package epic.mychart.android.library.healthsummary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import epic.mychart.android.library.OrgServerStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The health issues screen lists the signed-in person's current health issues loaded from the
 * organisation's stand-in (jsmith's own person in health.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HealthIssuesJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @Test
    public void healthIssuesOfThePersonAreListed() throws Exception {

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HealthIssuesFragment fragment = new HealthIssuesFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = fragment.requireView().findViewById(epic.mychart.android.library.R.id.wp_health_summary_list);
        long deadline = System.currentTimeMillis() + 10000;
        while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Asthma", ((HealthIssue) list.getAdapter().getItem(0)).getName());
        assertEquals("Lakeside Community Clinic", ((HealthIssue) list.getAdapter().getItem(2)).getOrganizations().get(0).getOrganizationName());
    }
}
