package epic.mychart.android.library.prelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.onboarding.OnboardingComponentAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIApplication;

/**
 * The terms screen the login opens mid-login, for ajones (who never accepted the terms, so the
 * stand-in's login answer asks for them): it shows the organisation's terms from the server
 * stand-in; accepting records the acceptance there and reports the workflow complete to the login,
 * declining reports it unfinished.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TermsConditionsJobTest {
    private static final String ACTION = "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TERMS_AND_CONDITIONS_COMPLETE";
    private static final String EXTRA = "IAuthenticationComponentAPI#EXTRA_TERMS_AND_CONDITIONS_WORKFLOW_COMPLETE";
    private OrgServerStandIn mServer;
    private String mToken;
    private final List<Intent> mBroadcasts = new ArrayList<>();

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void acceptedTermsAreRecordedAndCompleteTheWorkflow() throws Exception {
        TermsConditionsActivity activity = openTerms();
        assertTrue(terms(activity).contains("Version 3"));

        activity.findViewById(R.id.TermsConditions_Accept).performClick();
        waitFor(() -> !mBroadcasts.isEmpty());
        assertTrue(mBroadcasts.get(0).getBooleanExtra(EXTRA, false));
        assertEquals(10000, shadowOf(activity).getResultCode());
        assertTrue(fetchTerms().contains("<Status>0</Status>"));
    }

    @Test
    public void declinedTermsEndTheWorkflowUnfinished() throws Exception {
        TermsConditionsActivity activity = openTerms();

        activity.findViewById(R.id.TermsConditions_Decline).performClick();
        waitFor(() -> !mBroadcasts.isEmpty());
        assertEquals(false, mBroadcasts.get(0).getBooleanExtra(EXTRA, true));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(fetchTerms().contains("<Status>1</Status>"));
    }

    private TermsConditionsActivity openTerms() throws Exception {
        mServer = OrgServerStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        WPAPIApplication.initializeApplication(app);
        signInAjones(app);
        ContextCompat.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mBroadcasts.add(intent);
            }
        }, new IntentFilter(ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        Intent intent = new OnboardingComponentAPI().getOrgTermsConditionsActivityIntent(app);
        TermsConditionsActivity activity = Robolectric.buildActivity(TermsConditionsActivity.class, intent).setup().get();
        waitFor(() -> terms(activity) != null);
        return activity;
    }

    /** Signs ajones in with the stand-in's login, and puts the session in the library's context. */
    private void signInAjones(Application app) throws Exception {
        HttpURLConnection login = (HttpURLConnection) new URL(mServer.url + "authenticate").openConnection();
        login.setDoOutput(true);
        try (OutputStream out = login.getOutputStream()) {
            out.write("{\"Username\":\"ajones\",\"Password\":\"Spring2026!\",\"DeviceID\":\"dev-1\"}".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"ShowTerms\": \"1\""));
        mToken = login.getHeaderField("Set-Cookie").replaceAll("ORGSESSION=([^;]*).*", "$1");
        IPEUser user = (IPEUser) Proxy.newProxyInstance(IPEUser.class.getClassLoader(), new Class<?>[]{IPEUser.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getIdentifier": return "p3";
                case "getWebServiceUrl": return mServer.url;
                case "getToken": return mToken;
                case "getLocaleString": case "getCommandLocaleString": return "en-US";
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == args[0];
                default: return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
            }
        });
        ContextProvider.get().setContext(WebServer.getWebServer(app), Collections.singletonList(user));
    }

    private static String terms(TermsConditionsActivity activity) {
        WebView view = activity.findViewById(R.id.TermsConditions_Text);
        return shadowOf(view).getLastLoadDataWithBaseURL() == null ? null : shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    private String fetchTerms() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer.url + "getTermsConditions").openConnection();
        connection.setRequestProperty("Authorization", "MyChart " + mToken);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
