package epic.mychart.android.library.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Signed in, a web link of another organisation asks before it signs the user out; confirmed, the link is
 * kept for the login at its organisation and the login screen opens (on that organisation's card, from the kept
 * link; the screen is not built here: a login screen left behind reaches later tests).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MismatchedOrganizationAlertJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    /** The kept link would act on the next test's login. */
    @After
    public void tearDown() {
        WPAPIDeepLinkManager.clearEpicMyChartDeepLink();
        AuthenticationStatusHolder.setAuthenticationStatus(WPAPIAuthenticationStatus.NOT_AUTHENTICATED);
    }

    @Test
    public void otherOrganisationsLinkAsksAndItsConfirmSignsOutAndKeepsTheLink() throws Exception {
        AuthenticationStatusHolder.setAuthenticationStatus(WPAPIAuthenticationStatus.FULLY_AUTHENTICATED);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
        FragmentActivity activity = controller.setup().get();

        WPAPIDeepLinkManager.execute(activity, mServer.url + "link/ECG-7f3a2c.pdf");
        long deadline = System.currentTimeMillis() + 15000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert != null && alert.isShowing());
        assertEquals(WPAPIAuthenticationStatus.FULLY_AUTHENTICATED, AuthenticationStatusHolder.getAuthenticationStatus());

        ((AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WPAPIAuthenticationStatus.NOT_AUTHENTICATED, AuthenticationStatusHolder.getAuthenticationStatus());
        IDeepLink kept = (IDeepLink) WPAPIDeepLinkManager.getPendingDeepLink();
        assertEquals("epichttp://documentcenter", kept.getUrl());
        assertEquals("HUDSONVALLEY", kept.getParams().get(DeepLinkParam.OrgId));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
