package com.brivitra.patientengagement.authentication.twofactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.UserContext;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.api.enums.WPAPILoginResult;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener;

/**
 * A login the server answers with "two-factor required" opens the two-factor screens: the user picks
 * text message, the server sends a code; a wrong code is refused, the code sent ends the workflow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TwoFactorJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.fresh();

    @Test
    public void codeScreenRefusesWrongCodeAndAcceptsTheSentOne() throws Exception {
        String base = mServer.url;
        // The login answer asks for two-factor and names where codes may go.
        HttpURLConnection login = (HttpURLConnection) new URL(base + "authenticate").openConnection();
        login.setDoOutput(true);
        try (OutputStream out = login.getOutputStream()) {
            out.write("{\"Username\":\"ajones\",\"Password\":\"Spring2026!\",\"DeviceID\":\"dev-1\"}".getBytes(StandardCharsets.UTF_8));
        }
        JSONObject loginData = new JSONObject(new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("LoginData");
        assertEquals("3", loginData.getString("TwoFactorStatus"));
        String token = login.getHeaderField("Set-Cookie").replaceAll("ORGSESSION=([^;]*).*", "$1");
        ContextProvider.get().setContext(fake(IPEOrganization.class, base, token), Collections.singletonList(fake(IPEUser.class, base, token)));

        TwoFactorInformation information = new TwoFactorInformation(
                loginData.getString("TwoFactorAllowedDestinations").split(","), loginData.getBoolean("AllowTrustedDevices"), null, null);
        Application app = RuntimeEnvironment.getApplication();
        TwoFactorActivity activity = Robolectric.buildActivity(TwoFactorActivity.class,
                TwoFactorActivity.makeIntent(app, new UserContext("ORG", "p3"), information, false)).setup().get();

        RadioGroup group = activity.findViewById(R.id.wp_two_factor_delivery_group);
        waitFor(() -> group.getChildCount() == 2);
        ((RadioButton) group.getChildAt(1)).setChecked(true);
        activity.findViewById(R.id.wp_two_factor_primary_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String code = mServer.nextLine("twofactor: code ").split(" ")[2];

        EditText codeText = activity.findViewById(R.id.wp_two_factor_code_edittext);
        TextView error = activity.findViewById(R.id.wp_two_factor_error_text);
        codeText.setText(code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.wp_two_factor_submit_button).performClick();
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.wp_two_factor_error_invalid_code), error.getText().toString());

        codeText.setText(code);
        activity.findViewById(R.id.wp_two_factor_submit_button).performClick();
        waitFor(activity::isFinishing);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertTrue(broadcasts.get(broadcasts.size() - 1).getBooleanExtra("IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE", false));
    }

    /** Leaving the two-factor screens (back) ends the login as canceled, with no one signed in. */
    @Test
    public void leavingTheTwoFactorScreensCancelsTheLogin() {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent[] result = new Intent[1];
        WPAPIAuthentication.login(new IWPOnLoginListener() {
            public void onActivityResult(int requestCode, int resultCode, Intent data, IWPDeepLink deepLink) { result[0] = data; }
            public Fragment getFragment() { return null; }
            public FragmentActivity getFragmentActivity() { return host; }
        }, "ajones", "Spring2026!", 5);

        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && TwoFactorActivity.class.getName().equals(next.getComponent().getClassName())) started[0] = next;
            return started[0] != null;
        });
        ActivityController<TwoFactorActivity> twoFactor = Robolectric.buildActivity(TwoFactorActivity.class, started[0]).setup();
        twoFactor.get().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(twoFactor.get().isFinishing());
        twoFactor.pause().stop().destroy();

        waitFor(() -> result[0] != null);
        assertEquals(WPAPILoginResult.USER_CANCELED, WPAPIAuthentication.getLoginResult(result[0]));
        assertEquals(null, ContextProvider.get().getContext());
    }

    /**
     * A login called while another waits at the two-factor screens is answered to its own listener
     * and request code (refused, as one is in progress); the waiting one's listener hears nothing.
     */
    @Test
    public void aLoginCalledWhileAnotherWaitsAtTwoFactorIsAnsweredToItsOwnListener() {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        int[] codes = new int[2];
        WPAPIAuthentication.login(listener(host, codes, 0), "ajones", "Spring2026!", 5);
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && TwoFactorActivity.class.getName().equals(next.getComponent().getClassName())) started[0] = next;
            return started[0] != null;
        });

        WPAPIAuthentication.login(listener(host, codes, 1), "jsmith", "Winter2026!", 6);
        waitFor(() -> codes[1] != 0);
        assertEquals(6, codes[1]);
        assertEquals(0, codes[0]);

        // Leaving the two-factor screens ends the waiting login.
        ActivityController<TwoFactorActivity> twoFactor = Robolectric.buildActivity(TwoFactorActivity.class, started[0]).setup();
        twoFactor.get().getOnBackPressedDispatcher().onBackPressed();
        twoFactor.pause().stop().destroy();
        waitFor(() -> !LoginHelper.getAlreadyLoggingIn());
    }

    private static IWPOnLoginListener listener(FragmentActivity host, int[] codes, int index) {
        return new IWPOnLoginListener() {
            public void onActivityResult(int requestCode, int resultCode, Intent data, IWPDeepLink deepLink) { codes[index] = requestCode; }
            public Fragment getFragment() { return null; }
            public FragmentActivity getFragmentActivity() { return host; }
        };
    }

    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static <T> T fake(Class<T> type, String url, String token) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getIdentifier": return type == IPEUser.class ? "p3" : "ORG";
                case "getWebServiceUrl": return url;
                case "getToken": return token;
                case "isFeatureAvailable": return true;
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                default: return method.getReturnType() == String.class ? "dev-1" : method.getReturnType() == boolean.class ? false : null;
            }
        }));
    }
}
