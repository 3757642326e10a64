package epic.mychart.android.library.personalize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import com.brivitra.patientengagement.core.session.ContextProvider;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.general.PatientAccount;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.SessionUtil;

/**
 * T2 (legacy personalize screen): a nickname changed there is saved by the server stand-in, which
 * hands it out at the next sign-in, and the changed person's index is the screen's result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LegacyPersonalizeJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @Test
    public void nicknameIsSavedAndChangedIndexReturned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The people on jsmith's account, as the login puts them in the session.
        ContextProvider.get().setPersonList(WebServer.getWebServer(app), SessionUtil.getCurrentUser(), Arrays.asList(
                new PatientAccount("p1", "Jordan Smith", "Jordan", 0, null, Collections.emptySet()),
                new PatientAccount("p2", "Riley Smith", "Riley", 0, null, Collections.emptySet())));

        ActivityController<LegacyPersonalizeActivity> controller = Robolectric.buildActivity(LegacyPersonalizeActivity.class,
                LegacyPersonalizeActivity.createIntent(app));
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
        LegacyPersonalizeActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.wp_recycler_view);
        ((EditText) list.getChildAt(0).findViewById(R.id.wp_personalize_person_nickname)).setText("Jo");
        activity.onMenuItemSelected(0, new RoboMenuItem(R.id.wp_menu_personalize_save));
        for (long end = System.currentTimeMillis() + 10000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());

        HttpURLConnection login = (HttpURLConnection) new URL(mServer.url + "authenticate").openConnection();
        login.setDoOutput(true);
        login.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = login.getOutputStream()) {
            out.write("{\"Username\":\"jsmith\",\"Password\":\"Winter2026!\"}".getBytes(StandardCharsets.UTF_8));
        }
        String people = new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(people, people.contains("\"Nickname\": \"Jo\""));
        assertEquals(Collections.singletonList(0), shadowOf(activity).getResultIntent()
                .getIntegerArrayListExtra(".springboard.LegacyPersonalizeFragment#changedPtNdxs"));
    }
}
