package com.brivitra.patientengagement.authentication.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener;
import epic.mychart.android.library.utilities.CookieStore;

/**
 * loginWithToken signs in with a login token the server issued (once: the same token again is
 * refused), and with an OAuth code only together with the code verifier it was issued for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TokenLoginJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.fresh();

    @Test
    public void tokenAndOAuthCodeLogins() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // jsmith (p1) went through the login's onboarding steps before.
        CookieStore.putBoolean("p1hasViewedNotificationsOnboarding", true);
        CookieStore.putBoolean("p1hasViewedSecondaryLogin", true);

        assertEquals(LoginResultCode.SUCCESS, login(activity, "lt-7c41e9", null));
        assertEquals(LoginResultCode.LOGIN_FAILED, login(activity, "lt-7c41e9", null));
        assertEquals(LoginResultCode.LOGIN_FAILED, login(activity, "oc-52d8a0", "cv-wrong"));
        assertEquals(LoginResultCode.SUCCESS, login(activity, "oc-52d8a0", "cv-9e13b7"));
    }

    private static LoginResultCode login(FragmentActivity activity, String token, String oauthCode) throws InterruptedException {
        Intent[] result = new Intent[1];
        IWPOnLoginListener listener = new IWPOnLoginListener() {
            public void onActivityResult(int requestCode, int resultCode, Intent data, IWPDeepLink deepLink) {
                result[0] = data;
            }
            public Fragment getFragment() { return null; }
            public FragmentActivity getFragmentActivity() { return activity; }
        };
        WPAPIAuthentication.loginWithToken(listener, token, 5, oauthCode);
        long deadline = System.currentTimeMillis() + 15000;
        while (result[0] == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(result[0] != null);
        return LoginResultCode.fromInt(result[0].getIntExtra("epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT", -1));
    }
}
