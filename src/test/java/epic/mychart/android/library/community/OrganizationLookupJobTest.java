package epic.mychart.android.library.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import epic.mychart.android.library.OrgServerStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The community loading status: the screens of a feature are told once the organisations linked
 * to the account have loaded its data (two status checks for the test results of jsmith's linked
 * organisations in refutil.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrganizationLookupJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @Test
    public void connectionUpdateIsBroadcastOnceLinkedOrganizationsHaveLoaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AtomicInteger updates = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.incrementAndGet();
            }
        }, new IntentFilter(OrganizationLookup.ACTION_COMMUNITY_CONNECTION_UPDATE));

        OrganizationLookup.getInstance().setCurrentlyCheckingStatus("47");
        OrganizationLookup.launchLoadingStatusRequest(app);
        idle(2000);
        assertEquals(0, updates.get());

        OrganizationLookup.launchLoadingStatusRequest(app);
        long deadline = System.currentTimeMillis() + 10000;
        while (updates.get() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, updates.get());
    }

    private static void idle(long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
