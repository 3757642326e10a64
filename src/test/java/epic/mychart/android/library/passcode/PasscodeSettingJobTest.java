package epic.mychart.android.library.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener;
import epic.mychart.android.library.prelogin.PreloginLogin;
import epic.mychart.android.library.utilities.DeviceSettingsUtil;
import epic.mychart.android.library.utilities.PasscodeUtil;

/**
 * T1: a passcode typed twice on the passcode screen registers this device with the server stand-in
 * and is stored, so passcodeLogin's credentials sign in there; a mismatched second entry is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PasscodeSettingJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @After
    public void tearDown() {
        // The library keeps the first test's application, so its stored passcode outlives this test.
        PasscodeUtil.turnOffPasscode(RuntimeEnvironment.getApplication());
    }

    @Test
    public void passcodeSetHereSignsInAndMismatchIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PasscodeSettingActivity activity = Robolectric.buildActivity(PasscodeSettingActivity.class,
                PasscodeSettingActivity.createIntent(app, PasscodeSettingActivity.SettingType.NEW, "")).setup().get();

        type(activity, "1234");
        type(activity, "4321");
        assertEquals(app.getString(R.string.wp_passcode_unmatch), ((TextView) activity.findViewById(R.id.Passcode_Prompt)).getText().toString());
        assertNull(DeviceSettingsUtil.getPasscode());

        type(activity, "1234");
        type(activity, "1234");
        for (long end = System.currentTimeMillis() + 10000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());

        assertPasscodeSignsIn(mServer, "1234");
    }

    /** The passcode opens the device credentials the app keeps, and those sign in at the stand-in. */
    public static void assertPasscodeSignsIn(OrgServerStandIn server, String passcode) throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PreloginLogin.LoginCredentials credentials = PreloginLogin.retrievePasscodeCredentials(new IWPOnLoginListener() {
            public void onActivityResult(int requestCode, int resultCode, Intent data, IWPDeepLink deepLink) { }
            public Fragment getFragment() { return null; }
            public FragmentActivity getFragmentActivity() { return host; }
        }, passcode, 7);
        assertNotNull(credentials);
        HttpURLConnection login = (HttpURLConnection) new URL(server.url.replace("/MyChart/", "/MyChart_2015/auth/device/authenticate")).openConnection();
        login.setDoOutput(true);
        try (OutputStream out = login.getOutputStream()) {
            out.write(new JSONObject().put("Username", credentials.getUsername()).put("DeviceToken", credentials.getDeviceToken())
                    .put("DeviceID", DeviceSettingsUtil.getDeviceId()).toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("1", new JSONObject(new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("LoginStatus"));
    }

    private static final int[] KEYS = {R.id.Passcode_Button0, R.id.Passcode_Button1, R.id.Passcode_Button2, R.id.Passcode_Button3,
            R.id.Passcode_Button4, R.id.Passcode_Button5, R.id.Passcode_Button6, R.id.Passcode_Button7, R.id.Passcode_Button8, R.id.Passcode_Button9};

    private static void type(PasscodeSettingActivity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            activity.findViewById(KEYS[digit - '0']).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
