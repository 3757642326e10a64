package epic.mychart.android.library.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener;
import epic.mychart.android.library.utilities.DeviceSettingsUtil;

/**
 * passcodeLogin runs through the device's stored credentials: with none stored it is refused, and
 * with a passcode set up a wrong passcode is refused by the stored one, counting the attempts left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PasscodeLoginJobTest {

    @Test
    public void passcodeLoginUsesStoredDeviceCredentials() {
        WPAPIApplication.initializeApplication(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent[] result = new Intent[1];
        IWPOnLoginListener listener = new IWPOnLoginListener() {
            public void onActivityResult(int requestCode, int resultCode, Intent data, IWPDeepLink deepLink) {
                assertEquals(Activity.RESULT_CANCELED, resultCode);
                result[0] = data;
            }
            public Fragment getFragment() { return null; }
            public FragmentActivity getFragmentActivity() { return activity; }
        };

        assertFalse(WPAPIAuthentication.isPasscodeEnabled(activity));
        WPAPIAuthentication.loginWithPasscode(listener, "1234", 7);
        assertEquals(LoginResultCode.GENERIC_ERROR, code(result[0]));

        DeviceSettingsUtil.saveAccountId("jsmith");
        DeviceSettingsUtil.saveToken("dt-3f9a1c2e");
        DeviceSettingsUtil.savePasscode(activity, "1234");
        assertEquals("jsmith", DeviceSettingsUtil.getPasscodeEnabledAccount());
        WPAPIAuthentication.loginWithPasscode(listener, "4321", 7);
        assertEquals(LoginResultCode.LOGIN_FAILED, code(result[0]));
        assertEquals(4, result[0].getIntExtra(WPAPIAuthentication.REMAINING_PASSCODE_ATTEMPTS_KEY, -1));
    }

    private static LoginResultCode code(Intent data) {
        return LoginResultCode.fromInt(data.getIntExtra("epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT", -1));
    }
}
