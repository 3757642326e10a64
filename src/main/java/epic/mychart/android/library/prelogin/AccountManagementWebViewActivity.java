/*
 * Runs the pre-login account web workflows (sign-up, username recovery, password recovery and
 * password reset) in a WebView. createIntent packs the server, workflow type and optional query
 * parameters; onCreate unpacks them; initializeContent sets the title and colors, configures the
 * WebView, clears cookies and loads the workflow URL. handleUri is the entry point for links:
 * mailto, tel and sms go to an outside app, default.asp pages show error alerts or close the
 * screen, and moworkflow values finish, confirm or mark the workflow done. The views found in
 * initializeContent are shared by hideAndFinish and showAlert, and workflowComplete decides
 * whether Back asks for confirmation.
 */
package epic.mychart.android.library.prelogin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity;
import epic.mychart.android.library.general.DefaultThemeHelper;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.NotificationIntentFactory;
import epic.mychart.android.library.utilities.StatusBarColorHelper;
import epic.mychart.android.library.utilities.UrlHelper;
import epic.mychart.android.library.utilities.ViewTextUtil;

import java.util.HashMap;
import java.util.Locale;

public class AccountManagementWebViewActivity extends PreLoginMyChartActivity  {
    /**
     * Read from the intent in onCreate and the only value kept in the saved state; supplies the
     * workflow URLs, labels and options.
     */
    private WebServer server;
    private AccountManagementType accountManagementType;
    /**
     * Extra query parameters appended to the workflow URL; null unless the intent carried them.
     */
    private HashMap<String, String> queryParams;
    private WebView webView = null;
    /**
     * Set once a link carries moworkflow=complete; after that, Back no longer asks before leaving.
     */
    private boolean workflowComplete;

    /**
     * Both views are found in initializeContent and hidden whenever the workflow closes or an
     * alert is shown.
     */
    View loadingContainer;
    View overlayView;

    public static Intent createIntent(Context context, WebServer server, AccountManagementType accountManagementType) {
        Intent intent = new Intent(context, AccountManagementWebViewActivity.class);
        intent.putExtra("extrasserver", server);
        intent.putExtra("AcctMgmtType", accountManagementType);
        // Only this type adds a query parameter: maxpassfail=1, which loadWorkflowUrl appends to
        // the password recovery URL.
        if (accountManagementType == AccountManagementType.ResetPasswordOnMaxPasswordAttemptsExceeded) {
            HashMap<String, String> qParams = new HashMap<>();
            qParams.put("maxpassfail", "1");
            intent.putExtra("queryparams", qParams);
        }
        return intent;
    }

    /**
     * Error codes related to password recovery.
     */
    enum PasswordRecoveryError {
        Unknown(0),

        LoginInactive(4),

        LoginDeleted(5),

        LoginExpired(6),

        UnauthWebsite(7),

        ProxyOnly(15);

        /**
         * Numbers matched against the moaction query parameter in handleDefaultAspUri.
         */
        private final int _value;

        private PasswordRecoveryError(int value) {
            _value = value;
        }

        /**
         * Linear scan of the constants; any number not listed, for example 3, maps to Unknown.
         */
        public static PasswordRecoveryError getEnum(int value) {
            for (PasswordRecoveryError e : PasswordRecoveryError.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return Unknown;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * Workflow kinds; each picks the URL in loadWorkflowUrl and the title and Back messages.
     * Unknown matches no case, so it gets an empty URL and a server error.
     */
    public enum AccountManagementType {
        Unknown(0),
        SignUp(1),
        PasswordRecovery(2),
        UsernameRecovery(3),
        ResetPassword(4),
        ResetPasswordOnMaxPasswordAttemptsExceeded(5);

        private final int _value;

        private AccountManagementType(int value) {
            _value = value;
        }

        /**
         * Falls back to Unknown for any value not listed, for example 9.
         */
        public static AccountManagementType getEnum(int value) {
            for (AccountManagementType e: AccountManagementType.values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }

            return Unknown;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * Needs initializeContent to have run, since webView, overlayView and loadingContainer are
     * dereferenced; the views are hidden before finish so the page does not stay visible while the
     * screen closes.
     */
    final void hideAndFinish() {
        webView.setVisibility(View.INVISIBLE);
        overlayView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        finish();
    }

    /**
     * The alert's OK button; the dialog's dismiss listener then finishes the workflow screen.
     */
    final void onDialogConfirmed() {
        hideAndFinish();
    }

    /**
     * Used when the workflow type yields no URL; the toast is shown before the screen closes.
     */
    final void showServerErrorAndFinish() {
        Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Returns false when a handler acted on the link and true otherwise, including a null uri. The
     * mailto and tel check runs first, then default.asp, then moworkflow.
     */
    boolean handleUri(Uri uri) {
        if (uri == null) {
            return true;
        }

        if (handleMailtoOrTelUri(uri)) {
            return false;
        }

        if (handleDefaultAspUri(uri)) {
            return false;
        }

        return !handleWorkflowUri(uri);
    }

    private boolean handleWorkflowUri(Uri uri) {
        // Only the moworkflow parameter matters here; a link without it, or with a blank value, is
        // left alone.
        if (uri.getQueryParameterNames().contains("moworkflow")) {

            String moWorkFlow = uri.getQueryParameter("moworkflow");

            if (StringUtils.isNullOrWhiteSpace(moWorkFlow)) {
                return false;
            }

            switch(moWorkFlow) {
                case "completeandclose":
                    hideAndFinish();
                    return true;
                case "signupcomplete":
                    showAlert(getString(R.string.wp_prelogin_signup_complete_title),
                            getString(R.string.wp_prelogin_signup_complete_message,
                                    server.getLoginIdLabel(this),
                                    server.getPasswordLabel(this))
                    );
                    return true;
                case "passwordresetcomplete":
                    showAlert(getString(R.string.wp_prelogin_password_recover_complete_title),
                            getString(R.string.wp_prelogin_password_recover_complete_message,
                                    server.getPasswordLabel(this))
                    );
                    return true;
                // complete only records that the workflow is done and falls through to default, so
                // false is returned as for unknown values.
                case "complete":
                    workflowComplete = true;
                default:
                    return false;
            }
        }
        return false;
    }

    private boolean handleMailtoOrTelUri(Uri uri) {
        String scheme = uri.getScheme();
        if (StringUtils.isNullOrWhiteSpace(scheme)) {
            return false;
        }

        if (scheme.equals("mailto") || scheme.equals("tel") || scheme.equals("sms")) {
            // mailto, tel and sms links open in another app through a view intent instead of
            // loading in the WebView.
            Intent intent = NotificationIntentFactory.createViewIntent(uri, null);
            ViewTextUtil.launchIntent(this, intent, "UNKNOWN",
                    false, 0, CustomFeature.LaunchFeatureType.UNKNOWN);
            return true;
        }
        return false;
    }

    /**
     * Handles links whose last path segment is default.asp and that carry no token; in that case
     * it always returns true, even when no alert was shown.
     */
    private boolean handleDefaultAspUri(Uri uri) {
        String path = uri.getPath();
        if (StringUtils.isNullOrWhiteSpace(path)) {
            return false;
        }

        // For "/MyChart/default.asp", slashIndex is 8 and pageName becomes "default.asp"; with no
        // slash, -1 + 1 = 0 takes the whole path.
        int slashIndex = path.lastIndexOf('/');
        String pageName = path.substring(slashIndex + 1);
        // A non-blank token excludes the link, so default.asp links with a token reach the
        // moworkflow check instead.
        if (pageName.equals("default.asp") && (StringUtils.isNullOrWhiteSpace(uri.getQueryParameter("token")))) {
            String title = getString(R.string.wp_generic_alert_title);
            String moaction = uri.getQueryParameter("moaction");
            String action = uri.getQueryParameter("action");
            // moaction takes precedence over action when both are present.
            if (!StringUtils.isNullOrWhiteSpace(moaction)) {
                try {
                    // Example: moaction=5 maps to LoginDeleted and its alert; moaction=0 or 12
                    // maps to Unknown and closes the screen through the default case.
                    PasswordRecoveryError error = PasswordRecoveryError.getEnum(Integer.parseInt(moaction));
                    switch(error) {
                        case ProxyOnly:
                            showAlert(title, getString(R.string
                                    .wp_prelogin_recover_password_error_login_proxy_only));
                            break;
                        case LoginDeleted:
                            showAlert(title, getString(R.string.wp_prelogin_recover_password_error_login_deleted));
                            break;
                        case LoginInactive:
                            showAlert(title, getString(R.string.wp_prelogin_recover_password_error_login_inactive));
                            break;
                        case LoginExpired:
                            showAlert(title, getString(R.string.wp_prelogin_recover_password_error_login_expired));
                            break;
                        case UnauthWebsite:
                            showAlert(title, getString(R.string.wp_prelogin_recover_password_error_unauth));
                            break;
                        default:
                            hideAndFinish();
                            break;
                    }
                } catch (NumberFormatException ex) {
                    hideAndFinish();
                }
            } else if (!StringUtils.isNullOrWhiteSpace(action)) {
                // Only novalidoptions shows an alert; any other action value leaves the page as it
                // is and still counts as handled.
                if (action.equalsIgnoreCase("novalidoptions")) {
                    showAlert(title,
                            getString(R.string.wp_prelogin_no_valid_options,
                                    server.getMyChartBrandName()));
                }
            } else {
                // Neither moaction nor action given: the screen closes.
                hideAndFinish();
            }
            return true;
        }
        return false;
    }

    /**
     * Builds an alert with one OK button that cannot be dismissed by touching outside it, then
     * hides the web content behind it.
     */
    private void showAlert(String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        // The click and dismiss listeners get this activity so they can close the workflow from
        // the dialog.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.wp_generic_ok), new AccountManagementDialogClickListener(this));
        dialog.setOnDismissListener(new AccountManagementDismissListener(this));
        dialog.show();
        // Requires initializeContent to have run, since the views are dereferenced after the
        // dialog shows.
        webView.setVisibility(View.INVISIBLE);
        overlayView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
    }


    private void loadWorkflowUrl() {
        String url = "";
        String countryCode = "";

        // Unknown has no case, so url stays empty and the server error path runs.
        switch (accountManagementType) {
            case UsernameRecovery:
                url = server.getUsernameRecoveryUrl();
                break;
            case SignUp:
                url = server.getSignupUrl();
                break;
            case PasswordRecovery:
            case ResetPassword:
            case ResetPasswordOnMaxPasswordAttemptsExceeded:
                url = server.getPasswordRecoveryUrl();
                break;
        }

        if (StringUtils.isNullOrWhiteSpace(url)) {
            //There was no URL for the user to go to, there is a server error.
            showServerErrorAndFinish();
            return;
        }

        // UrlHelper prepares the URL before the query parameters are added.
        url = UrlHelper.prepareUrl(url);

        // The lang parameter joins the device language with the country from the server's
        // FORMATTERLOCALE option.
        String language = Locale.getDefault().getLanguage();
        HashMap<String, String> options = server.getOptions();
        if (options.containsKey("FORMATTERLOCALE")) {
            String formatterLocale = options.get("FORMATTERLOCALE");
            // Example: FORMATTERLOCALE "es-MX" has its dash at 2, so countryCode is "MX" and, with
            // device language "en", lang is "en-MX". Without a dash, indexOf gives -1 and the
            // whole value is kept; without the option, lang ends with a bare dash, as in "en-".
            int dash = formatterLocale.indexOf('-');
            countryCode = formatterLocale.substring(dash + 1);
        }
        String locale = language + '-' + countryCode;

        Uri baseUri = Uri.parse(url);
        // Each parameter is added with its own buildUpon pass, in the map's iteration order.
        if (queryParams != null) {
            for (String queryName : queryParams.keySet()) {
                baseUri = baseUri.buildUpon().appendQueryParameter(queryName, queryParams.get(queryName)).build();
            }
        }
        // lang is appended last, after any intent query parameters such as maxpassfail.
        Uri localeUri = baseUri.buildUpon().appendQueryParameter("lang", locale).build();

        webView.loadUrl(localeUri.toString());
    }

    /**
     * Sets up the screen in order: title, bar colors, view lookups, WebView settings and clients,
     * cookie clearing, then the URL load.
     */
    @Override
    protected void initializeContent() {
        //Set the title
        switch(accountManagementType) {
            case SignUp:
                setTitle(getString(R.string.wp_prelogin_signup_title));
                break;
            case PasswordRecovery:
                setTitle(getString(R.string.wp_prelogin_recover_username_or_password, server.getPasswordLabel(this)));
                break;
            case UsernameRecovery:
                setTitle(getString(R.string.wp_prelogin_recover_username_or_password, server.getLoginIdLabel(this)));
                break;
            case ResetPassword:
            case ResetPasswordOnMaxPasswordAttemptsExceeded:
                setTitle(getString(R.string.wp_alert_option_reset_password_on_invalid_credentials, server.getPasswordLabel(this)));
                break;
        }

        // The default theme is used here, not an organization theme, and the status bar is colored
        // only when an action bar exists.
        if (actionBar != null) {
            IPETheme theme = DefaultThemeHelper.getDefaultTheme();
            int barTintColor = theme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR);
            actionBar.setBackgroundDrawable(new ColorDrawable(barTintColor));
            int statusBarTintColor = theme.getBrandedColor(this, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR);
            StatusBarColorHelper.setStatusBarColor(this, statusBarTintColor);
        }

        webView = (WebView) findViewById(R.id.WebView_WebView);
        loadingContainer = findViewById(R.id.Loading_Container);
        overlayView = findViewById(R.id.wp_webview_overlay);
        webView.setVisibility(View.VISIBLE);

        // Hardware layer rendering for the WebView.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Configure the WebView
        WebSettings settings = webView.getSettings();
        // The workflow pages need JavaScript; zoom controls are turned off and long presses are
        // consumed.
        settings.setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setOnLongClickListener(new WebViewLongClickListener(this));

        WebChromeClient webChromeClient = createWebChromeClient();
        // Subclasses may override the factory methods to return null, in which case the WebView
        // keeps its default client.
        if (webChromeClient != null) {
            webView.setWebChromeClient(webChromeClient);
        }
        WebViewClient webViewClient = createWebViewClient();
        if (webViewClient != null) {
            webView.setWebViewClient(webViewClient);
        }

        // Cookies are cleared before the first load so the workflow starts without an earlier web
        // session.
        clearCookies();

        loadWorkflowUrl();
    }

    /**
     * Will clear all the cookies for the webview.
     */
    public void clearCookies() {
        // API 22 and newer use removeAllCookies and flush; older versions remove cookies within a
        // CookieSyncManager sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    protected WebChromeClient createWebChromeClient() {
        return new LoginChromeClient(this);
    }

    protected WebViewClient createWebViewClient() {
        return new AccountManagementWebViewClient(this);
    }

    /**
     * Until workflowComplete is set, Back asks whether to leave instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        if (!workflowComplete) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(getString(R.string.wp_prelogin_leave_workflow_title));
            // The message names the workflow; Unknown matches no case and the dialog has only a
            // title.
            switch (accountManagementType) {
                case SignUp:
                    dialog.setMessage(getString(R.string.wp_prelogin_leave_signup));
                    break;
                case PasswordRecovery:
                    dialog.setMessage(getString(R.string.wp_prelogin_leave_password_recovery, server.getPasswordLabel(this)));
                    break;
                case ResetPasswordOnMaxPasswordAttemptsExceeded:
                case ResetPassword:
                    dialog.setMessage(getString(R.string.wp_prelogin_leave_password_recovery, server.getPasswordLabel(this)));
                    break;
                case UsernameRecovery:
                    dialog.setMessage(getString(R.string.wp_prelogin_leave_username_recovery, server.getLoginIdLabel(this)));
                    break;
            }
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.wp_prelogin_workflow_stay_button), new StayClickListener(this));
            // Stay only dismisses the dialog; Leave hides the views and finishes.
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.wp_prelogin_workflow_leave_button), new LeaveClickListener(this));
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Extras are read before setContentView; without an intent, server, type and query parameters
     * stay null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            server = intent.getParcelableExtra("extrasserver");
            accountManagementType = (AccountManagementType) intent.getSerializableExtra("AcctMgmtType");
            // Unchecked cast: the extra was stored as a HashMap by createIntent.
            queryParams = (HashMap<String, String>) intent.getSerializableExtra("queryparams");
        }
        setContentView(R.layout.wp_web_view_with_loader);
    }

    protected boolean shouldShowTitle() {
        return false;
    }

    @Override
    protected boolean allowsNavigation() {
        return false;
    }

    protected boolean shouldUseWebViewLoader() {
        return true;
    }

    protected void onAfterLoginInternal() {

    }

    protected void onAfterLogoutInternal() {

    }

    protected Object getWorkflowState() {
        return null;
    }

    protected boolean isEqualToState(Object workflowState) {
        return false;
    }

    /**
     * Only the server is saved; the type and query parameters are read from the intent again in
     * onCreate.
     */
    @Override
    protected void saveInstanceState(Bundle state) {
        state.putParcelable("extrasserver", server);
    }

    @Override
    protected void restoreInstanceState(Bundle savedState) {
        server = savedState.getParcelable("extrasserver");
    }

    /**
     * Keeps the user in the workflow: the dialog just closes.
     */
    static class StayClickListener implements DialogInterface.OnClickListener {
        final AccountManagementWebViewActivity activity;

        StayClickListener(AccountManagementWebViewActivity activity) { this.activity = activity; }

        /**
         * Stays in the workflow: the dialog closes and the page remains.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Leaves the workflow and closes the screen.
     */
    static class LeaveClickListener implements DialogInterface.OnClickListener {
        final AccountManagementWebViewActivity activity;

        LeaveClickListener(AccountManagementWebViewActivity activity) { this.activity = activity; }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Goes through hideAndFinish, so the web content is hidden before the screen closes.
            activity.hideAndFinish();
        }
    }

    /**
     * Consumes long presses so the workflow pages show no selection or link menus.
     */
    static class WebViewLongClickListener implements View.OnLongClickListener {
        final AccountManagementWebViewActivity activity;

        WebViewLongClickListener(AccountManagementWebViewActivity activity) { this.activity = activity; }

        @Override
        public boolean onLongClick(View view) {
            // Returning true marks the long press as consumed.
            return true;
        }
    }
}
