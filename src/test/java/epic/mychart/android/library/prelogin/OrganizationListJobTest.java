package epic.mychart.android.library.prelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.After;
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
 * The organisation list loads the phonebook (a custom phonebook on the server stand-in), shows the
 * organisations by country, finds one by the search text and returns the chosen one's server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrganizationListJobTest {
    private OrgServerStandIn mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void searchFindsAnOrganisationAndChoosingItReturnsItsServer() throws Exception {
        WebServerListActivity activity = openLoadedList();
        ExpandableListView byCountry = activity.findViewById(R.id.wp_webserver_expandable_list);
        assertEquals(2, byCountry.getExpandableListAdapter().getGroupCount());

        ((EditText) activity.findViewById(R.id.wp_webserver_searchbox)).setText("Hudson");
        ListView results = activity.findViewById(R.id.wp_webserver_list);
        waitFor(() -> results.getAdapter().getCount() == 1);
        shadowOf(results).performItemClick(0);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        WebServer chosen = shadowOf(activity).getResultIntent().getParcelableExtra(WebServerListActivity.EXTRA_WEB_SERVER);
        assertEquals("HUDSONVALLEY", chosen.getOrganizationId());
        assertTrue(activity.isFinishing());
    }

    /** Typing "Kingston (NY)" passes through an unbalanced bracket, which the search takes as text. */
    @Test
    public void searchTextWithABracketFindsTheOrganisation() throws Exception {
        WebServerListActivity activity = openLoadedList();

        ((EditText) activity.findViewById(R.id.wp_webserver_searchbox)).setText("Kingston (");
        ListView results = activity.findViewById(R.id.wp_webserver_list);
        waitFor(() -> results.getAdapter().getCount() == 1);
        assertEquals("HUDSONVALLEY", ((WebServer) results.getAdapter().getItem(0)).getOrganizationId());
    }

    /** Opens the organisation list on the stand-in's phonebook and waits until it is loaded. */
    private WebServerListActivity openLoadedList() throws Exception {
        mServer = OrgServerStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        WPAPIApplication.initializeApplication(app);
        CookieStore.putString(MyChartManager.sPrefKeyCustomServer, mServer.url + "phonebook.xml");

        ActivityController<WebServerListActivity> controller = Robolectric.buildActivity(WebServerListActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
        WebServerListActivity activity = controller.setup().get();
        waitFor(() -> activity.serversLoaded);
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
