package epic.mychart.android.library.testresults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;

/**
 * Opening a test result shows its status, narrative and each component with its value and range,
 * the abnormal ones marked, as the server stand-in has them for the signed-in account's patient.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TestResultDetailJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @Test
    public void resultDetailShowsComponentsFromServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        TestResultDetailActivity activity = Robolectric.buildActivity(TestResultDetailActivity.class,
                TestResultDetailActivity.makeIntent(app, 0, "RES2")).setup().get();
        ListView list = activity.findViewById(R.id.wp_scr_list);
        long deadline = System.currentTimeMillis() + 10000;
        while (list.getAdapter() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(0);
        assertEquals("White blood cells (abnormal)", first.get("name"));
        assertEquals("11.8 K/uL (normal range: 4.0-10.5)", first.get("value"));
        String header = ((TextView) activity.findViewById(R.id.wp_scr_list_header)).getText().toString();
        assertTrue(header.contains("Complete blood count") && header.contains("slightly high"));
    }
}
