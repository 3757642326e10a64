package epic.mychart.android.library.prelogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.utilities.WebUtil;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity;
import epic.mychart.android.library.customobjects.ErrorResult;

/**
 * The legacy login page: the organisation's login web page (LoginWebViewClient), which may hand
 * over to the native username and password form, to fingerprint login, or sign in by a SAML token.
 * The sign-in itself runs through WPAPIAuthentication (a fingerprint login through LoginStatus); a
 * successful one ends this screen with its result.
 */
public class LoginActivity extends PreLoginMyChartActivity implements LoginStatus.HostActivity, LoginPageState.LoginListener {
    private static final int REQUEST_LOGIN = 4101;

    /**
     * How the user signs in.
     */
    enum LoginMode {
        FINGERPRINT
    }

    /**
     * The organisations the page offers; the row shows the first.
     */
    final List<WebServer> serverList = new ArrayList<>();
    private FingerprintLoginDialogFragment mFingerprintDialog;

    private final LoginPageState mPageState = new LoginPageState(this);
    private LoginPageState.LoginViewHolder mViews;
    private int mCurrentRequestId;
    private String mPendingBrowserUrl;
    private WebView mNavigationWebView;

    /** Back steps back in the login web page while it has somewhere to go back to. */
    private final OnBackPressedCallback mWebBackCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            mNavigationWebView.goBack();
        }
    };

    @Override
    protected void initializeContent() {
        setContentView(R.layout.wp_login_legacy_activity);
        getOnBackPressedDispatcher().addCallback(this, mWebBackCallback);
        WebServer server = WebServer.getWebServer(this);
        mViews = mPageState.bind(findViewById(R.id.wp_login_page_row), server);
        mViews.webView.getSettings().setJavaScriptEnabled(true);
        mViews.webView.getSettings().setDomStorageEnabled(true);
        loadLoginPage(mViews, server);
    }

    /**
     * Loads the server's login page in the row; errors of earlier loads are then ignored.
     */
    void loadLoginPage(LoginPageState.LoginViewHolder views, WebServer server) {
        mCurrentRequestId++;
        views.webView.setWebViewClient(new LoginWebViewClient(this, views, server, mCurrentRequestId));
        views.webView.loadUrl(server.getLoginUrl(this));
    }

    int getCurrentRequestId() {
        return mCurrentRequestId;
    }

    /**
     * The web page moved: Back goes back in it while it is not on its first page.
     */
    void updateWebNavigation(WebView webView, boolean canNavigateBack) {
        mNavigationWebView = webView;
        mWebBackCallback.setEnabled(canNavigateBack && webView.canGoBack());
    }

    @Override
    protected void showAlert(String message, String title, boolean finishOnDismiss) {
        super.showAlert(message, title, finishOnDismiss);
    }

    /**
     * The login web page signed the user in through SAML and handed over a login token.
     */
    void loginWithSamlToken(WebServer server, String username, String token, boolean rememberLogin) {
        WPAPIAuthentication.loginWithToken(this, token, REQUEST_LOGIN, null);
    }

    void performPasswordLogin(WebServer server, String username, String password) {
        WPAPIAuthentication.login(this, username, password, REQUEST_LOGIN);
    }

    @Override
    public void onBiometricLogin(LoginPageState.LoginViewHolder views, WebServer server) {
        WPAPIAuthentication.loginWithBiometric(this, REQUEST_LOGIN);
    }

    /**
     * Signs in to the server with the stored credential, for the username typed or saved.
     */
    void performLogin(WebServer server, EditText loginId, LoginMode loginMode, String credential, LoginPageState pageState,
                      LoginPageState.LoginViewHolder views) {
        String username = loginId.getText().toString();
        LoginStatus.login(this, username.isEmpty() ? server.getSavedUsername() : username, credential, false, server, true,
                loginMode, REQUEST_LOGIN);
    }

    void setFingerprintDialog(FingerprintLoginDialogFragment dialog) {
        mFingerprintDialog = dialog;
    }

    /**
     * The organisations were loaded: the row shows the first one's login page.
     */
    void updateServerList() {
        if (!serverList.isEmpty()) {
            mViews = mPageState.bind(findViewById(R.id.wp_login_page_row), serverList.get(0));
            loadLoginPage(mViews, serverList.get(0));
        }
    }

    void onServerListError(ErrorResult error) {
        showLoadError(error);
    }

    void setPendingBrowserUrl(String url) {
        mPendingBrowserUrl = url;
    }

    /**
     * Asks before a link leaves the app for the browser; yes opens the pending URL there.
     */
    void showConfirmationDialog(int messageId, int titleId, int yesId, int noId, String url, String title) {
        new AlertDialog.Builder(this)
                .setTitle(titleId != 0 ? getString(titleId) : title)
                .setMessage(getString(messageId, url))
                .setPositiveButton(yesId, (dialog, which) -> WebUtil.launchBrowser(this, mPendingBrowserUrl))
                .setNegativeButton(noId, (dialog, which) -> mPendingBrowserUrl = null)
                .show();
    }

    /**
     * A login run through LoginStatus ends here, as the app's login ends.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onActivityResult(requestCode, resultCode, data, (IWPDeepLink) null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IWPDeepLink deepLink) {
        if (resultCode == Activity.RESULT_OK || resultCode == WPAPIAuthentication.WP_RESULT_CONTINUE_LOGIN) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public Fragment getFragment() {
        return null;
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return this;
    }
}
