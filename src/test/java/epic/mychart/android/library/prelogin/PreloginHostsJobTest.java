package epic.mychart.android.library.prelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.CookieStore;

/**
 * The hosts of the pre-login listeners: accepting the EULA is kept and ends its screen with
 * RESULT_OK; the preferred providers come from the phonebook, the row after them loads them again,
 * and choosing one returns its server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreloginHostsJobTest {

    @Test
    public void acceptingTheEulaIsKept() {
        WPAPIApplication.initializeApplication(RuntimeEnvironment.getApplication());
        EulaActivity activity = start(EulaActivity.class);

        activity.findViewById(R.id.wp_eula_accept).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertTrue(CookieStore.getBoolean("Preference_EULAAccepted_01", false));
    }

    @Test
    public void aPreferredProviderIsChosenFromThePhonebook() throws Exception {
        OrgServerStandIn server = OrgServerStandIn.start();
        try {
            WPAPIApplication.initializeApplication(RuntimeEnvironment.getApplication());
            CookieStore.putString(MyChartManager.sPrefKeyCustomServer, server.url + "phonebook.xml");
            PreferredProvidersActivity activity = start(PreferredProvidersActivity.class);
            waitFor(() -> activity.providerList.getCount() == 3);
            ListView list = activity.findViewById(R.id.wp_preferred_providers_list);

            shadowOf(list).performItemClick(3);
            assertTrue(activity.busy);
            waitFor(() -> !activity.busy);
            shadowOf(list).performItemClick(1);

            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            WebServer chosen = shadowOf(activity).getResultIntent().getParcelableExtra(WebServerListActivity.EXTRA_WEB_SERVER);
            assertEquals("HUDSONVALLEY", chosen.getOrganizationId());
        } finally {
            server.stop();
        }
    }

    private static <T extends Activity> T start(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
        return controller.setup().get();
    }

    private static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
