package epic.mychart.android.library.prelogin.organizationSelection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment;
import com.brivitra.patientengagement.authentication.login.utilities.OrgViewPagerAdapter;
import com.brivitra.patientengagement.core.session.ContextProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.CookieStore;

/**
 * An organisation chosen in the organisation selection reaches the login screen: its card is added
 * from the phonebook and shown, and the login screen comes back to the front.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrgSelectionLoginWorkflowJobTest {
    private OrgServerStandIn mServer;
    private ActivityController<LoginActivity> mLogin;

    @After
    public void tearDown() {
        mLogin.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mServer.stop();
        ContextProvider.get().clearContext();
    }

    @Test
    public void chosenOrganisationGetsItsCardOnTheLoginScreen() throws Exception {
        mServer = OrgServerStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        WPAPIApplication.initializeApplication(app);
        CookieStore.putString(MyChartManager.sPrefKeyCustomServer, mServer.url + "phonebook.xml");
        mLogin = Robolectric.buildActivity(LoginActivity.class);
        mLogin.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        LoginActivity activity = mLogin.setup().get();
        LoginFragment login = (LoginFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ViewPager2 pager = (ViewPager2) login.requireView();
        OrgViewPagerAdapter cards = (OrgViewPagerAdapter) pager.getAdapter();
        int before = cards.getItemCount();

        OrgSelectionActivity.Companion.launchLogin(app, "HUDSONVALLEY");

        waitFor(() -> cards.getItemCount() == before + 1);
        assertEquals("HUDSONVALLEY", cards.getOrgAtPosition(pager.getCurrentItem()).getOrgId());
        Intent front = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), front.getComponent().getClassName());
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    private static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
