package epic.mychart.android.library.api.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.general.AuthenticationStatusHolder;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.CookieStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/**
 * A token-login link the app receives while signed out, with no login screen open, opens
 * the login screen for its organisation, which signs in with the token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TokenLoginLinkJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.fresh();
    private ActivityController<LoginActivity> mLogin;

    /** The login screen's receivers, the session and the login's kept state would reach later tests. */
    @After
    public void tearDown() {
        if (mLogin != null) {
            mLogin.pause().stop().destroy();
        }
        LoginFragment.setPendingLoginEvent(null);
        WPAPIDeepLinkManager.clearEpicMyChartDeepLink();
        AuthenticationStatusHolder.setAuthenticationStatus(WPAPIAuthenticationStatus.NOT_AUTHENTICATED);
    }

    @Test
    public void tokenLinkSignsInWithNoLoginScreenOpen() throws Exception {
        AuthenticationStatusHolder.setAuthenticationStatus(WPAPIAuthenticationStatus.NOT_AUTHENTICATED);
        // jsmith (p1) went through the login's onboarding steps before.
        CookieStore.putBoolean("p1hasViewedNotificationsOnboarding", true);
        CookieStore.putBoolean("p1hasViewedSecondaryLogin", true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        String orgId = WebServer.getWebServer(activity).getOrgId();
        WPAPIDeepLinkManager.execute(activity, "epichttp://tokenlogin?orgId=" + orgId + "&authtoken=lt-7c41e9");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        mLogin = Robolectric.buildActivity(LoginActivity.class, started).setup();
        waitFor(() -> WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED);
        waitFor(mLogin.get()::isFinishing);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
