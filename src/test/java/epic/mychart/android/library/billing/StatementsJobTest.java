package epic.mychart.android.library.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;

/**
 * An account's statements from the stand-in: opening the unread one marks it viewed there and shows
 * its document.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatementsJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @Test
    public void openedStatementIsMarkedViewed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        RecentStatementActivity activity = Robolectric.buildActivity(RecentStatementActivity.class,
                RecentStatementActivity.makeIntent(app, "p1")).setup().get();
        waitFor(() -> activity.statements != null);
        assertEquals(2, activity.statements.size());
        assertFalse(activity.statements.get(0).isViewed());

        ListView list = activity.findViewById(R.id.wp_billing_statements_list);
        shadowOf(list).performItemClick(0);
        Statement opened = activity.statements.get(0);
        waitFor(() -> activity.statements.get(0) != opened);
        assertTrue(activity.statements.get(0).isViewed());
        Intent document = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComponentActivity.class.getName(), document.getComponent().getClassName());
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
