package epic.mychart.android.library.prelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.brivitra.patientengagement.core.session.ContextProvider;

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
import epic.mychart.android.library.utilities.CookieStore;

/**
 * A recognised fingerprint on the legacy login page signs in with the organisation's stored
 * credential: the LoginStatus login runs through the app's login and ends the page with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FingerprintLoginStatusJobTest {
    private OrgServerStandIn mServer;

    @After
    public void tearDown() {
        mServer.stop();
        WebServer.setOverrideUrl(null);
        ContextProvider.get().clearContext();
    }

    @Test
    public void fingerprintSignsInWithTheStoredCredential() throws Exception {
        mServer = OrgServerStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        WPAPIApplication.initializeApplication(app);
        WebServer.setOverrideUrl(mServer.url);
        CookieStore.putBoolean("p1hasViewedNotificationsOnboarding", true);
        CookieStore.putBoolean("p1hasViewedSecondaryLogin", true);
        WebServer server = WebServer.getWebServer(app);
        CookieStore.putString("DeviceSettingsUtil#StoredCredential#" + server.getIdentifier(), "Winter2026!");

        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
        LoginActivity activity = controller.setup().get();
        LoginPageState pageState = new LoginPageState(activity);
        LoginPageState.LoginViewHolder row = pageState.bind(activity.findViewById(R.id.wp_login_page_row), server);
        ((EditText) activity.findViewById(R.id.wp_login_page_username)).setText("jsmith");

        new FingerprintLoginListener(pageState, server, row).onAuthenticated();

        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(LoginStatus.LoginStatusCode.Success, epic.mychart.android.library.utilities.SessionUtil.getLastLoginStatus());
    }

    private static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
