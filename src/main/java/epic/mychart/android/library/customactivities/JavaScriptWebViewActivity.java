/*
 * Hosts a web workflow in a WebView and drives it from native code. Page events arrive through the
 * WebView callbacks, and back, close and finish-later actions run JavaScript that calls the bridge
 * registered as "Android". Each check first sets a listener on the bridge, then runs a script that
 * passes a page value to Android.findElement. Before content loads, a web session is prepared
 * through WebSessionManager, and PendingWebLaunch keeps launch arguments so launchPending can
 * retry after an authentication redirect. Timers catch stalled pages, and logout-style URLs set
 * loggedOut so the next load or navigation finishes the activity. onCreate takes a jump-token lock
 * and begins a tracked session; onDestroy ends the lock and either clears cookies or ends that
 * session.
 */
package epic.mychart.android.library.customactivities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.mychartweb.DirectUrlArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.messages.Message;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.OrgIconLoader;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.UrlHelper;
import epic.mychart.android.library.webapp.JavaScriptBridge;
import epic.mychart.android.library.webapp.Parameter;
import epic.mychart.android.library.webapp.WebAppHeaders;
import epic.mychart.android.library.webapp.WebSessionTracker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Custom, base MyChart WebView implementation
 */
public class JavaScriptWebViewActivity extends TitledWebViewActivity {

    /**
     * Created in focusWebView and exposed to page scripts as "Android"; it stays null until then,
     * which logout checks for.
     */
    protected JavaScriptBridge javaScriptBridge;
    /**
     * Found in loadWebContent and hidden once progress reaches 100.
     */
    protected View loadingContainer;

    /**
     * Evaluates to 1 when any visible previousstep button has a display other than none, else 0; a
     * jQuery error also yields 0.
     */
    protected final String previousStepVisibleScript=
            "(function(){try{var n=0;$('.button.previousstep').filter(':visible').each(function(){if($(this).css('display')!=='none'){n=1;return;}});return n;}"
                    + "catch(err){return 0;}})()";

    /**
     * Clicks only the first displayed previousstep button, because returning false ends the jQuery
     * each; if the page script throws, the window is closed through the bridge instead.
     */
    protected final String clickPreviousStepScript=
            "try{$('.button.previousstep').filter(':visible').each(function(){if($(this).css('display')==='none'){return;}$(this).click();return false;});}"
                    + "catch(err){Android.closeWindow();}";

    /**
     * Counts elements that carry both the button and cancelworkflow classes; 0 means the page has
     * none.
     */
    protected final String cancelWorkflowExistsScript="document.getElementsByClassName('button cancelworkflow').length";
    protected final String clickCancelWorkflowScript=
            "try{document.getElementsByClassName('button cancelworkflow')[0].click();}catch(err){Android.closeWindow();}";
    protected final String continueLaterExistsScript="document.getElementsByClassName('button continuelater').length";
    protected final String clickContinueLaterScript=
            "try{document.getElementsByClassName('button continuelater')[0].click();}catch(err){Android.closeWindow();}";
    /**
     * Counts elements with class Popup; checkPopup passes this count to the bridge.
     */
    protected final String popupExistsScript="document.getElementsByClassName('Popup').length";
    /**
     * Clicks every visible lightbox overlay, closing the window through the bridge if that throws.
     */
    protected final String closeLightboxOverlaysScript=
            "try{$(\".lightbox_overlay:visible\").each(function(index){$(this).click();});}catch(err){Android.closeWindow();}";
    protected final String logoutFallbackScript=
            "try{makeLink('Home/Logout?skipCommunityLogout=1');}catch(err){Android.closeWindow();}";
    protected final String logoutLinkScript="makeLink('Home/Logout?skipCommunityLogout=1')";

    /**
     * Fires the page's mobile_back event on window through $afe.jq.
     */
    protected final String triggerMobileBackScript="$afe.jq(window).trigger(\"mobile_back\");";
    /**
     * Yields the string "true" when jQuery has a mobile_back handler bound on window, otherwise
     * undefined.
     */
    protected final String hasMobileBackHandlerScript="(function(){if($._data(window, \"events\") && $._data(window, \"events\")['mobile_back']) {return \"true\"}})();";

    /**
     * Set to the full URL of the last navigation whose moworkflow parameter is start.
     */
    protected String workflowUrl;

    /**
     * Becomes true on the first onPageLoaded and false again on a moworkflow=complete URL; while
     * false, back, close and finish-later simply finish the activity.
     */
    protected boolean workflowStarted = false;
    /**
     * Set when back, close or finish-later begins, and cleared when a valid page loads.
     */
    protected boolean navigatingBack = false;
    /**
     * Set once a navigated URL looks like a logout page; from then on page loads and navigations
     * finish the activity, and no page timeout is armed.
     */
    protected boolean loggedOut = false;
    protected boolean backEnabled = true;
    /**
     * While true, load errors and the 20-second timeout are ignored; onDownloadDeclined clears it.
     */
    protected boolean downloading = false;
    /**
     * Whether the page currently shows its continue-later button (checked for menu type 2).
     */
    boolean loading = false;

    /**
     * getAndSet(true) lets only the first back or finish-later request through; goBackOrCancel
     * resets it after a history step.
     */
    public final AtomicBoolean backPressedOnce = new AtomicBoolean(false);

    //Organization whose info is shown above the web view, if it has any.
    protected OrganizationInfo organizationInfo = new OrganizationInfo();

    private LinearLayout orgInfoView;
    private ImageView orgIconView;
    private TextView orgNameView;

    /**
     * Scheme and host of the first valid page, used by clearSession to drop that origin's session
     * cookies.
     */
    private String firstPageOrigin;

    /**
     * PendingWebLaunch class for setting up a web launch when session is valid
     */
    class PendingWebLaunch {
        private String url;
        private List<Parameter> parameters;
        private boolean sessionRequired;
        private int sessionType;
        private boolean secure;
        private String tag;

        public PendingWebLaunch(String url, List<Parameter> parameters, boolean sessionRequired, int sessionType, boolean secure,
                                String tag){
            this.url = url;
            this.parameters = parameters;
            this.sessionRequired = sessionRequired;
            this.sessionType = sessionType;
            this.secure = secure;
            this.tag = tag;
        }
        public boolean isSessionRequired(){
            return sessionRequired;
        }
        public String getUrl(){return url;}
        public String getTag(){return tag;}
        public List<Parameter> getParameters(){
            return parameters;
        }
        public int getSessionType(){return sessionType;}
        public boolean isSecure(){return secure;}
    }

    /**
     * Consumed by launchPending, which clears it after a successful launch call;
     * launchWebViewInternal also clears it.
     */
    PendingWebLaunch pendingLaunch;
    /**
     * When true, the next authentication redirect retries pendingLaunch instead of closing the
     * screen; both paths reset it to false.
     */
    boolean pendingRetry;

    /**
     * The listeners handed to WebSessionManager.prepareForWebViewLaunch are kept referenced here.
     */
    private WebSessionManager.IWebSessionEventListener prepareListener;
    private WebSessionManager.IWebSessionEventListener launchListener;

    /**
     * Armed on each page start, cancelled on page load and in onDestroy.
     */
    private Timer pageTimeoutTimer = null;
    /**
     * Non-null while a load below 100 percent is under way; its one-second task is cancelled when
     * progress hits 100.
     */
    private Timer progressTimer = null;
    /**
     * When true, logout just finishes without running the web logout, and onDestroy ends the
     * tracked session instead of clearing cookies.
     */
    boolean finishOnExit = false;

    /**
     * Whether the page needs the signed-in session of its patient; false when the patient the
     * page was launched for is not on the account.
     */
    protected boolean sessionRequired = true;

    /**
     * Clears session cookies for the origin recorded by onPageLoaded; onDestroy calls this unless
     * finishOnExit is set.
     */
    private void clearSession() {
        UrlHelper.clearSessionCookies(firstPageOrigin, true);
    }

    /**
     * With nothing pending, the screen shows a server error toast and closes. Otherwise the stored
     * launch is replayed with a LoginTokenListener for this activity. pendingLaunch is cleared
     * only when launch returns without an IOException, so a failed call leaves it in place while
     * the error is shown.
     */
    final void launchPending(){
        if (pendingLaunch == null) {
            Toast.makeText(this, getResources().getString(R.string.wp_generic_servererror), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            pendingRetry = false;
            try {
                WebAppHeaders.launch(null, pendingLaunch.getUrl(), pendingLaunch.getParameters(),
                        pendingLaunch.isSessionRequired(), pendingLaunch.getSessionType(), new LoginTokenListener(this), pendingLaunch.isSecure(), pendingLaunch.getTag());
                pendingLaunch = null;
            } catch (IOException e) {
                ErrorResult errorCustomObject = new ErrorResult();
                errorCustomObject.setException(e);
                showErrorResult(errorCustomObject, true);
            }
        }
    }

    /**
     * The check runs on the UI thread through MobileBackCheckRunnable.
     */
    private void handleBackPress(){
        runOnUiThread(new MobileBackCheckRunnable(this));
    }

    private boolean isAuthRedirect(Uri url) {
        boolean redirect = false;

        if (baseUrl != null) {
            Uri baseUri = Uri.parse(baseUrl);
            if (baseUri != null) {
                String baseHost = baseUri.getHost();
                String host = url.getHost();
                if (baseHost.equalsIgnoreCase(host)) {
                    redirect = isLoginPage(url);

                    if (!redirect) {
                        redirect = isDefaultAspUrl(url);
                    }
                }
            }
        }

        if(!redirect){
            redirect = hasLoginError(url);
        }
        return redirect;
    }

    /**
     * LightboxCloseListener is set on the bridge before the script passes the Popup count to
     * Android.findElement.
     */
    protected void checkPopup(){
        javaScriptBridge.setListener(new LightboxCloseListener(this));
        runJavascript("javascript:(function(){Android.findElement(" + popupExistsScript + ");})()");
    }

    /**
     * Uses getCancelWorkflowCheckScript so subclasses can swap the probe, with
     * ScriptInjectListener set on the bridge first.
     */
    public void checkCancelWorkflow(){
        javaScriptBridge.setListener(new ScriptInjectListener(this));
        runJavascript("javascript:(function(){Android.findElement(" + getCancelWorkflowCheckScript() + ");})()");
    }

    protected void checkContinueLater(){
        javaScriptBridge.setListener(new ContinueLaterListener(this));
        runJavascript("javascript:(function(){Android.findElement(" + continueLaterExistsScript + ");})()");
    }

    /**
     * Probes for a displayed previousstep button with PreviousStepListener set; goBackOrCancel
     * falls back to this when the WebView has no history.
     */
    public void checkPreviousStep(){
        javaScriptBridge.setListener(new PreviousStepListener(this));
        runJavascript("javascript:(function(){Android.findElement(" + previousStepVisibleScript + ");})()");
    }

    /**
     * Replaces the base content load: it only finds the loading overlay and starts web session
     * preparation. The base class's loadWebContent is called from focusWebView instead.
     */
    @Override
    protected void loadWebContent(){
        loadingContainer = findViewById(R.id.Loading_Container);
        resetFileChooser();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.wp_web_view_with_loader;
    }


    /**
     * Only sets the result: RESULT_OK when a location is pending, RESULT_CANCELED otherwise.
     */
    protected void finishWithResult(boolean locationPending){
        setActivityResult(locationPending, null);
    }

    /**
     * Adds the host to allowedHosts, lowercased with Locale.US, creating the list if needed, and
     * returns true. A null or blank host adds nothing and returns false. A repeated host is added
     * again.
     */
    protected boolean isHtml(String host){
        if(StringUtils.isNullOrWhiteSpace(host)){
            return false;
        }

        if(allowedHosts == null){
            allowedHosts = new ArrayList<String>();
        }

        allowedHosts.add(host.toLowerCase(Locale.US));
        return true;
    }

    /**
     * Before the workflow starts this just closes; afterwards only the first request, tracked by
     * backPressedOnce, probes for the continue-later button.
     */
    @Override
    protected void onFinishLater(){
        if(!workflowStarted){
            finish();
        }else if(!backPressedOnce.getAndSet(true)){
            navigatingBack = true;
            checkContinueLater();
        }
    }

    @Override
    protected void onCloseMenu(){
        if(!workflowStarted){
            finish();
        }else{
            navigatingBack = true;
            logout();
        }
    }

    /**
     * Reacts to the moworkflow query parameter, compared case-insensitively. complete ends the
     * workflow, completeandclose logs out and start records the URL; other values, and URLs
     * without the parameter, change nothing. Example: ...?moworkflow=Start sets workflowUrl.
     */
    protected void handleWorkflowUrl(String urlText){
        Uri uri = Uri.parse(urlText);
        Set<String> queryParameters = uri.getQueryParameterNames();

        if(queryParameters.contains("moworkflow")){
            String moworkflowDirective = uri.getQueryParameter("moworkflow");

            if(moworkflowDirective.equalsIgnoreCase("complete")){
               handleWorkflowComplete(uri);
            }
            else if(moworkflowDirective.equalsIgnoreCase("completeandclose")){
                handleCompleteAndClose(uri);
            }
            else if(moworkflowDirective.equalsIgnoreCase("start")){
                workflowUrl = uri.toString();
            }
        }
    }

    /**
     * Subclasses can override both handlers; by default, completion only clears workflowStarted
     * and complete-and-close logs out.
     */
    protected void handleCompleteAndClose(Uri url){
        logout();
    }

    protected void handleWorkflowComplete(Uri url){
        workflowStarted = false;
    }

    /**
     * Only http and https URLs are checked. An auth redirect is always overridden, and then either
     * retries the pending launch when pendingRetry is set, or shows a server error toast and
     * finishes.
     */
    protected boolean handleErrorRedirect(String url){
        boolean shouldOverride = false;

        Uri uri = Uri.parse(url);
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null) {
                if (scheme.equals("http") || scheme.equals("https")) {
                    if (isAuthRedirect(uri)) {
                        shouldOverride = true;
                        if(pendingRetry){
                            pendingRetry = false;
                            launchPending();
                        }else{
                            Toast.makeText(this, getResources().getString(R.string.wp_generic_servererror),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }
            }
        }

        return shouldOverride;
    }

    @Override
    protected void onHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        showServerError();
    }

    /**
     * Shows the toast and then logs out; logout finishes at once when there is no bridge yet or
     * finishOnExit is set.
     */
    @Override
    protected void showServerError(){
        Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();

        logout();
    }

    /**
     * Order matters: auth redirects are caught before the base class rules, and only URLs that
     * neither of them takes over update the logout and workflow state. Once loggedOut is true, the
     * next such navigation finishes the activity instead of being checked.
     */
    @Override
    protected boolean shouldOverrideUrl(WebView view, String urlText) {
        boolean shouldOverride = handleErrorRedirect(urlText);

        if(!shouldOverride){
            shouldOverride = super.shouldOverrideUrl(view, urlText);
        }

        if(!shouldOverride){
            if(loggedOut){
                finish();
            }else{
                loggedOut = isLogoutUrl(urlText);
                handleWorkflowUrl(urlText);
            }
        }

        return shouldOverride;
    }

    /**
     * A mode=custsvc link, in any case, opens a compose-message screen and is consumed; every
     * other URL goes to the base handling.
     */
    @Override
    protected boolean launchPdfViewer(Uri url) {
        if(url.getQueryParameterNames().contains("mode")
                && url.getQueryParameter("mode") != null) {
            String hyperlinkMode = url.getQueryParameter("mode").toLowerCase();
            switch (hyperlinkMode) {
                case "custsvc":
                    return openComposeMessage(url);
            }
        }
        return super.launchPdfViewer(url);
    }

    /**
     * Checked in focusWebView; when true, the WebView gets a download listener and the bridge
     * allows downloads.
     */
    protected boolean allowsDownloads(){
        return true;
    }

    /**
     * Rejects three pages: err.asp, default.asp with neither mode nor action, and inside.asp whose
     * mode has error as its first comma-separated token. A URL without a last path segment counts
     * as valid, as does any other page. Example: inside.asp?mode=error,5 is invalid, while
     * inside.asp?mode=view,error is valid.
     */
    protected boolean isValidPage(String urlString){
        Uri uri = Uri.parse(urlString);
        String lastPathSegment = uri.getLastPathSegment();

        if(StringUtil.isNullOrEmpty(lastPathSegment)){
            return true;
        }

        String mode = uri.getQueryParameter("mode");
        String action = uri.getQueryParameter("action");

        boolean isValid = true;

        if(lastPathSegment.equalsIgnoreCase("err.asp")){
            isValid =  false;
        }else if(lastPathSegment.equalsIgnoreCase("default.asp") && mode == null && action == null){
            isValid =  false;
        }else if(lastPathSegment.equalsIgnoreCase("inside.asp") && mode != null){
            String[] tokens = mode.split(",");
            isValid = (tokens.length <= 0 || !tokens[0].equalsIgnoreCase("error"));
        }

        return isValid;
    }

    /**
     * A new 20-second DelayedCheckTask replaces any earlier one, so only the latest page start is
     * timed; no timer is armed after logout.
     */
    @Override
    protected void onPageStarted(WebView view, String urlText, Bitmap favicon) {

        if(!loggedOut){
            if(pageTimeoutTimer != null){
                pageTimeoutTimer.cancel();
            }

            pageTimeoutTimer = new Timer();
            pageTimeoutTimer.schedule(new DelayedCheckTask(this), 20*1000);
        }
    }

    @Override
    protected void onPageLoaded(WebView view, String urlText) {

        if(pageTimeoutTimer != null){
            pageTimeoutTimer.cancel();
        }

        // A blank URL goes to the base class error handling, not to this class's toast-and-logout
        // override.
        if(StringUtils.isNullOrWhiteSpace(urlText)){
            super.showServerError();
            return;
        }

        // After a logout page, the WebView is hidden and the activity closes.
        if(loggedOut){
            webView.setVisibility(View.GONE);
            finish();
            return;
        }

        // The first load, valid or not, marks the workflow started, so from here on back and close
        // go through the page.
        if(!workflowStarted){
            workflowStarted = true;
        }

        didLoadOnce = true;

        // An invalid page triggers showServerError, which also logs out.
        if(!isValidPage(urlText)){
            showServerError();
        }else{
            navigatingBack = false;

            checkContinueLaterWhenReady();

            if (StringUtil.isNullOrEmpty(firstPageOrigin)) {
                Uri url = Uri.parse(urlText);
                firstPageOrigin = url.getScheme() + "://" + url.getHost();
            }
        }
    }

    /**
     * At 100, the pending show timer is dropped, the overlay hidden, and the WebView made fully
     * opaque and clickable. Below 100, the first update of a load makes the WebView unclickable
     * and schedules DelayedShowTask after one second; later updates leave that timer alone.
     */
    @Override
    protected void onProgressUpdate(WebView view, int newProgress) {
        if(newProgress == 100){
            if(progressTimer != null){
                progressTimer.cancel();
                progressTimer = null;
            }

            if(loadingContainer.getVisibility() == View.VISIBLE){
                loadingContainer.setVisibility(View.GONE);
                updateWebViewAlpha(true);
            }

            view.setClickable(true);
        }else{
            if(progressTimer == null){
                view.setClickable(false);
                progressTimer = new Timer();
                progressTimer.schedule(new DelayedShowTask(this), 1000);
            }
        }
    }

    /**
     * Errors during a download are only logged. Error code -2 shows the error dialog; every other
     * code goes through showServerError, which also logs out.
     */
    @Override
    protected void onLoadError(WebView view, int errorCode, String status, String failingUrl) {
        if(downloading){
            Log.d("JavaScriptWebView","ReceivedError called while downloading:"+status);
            return;
        }

        if(errorCode == -2){
            showErrorDialog(true,new ErrorResult(),false);
        }else{
            showServerError();
        }
    }

    /**
     * runOnUiThread runs the task at once when already on the UI thread and posts it there
     * otherwise, so this can be called from any thread.
     */
    public void runJavascript(final String javascriptCommand){
        runOnUiThread(new LoadUrlRunnable(this, javascriptCommand));
    }

    /**
     * Runs on the UI thread when a page is still loading 20 seconds after it started: unless a
     * download is under way, the load counts as failed.
     */
    static void runDelayedCheck(JavaScriptWebViewActivity activity){
        // Progress below 100 means the page is still loading; stopping it and calling
        // showServerError also logs out.
        if(!activity.downloading && activity.webView != null && activity.webView.getProgress() < 100){
            activity.webView.stopLoading();
            activity.showServerError();
        }
    }

    /**
     * A last path segment of bye.asp, in any case, counts. Otherwise the StringUtil.clean form of
     * the whole URL must contain action=logout. A URL with no last path segment is never a logout
     * URL, even with that parameter.
     */
    protected boolean isLogoutUrl(String urlText){
        Uri url = Uri.parse(urlText);
        String lastPathSegment = url.getLastPathSegment();

        if(StringUtil.isNullOrEmpty(lastPathSegment)){
            return false;
        }

        if(lastPathSegment.equalsIgnoreCase("bye.asp")) {
            return true;
        }

        String cleanedUrl = StringUtil.clean(urlText);
        return cleanedUrl.contains("action=logout");
    }

    /**
     * Creates a new SessionReadyListener and asks WebSessionManager to prepare the web session
     * with it; loadWebContent and initializeWebView call this.
     */
    protected final void resetFileChooser(){
        prepareListener = new SessionReadyListener(this);
        WebSessionManager.prepareForWebViewLaunch(prepareListener);
    }

    /**
     * Reuse needs all four conditions: no forced new session, an active tracked session, a
     * WebSessionManager session that is set up, and a tracked session type equal to
     * getSessionType. Once a check fails, the result is false and later checks are skipped.
     */
    boolean canReuseSession(boolean forceNewSession){
        boolean canReuse = true;

        if(forceNewSession){
            canReuse = false;
        }

        if(canReuse && !WebSessionTracker.hasActiveSession()){
            canReuse = false;
        }

        if(canReuse && !WebSessionManager.hasSessionSetUp()){
            canReuse = false;
        }

        //If the existing session was set up for another session type, a full login is needed.
        if (canReuse && WebSessionTracker.getActiveSessionType() != getSessionType()) {
            canReuse = false;
        }

        return canReuse;
    }

    protected void setSessionRequired(boolean sessionRequired){
        this.sessionRequired = sessionRequired;
    }

    protected void requestLogout(){
        logout();
    }

    /**
     * Uses the current session type, no secure flag and an empty tag.
     */
    protected void launchWebView(String url, List<Parameter> parameters, boolean keepSessionLive){
        launchWebViewWithSession(url, parameters, keepSessionLive, getSessionType());

    }

    /**
     * Runs the base content load that loadWebContent skipped. It then shows the organization row
     * when there is org info, and defaults allowedHosts to the base URL's host, not lowercased
     * here, unlike isHtml. Finally it registers the bridge as the Android object the page scripts
     * call.
     */
    protected void focusWebView(){
        super.loadWebContent();

         orgInfoView = findViewById(R.id.webview_orgInfoView);
         orgIconView = findViewById(R.id.webview_orgIconView);
         orgNameView = findViewById(R.id.webview_orgNameView);

        if(organizationInfo.hasOrgInfo()) {
            orgInfoView.setVisibility(View.VISIBLE);
            OrgIconLoader.loadIcon(this, organizationInfo, orgIconView);
            orgNameView.setText(organizationInfo.getOrganizationName());
        }

        if(allowedHosts == null){
            Uri uri = Uri.parse(baseUrl);
            if(uri != null){
                String host = uri.getHost();
                if(!StringUtil.isNullOrEmpty(host)){
                    allowedHosts = new ArrayList<String>();
                    allowedHosts.add(host);
                }
            }
        }

        javaScriptBridge = new JavaScriptBridge(this);
        if(allowsDownloads()) {
            webView.setDownloadListener(createDownloadListener());
            javaScriptBridge.setDownloadsAllowed(true);
        }

        webView.addJavascriptInterface(javaScriptBridge, "Android");
    }

    protected DownloadListener createDownloadListener(){
        return new DownloadStartListener(this);
    }

    protected void launchWebViewWithSession(String url, List<Parameter> parameters, boolean keepSessionLive, int sessionType){
        launchWebViewInternal(url, parameters, keepSessionLive, sessionType, false, "");
    }

    protected void launchWebViewWithParams(String url, List<Parameter> parameters, boolean keepSessionLive, boolean secure, String tag){
        launchWebViewInternal(url, parameters, keepSessionLive, getSessionType(), secure, tag);
    }

    /**
     * Drops any earlier pending launch; SessionCompleteListener carries the arguments for
     * WebSessionManager to use when it calls that listener.
     */
    protected void launchWebViewInternal(String url, List<Parameter> parameters, boolean keepSessionLive, int sessionType,
                                        boolean secure, String tag){
        pendingLaunch = null;
        launchListener = new SessionCompleteListener(this, url, parameters, keepSessionLive, sessionType, secure, tag);
        WebSessionManager.prepareForWebViewLaunch(launchListener);
    }

    /**
     * Same gating as onFinishLater, but the first press checks the page for a mobile_back handler
     * instead of continue-later.
     */
    @Override
    public void onBackPressed() {
        if(!workflowStarted){
            finish();
        }else{
            if (!backPressedOnce.getAndSet(true)) {
                navigatingBack = true;
                handleBackPress();
            }
        }
    }

    @Override
    protected boolean hasOptionsMenu(){
        return backEnabled;
    }

    /**
     * The jump-token lock and tracked session start before the base class setup runs; onDestroy
     * ends the lock.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WebSessionManager.startJumpTokenLaunchLock();
        WebSessionTracker.beginSession(this, getSessionType());
        super.onCreate(savedInstanceState);
    }

    /**
     * Timers are cancelled so their tasks don't run against the destroyed activity. Without
     * finishOnExit, the first page's session cookies are cleared; with it, the tracked session is
     * ended.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(pageTimeoutTimer != null){
            pageTimeoutTimer.cancel();
        }
        if(progressTimer != null){
            progressTimer.cancel();
            progressTimer = null;
        }

        WebSessionManager.endJumpTokenLaunchLock();

        if(!finishOnExit) {
            clearSession();
        }else{
            WebSessionTracker.endSession(getApplicationContext(), getSessionType());
        }
    }

    protected void refreshOptionsMenu(){
        invalidateOptionsMenu();
    }

    /**
     * The options menu is rebuilt when the page's continue-later state changes.
     */
    protected void onLoadingChanged(){
        refreshOptionsMenu();
    }

    /**
     * The user declined to download a file: the download prompt is over.
     */
    protected void onDownloadDeclined(){
        downloading = false;
    }

    /**
     * Handles only http or https URLs with providerbio=true. That parameter is removed and, unless
     * shouldHandleExternally claims the URL, it opens in a ComponentActivity hosting
     * MyChartWebViewFragment with the current allowed hosts and base host, returning true. Every
     * other URL returns false.
     */
    protected boolean isPdf(String urlText) {
        Uri uri = Uri.parse(urlText);
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null) {
                if (scheme.equals("http") || scheme.equals("https")) {
                    String isProviderBio = uri.getQueryParameter("providerbio");
                    if ("true".equals(isProviderBio)) {
                        Uri pdfUri = UrlHelper.removeQueryParameter(uri, "providerbio", "true");
                        String url = pdfUri.toString();

                        if (!shouldHandleExternally(url)) {
                            MyChartWebViewFragment myChartFragment = MyChartWebViewFragment.newInstance(new DirectUrlArgs(url, allowedHosts,
                                    WebUtil.getHostFromUrl(baseUrl)));
                            Intent launchIntent = ComponentActivity.makeIntent(getBaseContext(), myChartFragment);
                            startActivity(launchIntent);
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public void logout(){
        // No page was launched yet (the bridge comes with the first page): there is no web session
        // to log out of, so the screen just closes.
        if(javaScriptBridge == null){
            finish();
            return;
        }
        // NavigationListener is set before the logout script calls Android.getUriPath.
        javaScriptBridge.setListener(new NavigationListener(this));

        if(finishOnExit) {
            finish();
        }else{
            // The script first navigates to the logout link, closing the window if that throws,
            // then passes the link to Android.getUriPath.
            runJavascript("javascript:(function(){try{makeLink('Home/Logout?skipCommunityLogout=1');}catch(err){Android.closeWindow();}Android.getUriPath(makeLink('Home/Logout?skipCommunityLogout=1'));})()");
        }
    }

    /**
     * A history step re-enables back handling by resetting backPressedOnce; with no history, it
     * probes for a previous-step button instead.
     */
    protected void goBackOrCancel(){
        if(webView.canGoBack()){
            webView.goBack();
            backPressedOnce.set(false);
        }else{
            checkPreviousStep();
        }
    }

    /**
     * Overridable hooks so subclasses can swap the cancel-workflow scripts.
     */
    protected String getCancelWorkflowScript(){
        return clickCancelWorkflowScript;
    }

    protected String getCancelWorkflowCheckScript(){
        return cancelWorkflowExistsScript;
    }

    protected int getSessionType(){
        return SessionUtil.getCurrentSessionType();
    }

    protected String getContinueLaterCheckScript(){
        return continueLaterExistsScript;
    }

    /**
     * True for a last path segment of login, in any case, with no token and an action other than
     * logout; for example, /Login?action=Logout is false.
     */
    private boolean isLoginPage(Uri url) {
        String lastPathSegment = url.getLastPathSegment();
        if (StringUtil.isNullOrEmpty(lastPathSegment)) {
            return false;
        }

        String token = url.getQueryParameter("token");

        // Login pages whose action query param is "Logout" are not considered an authentication error
        String action = url.getQueryParameter("action");
        return lastPathSegment.equalsIgnoreCase("login") && !"logout".equalsIgnoreCase(action) && StringUtils.isNullOrWhiteSpace(token);
    }

    /**
     * Same rule as isLoginPage, applied to default.asp.
     */
    private boolean isDefaultAspUrl(Uri url) {
        String lastPathSegment = url.getLastPathSegment();
        if (StringUtil.isNullOrEmpty(lastPathSegment)) {
            return false;
        }
        String token = url.getQueryParameter("token");
        String action = url.getQueryParameter("action");
        return lastPathSegment.equalsIgnoreCase("default.asp") && !"logout".equalsIgnoreCase(action) && StringUtils.isNullOrWhiteSpace(token);
    }

    /**
     * Each status value is checked, so ...?status=ok&status=ErrorDuringLogin counts.
     */
    private boolean hasLoginError(Uri url) {
        List<String> status = url.getQueryParameters("status");
        if (status == null) {
            return false;
        }
        for (String statusVal : status) {
            if (!StringUtils.isNullOrWhiteSpace(statusVal) && "ErrorDuringLogin".equalsIgnoreCase(statusVal)) {
                return true;
            }
        }
        return false;
    }

    /**
     * URLDecoder turns '+' into a space, and the replace turns every space back into '+'. If
     * messageinfo is blank, a customer-service compose screen opens; either way the URL counts as
     * handled.
     */
    private boolean openComposeMessage(Uri url) {
        String msgArgs = url.getQueryParameter("messageinfo");
        Intent composeMessageIntent = null;
        if (!StringUtils.isNullOrWhiteSpace(msgArgs)) {
            String javascriptDecoded = "";
            try {
                javascriptDecoded = URLDecoder.decode(msgArgs, "UTF-8").replace(' ', '+');
            } catch (UnsupportedEncodingException e) {
                // This really shouldn't happen because UTF-8 will always be a
                // supported encoding
            }
            composeMessageIntent = ComposeActivity.makeIntentWithMessageInfo(this,  javascriptDecoded);
        }

        // Without message info, create it with a message type of customer service.
        if (composeMessageIntent == null) {
            composeMessageIntent = ComposeActivity.makeIntentWithMessageType(this, Message.MessageType.kMessageTypeCustomerService);
        }

        startActivity(composeMessageIntent);
        return true;
    }

    /**
     * Also records locationPending on the base field; the intent is attached only when data is
     * non-null.
     */
    protected void setActivityResult(boolean locationPending, Intent data){
        this.locationPending = locationPending;

        int resultCode = locationPending ? Activity.RESULT_OK : Activity.RESULT_CANCELED;

        if(data == null){
            setResult(resultCode);
        }else {
            setResult(resultCode, data);
        }
    }

    /**
     * Each given host and the base URL's host are added lowercased through isHtml, and post data
     * is stored only when usePostData is set. A non-empty base URL starts session preparation; an
     * empty one shows the server error.
     */
    protected void initializeWebView(String urlString, List<String> allowedHosts, boolean usePostData, String postDataValue, OrganizationInfo orgInfo){
        if(orgInfo != null){
            organizationInfo = orgInfo;
        }

        if(allowedHosts != null){
            for(String host : allowedHosts){
                isHtml(host);
            }
        }

        this.baseUrl = urlString;
        Uri uri = Uri.parse(baseUrl);
        String baseHost = uri.getHost();
        isHtml(baseHost);

        if(usePostData){
            postData = postDataValue;
        }

        if(!StringUtil.isNullOrEmpty(baseUrl)) {
            resetFileChooser();
        } else {
            showServerError();
        }
    }

    /**
     * Makes the WebView visible if needed, then fully opaque or half transparent (0.5).
     */
    protected void updateWebViewAlpha(boolean clearAlpha){
        if(webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }
        webView.setAlpha(clearAlpha ? 1.0f : 0.5f);
    }

    /**
     * Only menu type 2 checks for continue-later, with LoadingStateListener set on the bridge;
     * getContinueLaterCheckScript lets subclasses change the probe.
     */
    protected void checkContinueLaterWhenReady(){
        if(menuType == 2) {
            javaScriptBridge.setListener(new LoadingStateListener(this));
            runJavascript("javascript:(function(){Android.findElement(" + getContinueLaterCheckScript() + ");})()");
        }
    }
}
