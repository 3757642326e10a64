package epic.mychart.android.library.prelogin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.api.classes.WPAPIPrelogin;

/**
 * The shell's maxPasswordCountExceeded: the account page opens on the organisation's password
 * recovery page, flagged as a reset after too many attempts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountManagementPagesTest {

    @Test
    public void maxPasswordAttemptsOpensThePasswordRecoveryPage() {
        Application app = RuntimeEnvironment.getApplication();
        WPAPIApplication.initializeApplication(app);

        Intent intent = WPAPIPrelogin.makeResetPasswordOnMaxPasswordAttemptsExceededIntent(app);
        AccountManagementWebViewActivity activity = Robolectric.buildActivity(AccountManagementWebViewActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.WebView_WebView);
        Uri loaded = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals(app.getString(R.string.Branding_Recover_Password_URL), loaded.buildUpon().clearQuery().build().toString());
        assertEquals("1", loaded.getQueryParameter("maxpassfail"));
    }
}
