package epic.mychart.android.library.healthsummary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;

/**
 * The allergies and screenings tabs of the health summary list the person's records from the
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HealthSummaryTabsJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @Test
    public void allergiesAndScreeningsAreListed() throws Exception {

        HealthSummaryActivity activity = Robolectric.buildActivity(HealthSummaryActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.wp_health_summary_tabs);

        tabs.getTabAt(1).select();
        ListView allergies = listOf(activity, AllergiesFragment.class, 2);
        assertEquals("Penicillin", ((Allergy) allergies.getAdapter().getItem(0)).getName());

        tabs.getTabAt(2).select();
        ListView screenings = listOf(activity, ScreeningsFragment.class, 3);
        assertEquals("Diabetes screening", ((Screening) screenings.getAdapter().getItem(2)).getName());
    }

    private static ListView listOf(HealthSummaryActivity activity, Class<? extends Fragment> tab, int expected) {
        long deadline = System.currentTimeMillis() + 10000;
        ListView list = null;
        while (System.currentTimeMillis() < deadline && (list == null || list.getAdapter().getCount() < expected)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(fragment) && fragment.getView() != null) {
                    list = fragment.getView().findViewById(R.id.wp_health_summary_list);
                }
            }
        }
        assertEquals(expected, list.getAdapter().getCount());
        return list;
    }
}
