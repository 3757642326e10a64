package epic.mychart.android.library.accountsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.general.DeepLinkRouter;
import epic.mychart.android.library.passcode.PasscodeSettingActivity;

/**
 * T1: the account settings link opens the screen, which lists the account's devices as the server
 * stand-in has them, and its passcode row opens passcode setup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountSettingsJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @After
    public void tearDown() {
        ComponentAPIProvider.getComponentAPIProvider().unregister(ComponentAPIKey.Authentication);
    }

    @Test
    public void deepLinkListsRowsAndPasscodeRowOpensSetup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The login part's authentication component is not written yet: one that offers no two-factor opt-in.
        ComponentAPIProvider.getComponentAPIProvider().register(ComponentAPIKey.Authentication, (IAuthenticationComponentAPI) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IAuthenticationComponentAPI.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null));

        Intent intent = DeepLinkRouter.makeIntentForActivity(new WPAPIActivityIdentifier.AccountSettings().deepLinkUrl(), null, app);
        AccountSettingsActivity activity = Robolectric.buildActivity(AccountSettingsActivity.class, intent).setup().get();
        for (long end = System.currentTimeMillis() + 10000; activity.findViewById(R.id.wp_passcode_toggle) == null
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The account's registered device (not this installation) is listed under "My devices".
        assertTrue(hasText(activity, app.getString(R.string.wp_device_mydevices)));
        assertEquals(app.getString(R.string.wp_device_unknowndevice),
                ((TextView) activity.findViewById(R.id.wp_MyDeviceRowTitle)).getText().toString());

        activity.findViewById(R.id.wp_passcode_toggle).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PasscodeSettingActivity.class.getName(), next.getComponent().getClassName());
    }

    private static boolean hasText(AccountSettingsActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
