package com.brivitra.patientengagement.authentication.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.authentication.login.activities.PreloginInternalWebViewActivity;
import com.brivitra.patientengagement.authentication.login.activities.SSOLoginActivity;
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment;
import com.brivitra.patientengagement.authentication.login.fragments.OrganizationCardFragment;
import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel;
import com.brivitra.patientengagement.authentication.login.models.LoginMode;
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel;
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager;
import com.brivitra.patientengagement.core.utilities.AlertUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.enums.WPAPILoginResult;
import epic.mychart.android.library.general.AuthenticationStatusHolder;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.CookieStore;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The login screen shows the organisation's card in username and password mode; a wrong password
 * typed on the card is refused by the server with the library's message, the right one signs in
 * and closes the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrganizationCardLoginJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.fresh();
    private ActivityController<LoginActivity> mController;
    private LoginActivity mActivity;

    /** No one signed in, and the login screen open. */
    @Before
    public void openLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No one is signed in (a link with a token is refused while someone is).
        AuthenticationStatusHolder.setAuthenticationStatus(WPAPIAuthenticationStatus.NOT_AUTHENTICATED);
        // jsmith (p1) went through the login's onboarding steps before.
        CookieStore.putBoolean("p1hasViewedNotificationsOnboarding", true);
        CookieStore.putBoolean("p1hasViewedSecondaryLogin", true);
        mController = Robolectric.buildActivity(LoginActivity.class, WPAPIAuthentication.makeLoginIntent(app)).setup();
        mActivity = mController.get();
    }

    /** The login screen goes, so that its receivers hear no later test's links. */
    @After
    public void closeLoginScreen() {
        mController.pause().stop().destroy();
    }

    @Test
    public void cardSignsInWithUsernameAndPassword() throws Exception {
        LoginFragment login = (LoginFragment) mActivity.getSupportFragmentManager().getFragments().get(0);
        OrganizationCardViewModel model = cardModel(login);
        assertEquals(LoginMode.UsernamePassword.INSTANCE, model.getUiState().getValue().getLoginMode());

        model.setUsername("jsmith", LoginMode.UsernamePassword.INSTANCE);
        model.setPassword("Summer2026!");
        model.onCredentialLoginSelected(mActivity);
        AlertUtil.AlertDialogFragment[] alert = new AlertUtil.AlertDialogFragment[1];
        waitFor(() -> {
            for (Fragment f : login.getChildFragmentManager().getFragments()) {
                if (f instanceof AlertUtil.AlertDialogFragment) alert[0] = (AlertUtil.AlertDialogFragment) f;
            }
            return alert[0] != null;
        });
        assertEquals(WPAPILoginResult.LOGIN_FAILED.getErrorMessage(mActivity, WebServer.getWebServer(mActivity).getOrganizationName()),
                String.valueOf(alert[0].requireArguments().getCharSequence("message")));

        model.setPassword("Winter2026!");
        model.onCredentialLoginSelected(mActivity);
        waitFor(mActivity::isFinishing);
    }

    /**
     * The card gets its organisation's login methods and features from the organisation's server and
     * keeps the username and password; the sign-in method opens the organisation's SSO page.
     */
    @Test
    public void cardLoadsItsOrganisationsLoginInformation() throws Exception {
        OrganizationCardViewModel model = cardModel((LoginFragment) mActivity.getSupportFragmentManager().getFragments().get(0));
        waitFor(() -> !model.getUiState().getValue().getLoginMethods().isEmpty());
        OrganizationCardViewModel.OrganizationCardUiState state = model.getUiState().getValue();
        assertEquals("Sign in with hospital ID", state.getLoginMethods().get(0).getName());
        assertEquals(Arrays.asList("Visitor guide", "Visiting hours"),
                state.getLoginFeatures().stream().map(OrganizationCardViewModel.LoginFeatureModel::getName).collect(Collectors.toList()));
        assertEquals(LoginMode.UsernamePassword.INSTANCE, state.getLoginMode());
        assertTrue(state.getCanChangeModes());

        state.getLoginMethods().get(0).getOnSelected().invoke(mActivity);
        Intent sso = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(SSOLoginActivity.class.getName(), sso.getComponent().getClassName());
        assertTrue(sso.getStringExtra("SSOLoginActivity#EXTRA_URL").startsWith(mServer.url + "sso/authorize?"));
    }

    /** A token-login link opened while the login screen shows signs in with the token (once: the server spends it). */
    @Test
    public void tokenLoginLinkSignsInOnTheLoginScreen() throws Exception {
        LoginFragment login = (LoginFragment) mActivity.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> login.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof OrganizationCardFragment));

        String orgId = WebServer.getWebServer(mActivity).getOrgId();
        PreloginDeeplinkManager.handleDeeplink(mActivity, null, "epichttp://tokenlogin?orgId=" + orgId + "&authtoken=lt-7c41e9");
        waitFor(mActivity::isFinishing);
    }

    /**
     * The card's SSO link opens the organisation's sign-in page in the app; a wrong password there gets no token,
     * the right one leads to a token login that signs in on the login screen.
     */
    @Test
    public void ssoPageSignsInOnTheLoginScreen() throws Exception {
        LoginFragment login = (LoginFragment) mActivity.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> login.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof OrganizationCardFragment));
        String orgId = WebServer.getWebServer(mActivity).getOrgId();
        PreloginDeeplinkManager.handleDeeplink(mActivity, new ViewModelProvider(mActivity).get(LoginLiveModel.class).getOrganization(orgId),
                "epichttp://oidcinternal?oidcurl=" + mServer.url + "sso/authorize");
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        SSOLoginActivity sso = Robolectric.buildActivity(SSOLoginActivity.class, started).setup().get();
        WebView page = (WebView) ((ViewGroup) sso.findViewById(android.R.id.content)).getChildAt(0);

        assertNull(signIn(page.getUrl(), "Summer2026!"));
        String link = signIn(page.getUrl(), "Winter2026!");
        // The page leaves for the link; the screen reads only its URL.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(link));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request));
        assertTrue(sso.isFinishing());
        waitFor(mActivity::isFinishing);
    }

    /** A pre-login page opened from the card in its other login options: the page's username and password link brings that form back. */
    @Test
    public void preLoginPagesLoginLinkOpensThatLoginOnTheCard() throws Exception {
        OrganizationCardViewModel model = cardModel((LoginFragment) mActivity.getSupportFragmentManager().getFragments().get(0));
        waitFor(() -> !model.getUiState().getValue().getLoginFeatures().isEmpty());
        model.handleChangeMode(mActivity);
        assertEquals(LoginMode.Secondary.INSTANCE, model.getUiState().getValue().getLoginMode());

        model.getUiState().getValue().getLoginFeatures().get(0).getOnSelected().invoke(mActivity);
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        ActivityController<PreloginInternalWebViewActivity> page = Robolectric.buildActivity(PreloginInternalWebViewActivity.class, started);
        page.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
        WebView view = page.setup().get().findViewById(com.brivitra.patientengagement.authentication.R.id.wp_webview);
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("epichttp://userpasslogin"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request));
        assertTrue(page.get().isFinishing());
        waitFor(() -> model.getUiState().getValue().getLoginMode() == LoginMode.UsernamePassword.INSTANCE);
    }

    /** What the browser sends for the page's form: jsmith with the password; the address it is redirected to. */
    private static String signIn(String url, String password) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).build();
        FormBody form = new FormBody.Builder().add("username", "jsmith").add("password", password).build();
        try (Response response = client.newCall(new Request.Builder().url(url).post(form).build()).execute()) {
            return response.header("Location");
        }
    }

    /** The view model of the login screen's card, once the card is there. */
    private static OrganizationCardViewModel cardModel(LoginFragment login) throws InterruptedException {
        OrganizationCardFragment[] card = new OrganizationCardFragment[1];
        waitFor(() -> {
            for (Fragment f : login.getChildFragmentManager().getFragments()) {
                if (f instanceof OrganizationCardFragment) card[0] = (OrganizationCardFragment) f;
            }
            return card[0] != null;
        });
        return new ViewModelProvider(card[0].getViewModelStore(), new ViewModelProvider.NewInstanceFactory()).get(OrganizationCardViewModel.class);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
