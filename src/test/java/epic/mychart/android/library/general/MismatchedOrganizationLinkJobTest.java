package epic.mychart.android.library.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment;
import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.api.classes.WPAPIDeepLinkManager;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/**
 * A web link is resolved on the organisation's server before it runs. Signed out, the page a
 * link of another organisation leads to is kept, with that organisation, for after the login (this
 * app signs in itself: no login screen); a link that names only an organisation opens the login
 * screen for that organisation (StartTest sees its card).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MismatchedOrganizationLinkJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.fresh();

    /** The kept link would act on the next test's login. */
    @After
    public void tearDown() {
        WPAPIDeepLinkManager.clearEpicMyChartDeepLink();
    }

    @Test
    public void linkIsKeptForLoginWithItsOrganisationAndAnOrganisationLinkOpensItsCard() throws Exception {
        AuthenticationStatusHolder.setAuthenticationStatus(WPAPIAuthenticationStatus.NOT_AUTHENTICATED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        WPAPIDeepLinkManager.execute(activity, mServer.url + "link/ECG-7f3a2c.pdf");
        waitFor(() -> WPAPIDeepLinkManager.getPendingDeepLink() != null);
        IDeepLink pending = (IDeepLink) WPAPIDeepLinkManager.getPendingDeepLink();
        assertEquals("epichttp://documentcenter", pending.getUrl());
        assertEquals("HUDSONVALLEY", pending.getParams().get(DeepLinkParam.OrgId));
        assertTrue(pending.getLaunchOptions().contains(DeepLinkOption.ShowAlertForMismatchedOrg));
        assertNull(shadowOf(activity).getNextStartedActivity());

        WPAPIDeepLinkManager.execute(activity, mServer.url + "link/ECG-2d9c44.pdf");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginWorkflowData workflow = (LoginWorkflowData) login.getSerializableExtra(LoginFragment.EXTRA_LOGIN_WORKFLOW_DATA);
        assertEquals("LAKESHORE", workflow.getOrgId());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
