package epic.mychart.android.library.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.general.DeepLinkRouter;
import epic.mychart.android.library.webapp.Parameter;

/**
 * The billing summary lists the stand-in's accounts of jsmith's people with their balances; paying
 * one opens the payment screen for that account and its balance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingSummaryJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @Test
    public void summaryListsAccountsAndPaysOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        Intent intent = DeepLinkRouter.makeIntentForActivity(new WPAPIActivityIdentifier.BillingSummary().deepLinkUrl(), null, app);
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
        long deadline = System.currentTimeMillis() + 10000;
        while (!activity.dataLoaded && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        ViewGroup accounts = activity.findViewById(R.id.wp_billing_accounts);
        assertEquals(2, accounts.getChildCount());
        ViewGroup second = (ViewGroup) accounts.getChildAt(1);
        assertTrue(((TextView) second.getChildAt(0)).getText().toString().contains("$80.00"));

        second.getChildAt(1).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillPaymentActivity.class.getName(), pay.getComponent().getClassName());
        StringBuilder query = new StringBuilder();
        for (Parameter parameter : pay.<Parameter>getParcelableArrayListExtra("queryparameters")) {
            query.append(parameter.getName()).append('=').append(parameter.getValue()).append(';');
        }
        assertEquals("accountid=p2;amount=80.00;", query.toString());
    }
}
