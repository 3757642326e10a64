package epic.mychart.android.library.prelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.twofactor.TwoFactorActivity;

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
import java.util.function.BooleanSupplier;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener;
import epic.mychart.android.library.utilities.CookieStore;

/**
 * A real login of ajones, who has not accepted the organisation's terms: after two-factor the login
 * opens the terms screen, and accepting records the acceptance in the server stand-in (whose next
 * login answer no longer asks for the terms) and ends the login signed in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TermsOnLoginJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.fresh();

    @Test
    public void loginReachesTheTermsAndAcceptingIsRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // ajones (p3) went through the login's other onboarding steps before: the terms end it.
        CookieStore.putBoolean("p3hasViewedNotificationsOnboarding", true);
        CookieStore.putBoolean("p3hasViewedSecondaryLogin", true);
        int[] result = {Integer.MIN_VALUE};
        WPAPIAuthentication.login(new IWPOnLoginListener() {
            public void onActivityResult(int requestCode, int resultCode, Intent data, IWPDeepLink deepLink) { result[0] = resultCode; }
            public Fragment getFragment() { return null; }
            public FragmentActivity getFragmentActivity() { return host; }
        }, "ajones", "Spring2026!", 5);

        TwoFactorActivity twoFactor = Robolectric.buildActivity(TwoFactorActivity.class, nextStarted(app, TwoFactorActivity.class)).setup().get();
        RadioGroup group = twoFactor.findViewById(com.brivitra.patientengagement.authentication.R.id.wp_two_factor_delivery_group);
        waitFor(() -> group.getChildCount() == 2);
        ((RadioButton) group.getChildAt(1)).setChecked(true);
        twoFactor.findViewById(com.brivitra.patientengagement.authentication.R.id.wp_two_factor_primary_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) twoFactor.findViewById(com.brivitra.patientengagement.authentication.R.id.wp_two_factor_code_edittext))
                .setText(mServer.nextLine("twofactor: code ").split(" ")[2]);
        twoFactor.findViewById(com.brivitra.patientengagement.authentication.R.id.wp_two_factor_submit_button).performClick();

        TermsConditionsActivity terms = Robolectric.buildActivity(TermsConditionsActivity.class, nextStarted(app, TermsConditionsActivity.class)).setup().get();
        waitFor(() -> shadowOf((android.webkit.WebView) terms.findViewById(R.id.TermsConditions_Text)).getLastLoadDataWithBaseURL() != null);
        terms.findViewById(R.id.TermsConditions_Accept).performClick();
        waitFor(terms::isFinishing);
        waitFor(() -> result[0] == Activity.RESULT_OK);

        HttpURLConnection again = (HttpURLConnection) new URL(mServer.url + "authenticate").openConnection();
        again.setDoOutput(true);
        try (OutputStream out = again.getOutputStream()) {
            out.write("{\"Username\":\"ajones\",\"Password\":\"Spring2026!\",\"DeviceID\":\"dev-1\"}".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(again.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"ShowTerms\": \"0\""));
    }

    private static Intent nextStarted(Application app, Class<?> screen) {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        return started[0];
    }

    private static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
