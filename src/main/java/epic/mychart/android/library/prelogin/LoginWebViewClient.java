/*
 * Controls the login WebView. For each navigation it decides whether the page loads in place, goes
 * to another app or the browser, or triggers a native action, and it runs the SAML login flow.
 * cachedUri remembers the first page and is compared with later URLs to decide whether back
 * navigation is offered and when history is cleared. SAML state (samlLoginStarted and samlUrls) is
 * set when the SAML login path is seen. It is reset by the mobile login page, finishSamlLogin or a
 * logout URL. Main-frame load failures for the current request open an alert whose buttons are
 * handled by separate listener classes.
 */
package epic.mychart.android.library.prelogin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.SamlSessionTracker;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.CookieStore;
import epic.mychart.android.library.utilities.NotificationIntentFactory;
import epic.mychart.android.library.utilities.UrlHelper;
import epic.mychart.android.library.utilities.UrlParameterBuilder;
import epic.mychart.android.library.utilities.ViewTextUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * WebViewClient for LoginActivity
 */
class LoginWebViewClient extends WebViewClient {

    /**
     * Hosts passed to WebUtil to decide whether an http link should be offered for the browser;
     * when the list is empty, the host of cachedUri is used instead.
     */
    private final ArrayList<String> allowedHosts = new ArrayList<>(1);
    /**
     * Lowercased URI of the first page; set once by rememberUrl and replaced only when
     * isCurrentUri sees a WebView with no back history.
     */
    private Uri cachedUri;
    /**
     * Scheme, host and path of each http page loaded during a SAML login; passed to
     * SamlSessionTracker.saveSession and cleared through UrlHelper.clearUrl when the login ends.
     */
    private final List<String> samlUrls = new ArrayList<>(1);
    /**
     * True from reaching the SAML login path until finishSamlLogin or a logout URL; while set,
     * each navigation is checked for a SAML error page.
     */
    private boolean samlLoginStarted;
    /**
     * Set from outside through setReloadPending; the next finished page then clears the WebView
     * history.
     */
    private boolean reloadPending;
    final LoginPageState.LoginViewHolder views;
    final LoginActivity activity;
    final WebServer server;
    /**
     * Compared with activity.getCurrentRequestId() so that failures from a superseded client only
     * switch back to the login container and show no alert.
     */
    private final int requestId;

    /**
     * @param requestId The ID of the server request to use for this client
     */
    LoginWebViewClient(LoginActivity activity, LoginPageState.LoginViewHolder views, WebServer server, int requestId) {
        this.views = views;
        this.activity = activity;
        this.server = server;
        this.requestId = requestId;
        Collection<String> allowedHosts = server.getAllowedHosts();
        // A null or empty host collection leaves allowedHosts empty, which makes
        // shouldOverrideUrlLoading fall back to the cachedUri host check.
        if (allowedHosts != null && allowedHosts.size() > 0) {
            this.allowedHosts.addAll(allowedHosts);
        }
        samlLoginStarted = false;
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        super.doUpdateVisitedHistory(webView, url, isReload);
        // Clear the history on the page if we are back on the first page
        boolean isCurrentIndex = isCurrentUri(url.toLowerCase(Locale.US), webView);
        if (isCurrentIndex) {
            webView.clearHistory();
        }
        // Back navigation is offered only when the visited URL differs from the remembered first
        // page.
        activity.updateWebNavigation(webView, !isCurrentIndex);
    }

    @Override
    public void onPageFinished(final WebView webView, final String url) {
        super.onPageFinished(webView, url);
        views.loadingIndicator.setVisibility(View.GONE);

        // Lowercased to match cachedUri, which always holds lowercased URLs, so the Uri equality
        // check in isCurrentUri can succeed.
        String newUrl = url.toLowerCase(Locale.US);
        activity.updateWebNavigation(webView, !isCurrentUri(newUrl, webView));

        // Clear the history on the page if we had to reload the login page
        if (reloadPending || url.equals(server.getLoginUrl(activity))) {
            // Reset so that only one finished page clears history after a reload request.
            reloadPending = false;
            webView.clearHistory();
        }
    }

    @Override
    public void onPageStarted(final WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        // With force false only the first started page is remembered; later pages leave cachedUri
        // unchanged.
        rememberUrl(url, false);
        views.loadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(final WebView webView, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webView, request, error);
        // Only a failed main-frame load shows the alert; failed subresources are ignored.
        if (request.isForMainFrame()) {
            showLoadFailedError(webView, request.getUrl().toString());
        }
    }

    @Override
    public void onReceivedHttpError(final WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(webView, request, errorResponse);
        // Only an HTTP error on the server's decoded URL itself shows the alert.
        if (request.getUrl().equals(server.getDecodedUrl())) {
            showLoadFailedError(webView, request.getUrl().toString());
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, String url) {
        // The lowercased copy makes scheme, host and path checks case-insensitive, while the
        // original url is kept wherever query values must keep their case (token, username, error
        // text, samlLoggedIn, launch URL).
        String lowerUrl = url.toLowerCase(Locale.US);

        Uri uri = Uri.parse(lowerUrl);

        // Returning false here lets the WebView attempt the load itself.
        if (uri == null) {
            return false;
        }

        String scheme = uri.getScheme();

        if (scheme == null) {
            // Fail this load
            return false;
        }

        String authority = uri.getAuthority();
        boolean isHttp = scheme.equals("http") || scheme.equals("https");

        // Without an authority only mailto, tel and sms links are handed off
        if (authority == null) {
            if (scheme.equals("mailto") || scheme.equals("tel") || scheme.equals("sms"))
            {
                // The link is handed to another app through an intent; returning true keeps the
                // WebView from loading it.
                Intent intent = NotificationIntentFactory.createIntent(uri, null);
                ViewTextUtil.launchIntent(activity, intent, "UNKNOWN", false, 0, CustomFeature.LaunchFeatureType.UNKNOWN);
                return true;
            }

            return false;
        }

        // The app's own scheme triggers native actions chosen by the authority; an unrecognised
        // authority falls through to the intent handoff at the end of the method.
        if (scheme.equals("epicmychart")) {
            if (authority.equals("openlogin")) {
                // The WebView plays an opening animation and the login container gets a second one
                // that starts halfway through the first; for example, a 400 ms first animation
                // starts the second after 200 ms.
                Animation animation = AnimationUtils.loadAnimation(views.webView.getContext(), R.anim.wp_pseudo_opening_activity);
                animation.setAnimationListener(new PseudoOpeningAnimationListener(this));
                views.webView.startAnimation(animation);

                Animation openedAnimation = AnimationUtils.loadAnimation(views.webView.getContext(), R.anim.wp_pseudo_opened_activity);
                openedAnimation.setAnimationListener(new PseudoOpenedAnimationListener(this));
                openedAnimation.setStartOffset(animation.getDuration()/2);

                // The tag records that the WebView is on its way to being hidden while the
                // animations run.
                views.webView.setTag(LoginPageState.LoginPageVisibility.BECOMING_INVISIBLE);

                views.loginContainer.setAnimation(openedAnimation);
                activity.updateWebNavigation(webView, true);

                return true;
            }
            else if (authority.equals("biologin")) {
                // Biometric login is started natively with the current server, and the WebView
                // does not load the URL.
                views.getLoginListener().onBiometricLogin(views, server);
                return true;
            }
            else if (authority.equals("googleplay")) {
                // The last path segment is the intent URI and the one before it is the application
                // ID; for example, path /com.example.app/details gives "com.example.app" and
                // "details", and a single segment leaves the ID empty. Both are lowercased like
                // the rest of the URL.
                List<String> pathSegments = uri.getPathSegments();
                int count = pathSegments.size();

                String intentUri;
                String applicationId;
                if (count > 0) {
                    intentUri = pathSegments.get(count - 1);
                    applicationId = count > 1 ? pathSegments.get(count - 2) : "";
                }
                else {
                    intentUri = "";
                    applicationId = "";
                }

                Intent intent = ViewTextUtil.createPlayStoreIntent(activity, intentUri, "");
                ViewTextUtil.launchIntent(activity, intent, applicationId, false, -1, CustomFeature.LaunchFeatureType.APP);
                return true;
            }
        }
        else if (lowerUrl.contains("launchsamlexternal=true")) {
            // The original-case URL is opened in the external browser with the organization ID and
            // branding scheme appended by buildLaunchUrl, and the launch is recorded.
            String newUrl = buildLaunchUrl(url);
            WebUtil.launchBrowser(activity, newUrl);

            SamlSessionTracker.trackExternalLaunch(lowerUrl);
            return true;
        }
        else if (lowerUrl.contains("/authentication/saml/login")) {
            // Saved cookies are restored before the WebView loads the SAML login page itself
            // (returning false), and SAML tracking begins for this scheme and host.
            restoreSamlCookies();
            samlLoginStarted = true;

            SamlSessionTracker.trackSamlLogin(uri.getScheme() + "://" + uri.getHost());
            return false;
        }
        else if (isLogoutUrl(lowerUrl)) {
            // Any logout URL ends SAML tracking and still loads in the WebView.
            samlLoginStarted = false;

            SamlSessionTracker.onLogout(activity, null, false);
            return false;
        }
        // A logout page from a tracked SAML host is treated as a logout.
        else if (SamlSessionTracker.isTracked(uri.getScheme() + "://" + uri.getHost()) && lowerUrl.contains("/bye.asp")) {
            // remove this url since it's not needed anymore
            SamlSessionTracker.remove(uri.getScheme() + "://" + uri.getHost());

            // The logout message is shown, the login page is loaded in place of the logout page,
            // and returning true cancels the logout page itself.
            activity.showAlert(activity.getString(R.string.wp_generic_logout_popup_message), "", false);
            // reload the login page
            webView.loadUrl(server.getLoginUrl(activity));
            return true;
        }
        else if (lowerUrl.contains("/authentication/saml/showmobileloginpage")) {
            // The username and token in this URL are used to log the user in
            boolean loggedIn = false;
            // The original-case url is parsed so the token and username keep their case; username
            // is registered to allow everything except NUL, and token is read as an unregistered
            // parameter.
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
            sanitizer.registerParameter("username", UrlQuerySanitizer.getAllButNulLegal());
            sanitizer.setAllowUnregisteredParamaters(true);
            sanitizer.parseUrl(url);
            String token = sanitizer.getValue("token");
            String username = sanitizer.getValue("username");

            // Both values must be non-blank; otherwise the page loads normally in the WebView, but
            // samlUrls is still cleared below.
            if (!(StringUtils.isNullOrWhiteSpace(username) || StringUtils.isNullOrWhiteSpace(token))) {

                activity.loginWithSamlToken(server, username, token, false);

                SamlSessionTracker.saveSession(samlUrls, uri.getScheme() + "://" + uri.getHost(), lowerUrl.substring(0, lowerUrl.indexOf("/authentication/saml/showmobileloginpage")), server);

                finishSamlLogin(webView, "");
                loggedIn = true;
            }
            // empty this collection
            for (String browser : samlUrls) {
                UrlHelper.clearUrl(browser, true);
            }
            samlUrls.clear();
            return loggedIn;
        }
        else if (samlLoginStarted) {
            // While a SAML login runs, each navigation is first checked for an error page; a blank
            // result means the page is not one.
            String samlError = buildSamlErrorMessage(url, lowerUrl);

            if (!StringUtils.isNullOrWhiteSpace(samlError)) {

                // Read from the original url because query parameter names are matched
                // case-sensitively.
                String value = Uri.parse(url).getQueryParameter("samlLoggedIn");
                // The session is saved only when samlLoggedIn is present and the URL has the
                // mobile error page path; the part before that path is the base.
                int errorPageIndex = lowerUrl.indexOf("/authentication/saml/showmobileerrorpage");
                if (!StringUtils.isNullOrWhiteSpace(value) && errorPageIndex >= 0) {
                    // The session is saved only when the URL holds the mobile error page path.
                    SamlSessionTracker.saveSession(samlUrls, uri.getScheme() + "://" + uri.getHost(), lowerUrl.substring(0, errorPageIndex), server);
                }

                activity.showAlert(samlError, "", false);
                finishSamlLogin(webView, value);
                return true;
            }
            else if (!isHttp) {
                // handle outside links
                Intent intent = NotificationIntentFactory.createIntent(uri, null);
                // Non-http links met during SAML login go to other apps instead of the WebView.
                ViewTextUtil.launchIntent(activity, intent, "UNKNOWN", false, 0, CustomFeature.LaunchFeatureType.UNKNOWN);
                return true;
            }
            // Each http page of the SAML flow is recorded without its query, then loaded normally.
            samlUrls.add(uri.getScheme() + "://" + uri.getHost() + uri.getPath());
            return false;
        }
        else if (isHttp) {
            // Hosts configured for the server take priority; the cachedUri host is checked only
            // when no hosts were configured.
            boolean applicationShouldHandle = !allowedHosts.isEmpty()
                    && WebUtil.applicationShouldHandleUrlWithAllowedHosts(lowerUrl, allowedHosts);

            // Ask before opening links that the application should hand off
            if (applicationShouldHandle || (allowedHosts.isEmpty() && cachedUri != null
                    && WebUtil.applicationShouldHandleUrlWithAllowedHost(lowerUrl,
                    cachedUri.getHost()))) {
                // The URL is stored so the activity can open it if the user confirms; returning
                // true cancels the load here.
                activity.setPendingBrowserUrl(url);
                int message = R.string.wp_web_gotobrowser;
                int yes = R.string.wp_web_yes;
                int no = R.string.wp_web_no;
                String titleString = activity.getResources().getString(R.string.app_name);
                activity.showConfirmationDialog(message, 0, yes, no, url, titleString);
                return true;
            }

            // A null WebView makes isCurrentUri compare without replacing an existing cachedUri.
            activity.updateWebNavigation(webView, !isCurrentUri(lowerUrl, null));
            return false;
        }

        // Any other scheme that has an authority is handed to another app.
        Intent intent = NotificationIntentFactory.createIntent(uri, null);
        ViewTextUtil.launchIntent(activity, intent, "UNKNOWN", false, 0, CustomFeature.LaunchFeatureType.UNKNOWN);
        return true;
    }

    private String buildSamlErrorMessage(String url, String lowerCaseUrl) {
        // Check to see if that SAML page is an error page
        String samlError = "";
        // The page type chooses the parameter that carries the message: msg on /default.asp,
        // message on the mobile error page, and no error on other pages.
        String errorParam = getErrorParam(lowerCaseUrl);
        if (!StringUtils.isNullOrWhiteSpace(errorParam)) {
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
            sanitizer.setAllowUnregisteredParamaters(true);
            sanitizer.registerParameter(errorParam, UrlQuerySanitizer.getSpaceLegal());
            sanitizer.parseUrl(url);
            // A status parameter wins: its value must exactly name a SamlErrorCode constant, and a
            // name that matches none falls back to UNKNOWN_ERROR through the caught exception.
            String statusCodeKey = sanitizer.getValue("status");
            if (!StringUtils.isNullOrWhiteSpace(statusCodeKey)) {
                SamlErrorCode errorCode;
                try {
                    errorCode = SamlErrorCode.valueOf(statusCodeKey);
                } catch (Exception ex) {
                    errorCode = SamlErrorCode.UNKNOWN_ERROR;
                }
                samlError = errorCode.getErrorMessageWithCode(activity);
            }
            else {
                // Without a status, the raw message parameter text becomes the error; if it is
                // blank, the caller treats the page as a normal one.
                statusCodeKey = sanitizer.getValue(errorParam);
                samlError = statusCodeKey;
            }
        }
        return samlError;
    }

    private String getErrorParam(String lowerCaseUrl) {
        if (lowerCaseUrl.contains("/default.asp")) {
            return "msg";
        }
        else if (lowerCaseUrl.contains("/authentication/saml/showmobileerrorpage?")) {
            return "message";
        }
        return null;
    }

    /**
     * True when the URL contains any of the three logout paths.
     */
    private static boolean isLogoutUrl(String url) {
        String lcURL = url.toLowerCase();
        return (lcURL.contains("/authentication/saml/logout") ||
                lcURL.contains("/home/logout")
                || lcURL.contains("/logout.ashx"));
    }

    // region Helpers

    private void showLoadFailedError(final WebView webView, final String url) {
        final LoginPageState.LoginViewHolder views = this.views;
        // A newer request has replaced this client's request, so no alert is shown for it.
        if (activity.getCurrentRequestId() != requestId) {
            // This is an old request. This request has been superseded by a newer request.
            webView.setVisibility(View.INVISIBLE);
            views.loginContainer.setVisibility(View.VISIBLE);
            return;
        }

        // The fixed fragment tag keeps a second failure from stacking another alert on top of one
        // that is already showing.
        DialogFragment rawFragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("loadFailedErrorAlertFragmentTag");
        if (rawFragment != null) {

            // An alert dialog is already visible. Do nothing for now.
            return;

        }
        // Show the error message and options.
        AlertUtil.AlertDialogFragment fragment
                = AlertUtil.makeAlertFragment(activity, server, "", activity.getString(R.string.wp_extensibility_login_page_loadfailed, server.getMyChartBrandName()), false);
        // Retry is always offered; the other two buttons depend on the SSO parameter and the
        // branding check below.
        fragment.addNeutralButton(activity.getString(R.string.wp_extensibility_login_page_loadfailed_retry), new LoadFailedRetryListener(this, fragment, views));
        if (!"1".equals(Uri.parse(url).getQueryParameter("usesSSO"))) { //Don't show the Go to Login option for SSO login pages.
            fragment.addPositiveButton(activity.getString(R.string.wp_extensibility_login_page_loadfailed_gotoLogin), new LoadFailedGoToLoginListener(this, fragment, webView, views));
        }
        if (!MyChartManager.isBrandedApp() || (MyChartManager.isEpicSubmittedApp() && WebServer.getServerType() == WebServer.ServerType.CUSTOM_SERVER_PHONEBOOK)) {
            fragment.addNegativeButton(activity.getString(R.string.wp_switch_organizations_button), new SwitchOrganizationsListener(this, fragment));
        }
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(fragment, "loadFailedErrorAlertFragmentTag");
        // commitAllowingStateLoss lets the alert be added even after the activity state was saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void finishSamlLogin(WebView webView, String samlLoggedIn)
    {
        // clear this collection, login complete
        for (String browser : samlUrls) {
            UrlHelper.clearUrl(browser, true);
        }
        samlUrls.clear();
        samlLoginStarted = false;
        // A step count equal to minus the current index returns to the first history entry; for
        // example, index 3 moves back 3 steps to entry 0.
        webView.goBackOrForward(-webView.copyBackForwardList().getCurrentIndex());
        // check the value of SamlLoggedIn attribute value.
        if (!StringUtils.isNullOrWhiteSpace(samlLoggedIn)) {
            // A non-blank samlLoggedIn value reloads the login page with that value as the
            // samlloggedin parameter and records it with the tracker.
            webView.loadUrl(UrlParameterBuilder.addParameter(server.getLoginUrl(activity), "samlloggedin", samlLoggedIn));
            SamlSessionTracker.setLoggedInValue(samlLoggedIn);
        }
        activity.updateWebNavigation(webView, false);
    }

    /**
     * With no back history the URL becomes the new cachedUri, so the result is true; otherwise it
     * is compared with the remembered URI, which is set only if none exists yet.
     */
    private boolean isCurrentUri(String uriStr, WebView webView) {
        Uri uri = Uri.parse(uriStr);

        if (webView == null || webView.canGoBack()) {
            return setCurrentUri(uri, false).equals(uri);
        }
        else {
            // This is the first view in the history
            return setCurrentUri(uri, true).equals(uri);
        }
    }

    private void rememberUrl(String url, boolean force) {
        if (force || cachedUri == null) {
            setCurrentUri(Uri.parse(url.toLowerCase(Locale.US)), true);
        }
    }

    /**
     * Returns the remembered URI after the optional update, so the caller can compare against it.
     */
    private Uri setCurrentUri(Uri uri, boolean overwrite) {
        if (overwrite || cachedUri == null) {
            cachedUri = uri;
        }
        return cachedUri;
    }

    /**
     * All WebView cookies are cleared, then the set saved for this organization is written against
     * the server's SAML cookie domain; flush persists the cookies before the SAML page loads.
     */
    private void restoreSamlCookies() {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();

        // load the saved cookies
        Set<String> cookies = CookieStore.getStringSet(server.getOrganizationId() + "PERSISTEDCOOKIESKEY");

        if (cookies != null && cookies.size() > 0) {
            CookieManager manager = CookieManager.getInstance();
            manager.setAcceptCookie(true);
            String url = server.getSamlLoginDomainToUseForCookiesToPersist();
            for (String cookie : cookies) {
                manager.setCookie(url, cookie);
            }

            manager.flush();
        }

    }

    /**
     * Sets whether or not to reload the login page
     */
    public void setReloadPending(boolean reloadPending) {
        this.reloadPending = reloadPending;
    }


    /**
     * Returns a modified launch URL based on the existing URL and the WebServer. The server ID And scheme are added as query parameters.
     * @param launchUrl The existing launch URL
     * @return The updated URL
     */
    private String buildLaunchUrl(String launchUrl)
    {
        // The organization ID and the branding launch scheme are URI-encoded before being appended
        // as the orgid and scheme parameters.
        String encodedOrgId = Uri.encode(server.getOrganizationId());
        String encodedScheme = Uri.encode(activity.getResources().getString(R.string.Branding_Launch_Scheme));
        return UrlParameterBuilder.addParameter(UrlParameterBuilder.addParameter(launchUrl, "orgid", encodedOrgId), "scheme", encodedScheme);
    }

    //endregion
}
