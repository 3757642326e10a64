/*
 * Shows one web page inside a titled activity and decides where each navigation goes. onCreate
 * reads the URL, title, menu type, allowed hosts and an optional POST body from the launching
 * intent, and initializeContent then configures the WebView and loads the page.
 * TitledWebViewClient sends navigation back into shouldOverrideUrl. That method sends some http(s)
 * links to a browser after a confirm dialog, PDFs to a viewer activity, epichttp-prefixed links to
 * a deep-link component and other schemes to an intent. Page file uploads pass through
 * startFileChooser, onUserChoseType and handleActivityResult, which share filePathCallback, and
 * page geolocation requests are answered through geolocationCallback and geolocationOrigin. outUrl
 * and didLoadOnce link navigation to the dialog callbacks, which close the activity while no page
 * has loaded yet.
 */
package epic.mychart.android.library.customactivities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.ExternalFile;
import epic.mychart.android.library.location.settings.LocationSettingsListener;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.ActivityCleaner;
import epic.mychart.android.library.utilities.NotificationIntentFactory;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.UrlHelper;
import epic.mychart.android.library.utilities.ViewTextUtil;
import epic.mychart.android.library.webapp.WebAppHeaders;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

/**
 * An Activity that wraps a Web request in a Titled Window.
 */
public class TitledWebViewActivity extends TitledMyChartActivity implements LocationListener, FileUtil.FileChooserTypeSelectionListener, LocationSettingsListener {
    /**
     * Pending upload answer for the page. startFileChooser sets it, and handleActivityResult or
     * resetFileChooser answer it and then null it, so one request is never answered twice.
     */
    private ValueCallback<Uri[]> filePathCallback;
    public WebView webView = null;
    /**
     * Output file created for the camera in onUserChoseType; handleActivityResult reads it back
     * because the camera returns no URI of its own.
     */
    private Uri tempImageUri;
    protected String baseUrl;
    private String[] allowedMimeTypes;
    /**
     * URL waiting on the "open in browser" dialog. onDialogConfirm launches it, and every dialog
     * callback then resets it to "".
     */
    protected String outUrl;
    /**
     * Set by onPageLoaded and when shouldOverrideUrl lets an http(s) URL load in the view. While
     * it is false, any dialog answer finishes the activity.
     */
    protected boolean didLoadOnce = false;
    protected ArrayList<String> allowedHosts = null;
    /**
     * Chooses the items onCreateOptionsMenu adds: 1 close, 2 finish later, 3 help plus back, 4
     * back, and any other value adds nothing.
     */
    protected int menuType;
    /**
     * When non-empty, baseUrl is requested with POST using these bytes in the default charset,
     * instead of GET with the shared headers.
     */
    protected String postData = null;
    protected String title = null;
    private View loadingContainer;
    /**
     * Origin and callback of the page's geolocation request. denyGeolocation and
     * onLocationPermissionGranted do nothing unless both are non-null.
     */
    protected String geolocationOrigin = null;
    protected GeolocationPermissions.Callback geolocationCallback = null;
    /**
     * Created in onLocationPermissionGranted. onDestroy unregisters this activity from it when it
     * is non-null.
     */
    protected LocationManager locationManager = null;
    protected boolean locationPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        if (intent !=null) {
            // A missing intent leaves baseUrl null, which makes loadWebContent finish the
            // activity.
            readIntentExtras(intent);
        }
    }

    /**
     * Creates and sets the layout for the activity.
     * @return returns the layout resource id for the layout to use
     */
    @Override protected int getContentLayoutId() {
        return R.layout.wp_web_view;
    }

    /**
     * Nothing retained is restored, and getRetainedState supplies nothing either.
     */
    @Override protected boolean restoreRetainedState(Object content) {
        return false;
    }

    @Override
    protected void initializeContent() {
        loadWebContent();
    }

    /**
     * Sets up the web view and loads the base URL into it.
     */
    protected void loadWebContent() {
        // With no URL there is nothing to show, so the activity is closed.
        if (StringUtil.isNullOrEmpty(baseUrl)) {
            finish();
        }

        // When WebUtil says the app should handle the start URL under the allowed hosts, the view
        // loads nothing and the user is asked to open it in a browser. Because didLoadOnce is
        // still false, any answer then finishes the activity.
        if (WebUtil.applicationShouldHandleUrlWithAllowedHosts(baseUrl, allowedHosts)) {
            outUrl = baseUrl;
            showAlertDialog(R.string.wp_web_gotobrowser, 0, R.string.wp_web_yes, R.string.wp_web_no, baseUrl, getString(R.string.app_name));
            return;
        }

        if (!StringUtil.isNullOrEmpty(title)) {
            setTitle(title);
        }

        webView = (WebView) findViewById(R.id.WebView_WebView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(isJavaScriptEnabled());
        settings.setBuiltInZoomControls(isZoomEnabled());
        // Compatibility mode lets a secure page load some plain-HTTP subresources, as the platform
        // defines it.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setDomStorageEnabled(true);
        // Every load goes to the network instead of the WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // A subclass factory may return null to keep the WebView's default client.
        WebChromeClient chromeClient = createChromeClient();
        if (chromeClient != null) {
            webView.setWebChromeClient(chromeClient);
        }

        WebViewClient webViewClient = createWebViewClient();
        if (webViewClient != null) {
            webView.setWebViewClient(webViewClient);
        }

        // postUrl takes no header map, so the WebAppHeaders set is only sent on the GET path.
        if (StringUtil.isNullOrEmpty(postData)) {
            webView.loadUrl(baseUrl, WebAppHeaders.getHeaders());
        } else {
            webView.postUrl(baseUrl, postData.getBytes());
        }

        loadingContainer = findViewById(R.id.Loading_Container);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle menu item selection
        int itemId = item.getItemId();
        // The matched handler runs and the item still goes on to the superclass. The back item
        // uses onBackPressed, so it walks WebView history first.
        if (itemId == R.id.wp_webview_close) {
            onCloseMenu();
        } else if (itemId == R.id.wp_webview_finishlater) {
            onFinishLater();
        } else if (itemId == R.id.wp_webview_help) {
            onHelpRequested();
        } else if (itemId == R.id.wp_webview_back) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored until ViewTextUtil reports ready. For the location settings request,
        // OK grants the page location, canceled denies it, and any other code does neither.
        if (ViewTextUtil.isReady()) {
            if (requestCode == LOCATION_SETTINGS_REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    onLocationPermissionGranted();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    denyGeolocation();
                }
            } else if (requestCode == PDF_WEB_VIEW_REQUEST_CODE) {
                // Returning from the PDF viewer that TitledWebViewClient opened with this code
                // also closes this activity.
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // File permission results are forwarded only when a user context exists for the current
        // organization and user.
        UserContext context = ContextProvider.get().getContext(SessionUtil.getCurrentOrganization(), SessionUtil.getCurrentUser());
        if (context != null) {
            FileUtil.onRequestPermissionsResultForActivity(requestCode, permissions, grantResults, this, context);
        }
    }

    /** Callback fired if the web view fails to load. */
    protected void onLoadError(WebView view, int errorCode, String description, String failingUrl) {

    }

    /** Callback fired if we have a SSL certificate validation error. */
    protected void onSslError(WebView view, SslErrorHandler handler, SslError error) {

    }

    /** Callback fired if we have a http error. */
    protected void onHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void refreshData() {
    }

    protected boolean shouldShowToolbar() {
        return true;
    }

    @Override
    protected boolean canShowContent() {
        return true;
    }

    /** Callback fired when a page has started loading. */
    protected void onPageStarted(WebView view, String baseUrl, Bitmap favicon) {

    }

    /**
     * TitledWebViewClient.onPageFinished calls this for every finished page, so after the first
     * one the dialog callbacks stop closing the activity.
     */
    protected void onPageLoaded(WebView view, String baseUrl) {
        didLoadOnce = true;
    }

    private void focusWebView() {
        if (webView != null) {
            webView.requestFocus();
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        int action = event.getAction();
        // Down and up events move focus to the WebView on the UI thread and are consumed, so the
        // superclass never receives them.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            runOnUiThread((Runnable) () -> focusWebView());
            return true;
        }

        return super.onTouchEvent(event);
    }

    /** Callback fired when a JS progress update is fired. */
    protected void onProgressUpdate(WebView view, int newProgress) {

    }

    /**
     * Handles the user finished with the app feature
     */
    protected void onCloseMenu() {
        finish();
    }

    /**
     * Handles the user chose finish later
     */
    protected void onFinishLater() {
        finish();
    }

    /** Shows a generic server error and closes the window. */
    protected void showServerError() {
        Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * The default clients keep this activity and call back into its protected hooks and
     * package-private helpers.
     */
    protected WebChromeClient createChromeClient() {
        return new TitledWebChromeClient(this);
    }

    protected WebViewClient createWebViewClient() {
        return new TitledWebViewClient(this);
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request codes here are FileChooserType values, because onUserChoseType starts each
        // picker with fileChooserType.getValue(). A code that maps to no type, or any non-OK
        // result, answers the page with an empty selection.
        FileChooserType selectedType = FileChooserType.fromValue(requestCode);

        if (selectedType == null || resultCode != Activity.RESULT_OK) {
            resetFileChooser();
            return;
        }

        // With no pending callback the user only sees a toast, and the chooser fields are not
        // cleared.
        if (filePathCallback == null) {
            Toast.makeText(this, R.string.wp_attachment_generic_error, Toast.LENGTH_SHORT).show();
            return;
        }

        Uri attachmentUri;
        // The temporary camera file is wrapped as an ExternalFile, and its own URI is used only if
        // the file is valid. Otherwise the page gets an empty array.
        if (selectedType == FileChooserType.ImageTaker) {
            attachmentUri = tempImageUri;
            ExternalFile file = ExternalFile.create(this, ExternalFile.StorageType.TEMPORARY, attachmentUri);
            if (file != null && file.isValid()) {
                attachmentUri = file.getUri(this);
            } else {
                attachmentUri = null;
            }
        } else {
            // Pickers return the chosen item as the intent's data, and a null intent counts as no
            // choice.
            attachmentUri = intent != null ? intent.getData() : null;
        }

        // The page always gets an answer here, and an empty array means nothing was picked.
        if (attachmentUri != null) {
            filePathCallback.onReceiveValue(new Uri[]{attachmentUri});
        } else {
            filePathCallback.onReceiveValue(new Uri[]{});
        }

        filePathCallback = null;
        allowedMimeTypes = null;
    }

    @Override public void onBackPressed() {
        // Back first walks the WebView history and leaves the activity only when there is nothing
        // left to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Checks the URL to see if we should handle it outside this WebView, and does so if we should.
     * @param url  The URL to check.
     * @param view  The view that wants to take the URL.
     * @return  True if the URL has been handled outside this WebView, false if the WebView should load it.
     */
    protected boolean shouldOverrideUrl(WebView view, String url) {
        // Parse into a Uri to make parsing this easier.
        Uri uri = Uri.parse(url);

        // Returning false lets the WebView load the URL itself.
        if (uri == null) {
            didLoadOnce = true;
            return false;
        }

        // Parse out all the relevant information.
        String scheme = uri.getScheme();

        // Any URLs to domains we're supposed to launch in the browser instead of in this view.
        if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
            // Before any PDF check, a URL that passes the external test goes to the browser
            // dialog, and true stops the WebView from loading it.
            if (shouldHandleExternally(url)) {
                outUrl = url;
                showAlertDialog(R.string.wp_web_gotobrowser, 0, R.string.wp_web_yes, R.string.wp_web_no, url, getString(R.string.app_name));
                return true;
            }

            // PDF links open in the viewer and are never loaded into the WebView.
            if (launchPdfViewer(uri)) {
                return true;
            }
        }
        else if (scheme.startsWith("epichttp")) {
            // Links whose scheme starts with epichttp go to the deep-link component with the
            // current patient and the organization identifier, and the WebView does not load them.
            IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            deepLinkComponentAPI.launchActivity(view.getContext(), SessionUtil.getCurrentPatient(), url, ContextProvider.get().getContext().getOrganization().getIdentifier());
            return true;
        } else {
            // Every other scheme is wrapped in an intent by NotificationIntentFactory and launched
            // instead of being loaded.
            ViewTextUtil.launchIntent(this, NotificationIntentFactory.makeIntent(uri, null), "UNKNOWN", false, 0, CustomFeature.LaunchFeatureType.UNKNOWN);
            return true;
        }
        // Allow loading in-app.
        didLoadOnce = true;
        // Only http(s) URLs that are neither external nor PDF reach this point and load in the
        // view.
        return false;
    }

    protected boolean shouldHandleExternally(String url) {
        return WebUtil.applicationShouldHandleUrlWithAllowedHosts(url, allowedHosts) || url.toLowerCase().endsWith(".txt");
    }

    protected boolean launchPdfViewer(Uri uri) {
        if (uri.toString().toLowerCase().endsWith(".pdf")) {
            PdfFragment fragment = PdfFragment.newInstance(uri, null, true);
            // Started without a request code, so returning from this viewer does not close the
            // activity; only TitledWebViewClient's launch does that.
            startActivity(ComponentActivity.makeIntent(getBaseContext(), fragment));
            return true;
        }

        return false;
    }

    @Override public void onDialogDismiss() {
        // All three dialog callbacks clear outUrl. When nothing has loaded, the activity was only
        // a step on the way to the browser, so it finishes.
        outUrl = "";
        if (!didLoadOnce) {
            finish();
        }
    }

    @Override protected void onDialogCancel() {
        outUrl = "";
        if (!didLoadOnce) {
            finish();
        }
    }

    @Override public void onDialogConfirm() {
        // The browser gets the stored URL before it is cleared.
        WebUtil.launchBrowser(this, outUrl);
        outUrl = "";
        if (!didLoadOnce) {
            finish();
        }
    }

    @Override protected Object getRetainedState() {
        return null;
    }

    protected void readIntentExtras(Intent intent) {
        // The URL is normalized by UrlHelper. menuType defaults to 0, which adds no menu items.
        baseUrl = UrlHelper.normalize(intent.getStringExtra(TITLED_WEB_URL_KEY));
        title = intent.getStringExtra(JAVASCRIPT_WEB_TITLE_KEY);
        menuType = intent.getIntExtra(JAVASCRIPT_WEB_BUTTON_KEY, 0);
        ArrayList<String> hosts = intent.getStringArrayListExtra(TITLED_WEB_ALLOWED_HOSTS_KEY);
        // The host list is copied only when it is non-empty, so an empty list leaves allowedHosts
        // null, the same as no extra.
        if (hosts != null && !hosts.isEmpty()) {
            allowedHosts = new ArrayList<>(hosts.size());
            allowedHosts.addAll(hosts);
        }
        postData = intent.getStringExtra(TITLED_WEB_POST_DATA_KEY);

    }

    @Override
    protected void saveInstanceState(Bundle bundle) {
        // title and menuType are not in the saved state; onCreate reads them again from the
        // intent.
        bundle.putString(TITLED_WEB_INSTANCE_BASE_URL, baseUrl);
        bundle.putString(TITLED_WEB_INSTANCE_OUT_URL, outUrl);
        bundle.putBoolean(TITLED_WEB_INSTANCE_DID_LOAD_ONCE, didLoadOnce);
        // A null postData is left out, and restoreInstanceState's getString returns null for the
        // missing key, which gives the same value back.
        if (postData != null) {
            bundle.putString(TITLED_WEB_INSTANCE_POST_DATA, postData);
        }
        // ArrayList is Serializable, so a list or null is stored here, and restore casts it back
        // unchecked.
        bundle.putSerializable(TITLED_WEB_INSTANCE_ALLOWED_HOSTS, allowedHosts);
    }

    @Override
    protected void restoreInstanceState(Bundle bundle) {
        baseUrl = bundle.getString(TITLED_WEB_INSTANCE_BASE_URL);
        outUrl = bundle.getString(TITLED_WEB_INSTANCE_OUT_URL);
        didLoadOnce = bundle.getBoolean(TITLED_WEB_INSTANCE_DID_LOAD_ONCE);
        postData = bundle.getString(TITLED_WEB_INSTANCE_POST_DATA);
        //noinspection unchecked
        allowedHosts = (ArrayList<String>) bundle.getSerializable(TITLED_WEB_INSTANCE_ALLOWED_HOSTS);
    }

    /**
     * Returns whether JavaScript in the WebView is explicitly enabled
     *
     * @return true if JavaScript is explicitly enabled/allowed in this WebView; false otherwise
     */
    protected boolean isJavaScriptEnabled() {
        return true;
    }


    /**
     * Handles the user requesting help
     */
    protected void onHelpRequested() {

    }

    /**
     * Returns whether or not pinch-to-zoom / zoom buttons are enabled in the underlying WebView control
     */
    protected boolean isZoomEnabled() {
        return true;
    }

    protected boolean hasOptionsMenu() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!hasOptionsMenu()) {
            // We don't want a menu.
            return super.onCreateOptionsMenu(menu);
        }
        // makeIntent always sets type 1. Each inflate is guarded by findItem so repeated menu
        // creation does not add duplicate items.
        switch (menuType) {
            case 1: // CLOSE/CANCEL
                if (menu.findItem(R.id.wp_webview_close) == null) {
                    getMenuInflater().inflate(R.menu.wp_web_view_close, menu);
                }
                break;
            case 2: // FINISH LATER
                if (menu.findItem(R.id.wp_webview_finishlater) == null) {
                    getMenuInflater().inflate(R.menu.wp_web_view_finish_later, menu);
                }
                break;
            // With no break, type 3 also runs case 4, so help menus also get a back item.
            case 3: // HELP, falls through to also add BACK
                if (menu.findItem(R.id.wp_webview_help) == null) {
                    getMenuInflater().inflate(R.menu.wp_web_view_help, menu);
                }
            case 4: // BACK
                if (menu.findItem(R.id.wp_webview_back) == null) {
                    getMenuInflater().inflate(R.menu.wp_web_view_back, menu);
                }
                break;
            default: // No button type specified, so no menu items are added
                break;
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override protected void onDestroy() {
        // If we're truly finishing the Activity, let go of the reference to the data.
        if (isFinishing()) {
            // ActivityCleaner only runs on a real finish, not when the activity is destroyed for a
            // configuration change.
            ActivityCleaner.cleanUp(this);
        }

        if (locationManager != null) {
            // Cancels any single update still pending from onLocationPermissionGranted, so the
            // manager no longer holds this activity.
            locationManager.removeUpdates(this);
        }

        super.onDestroy();

        if (webView != null) {
            // The WebView is stopped and destroyed after the superclass teardown. Any later use of
            // webView would touch a destroyed view.
            webView.stopLoading();
            webView.destroy();
        }
    }

    boolean startFileChooser(ValueCallback<Uri[]> filePathCallback, String[] allowedTypes) {
        // Returns false and stores nothing when no MIME types are given. Otherwise it returns
        // true, even when no chooser type matches and only a toast is shown.
        if (allowedTypes == null || allowedTypes.length == 0) {
            return false;
        }

        this.filePathCallback = filePathCallback;
        this.allowedMimeTypes = allowedTypes;
        // The MIME types decide which picker kinds are offered. The user's pick comes back through
        // onUserChoseType or onUserCanceledTypeSelection.
        Set<FileChooserType> allowedFileChooserTypes = FileUtil.fileChooserTypesForAllowedMIMETypes(allowedTypes);

        if (allowedFileChooserTypes.isEmpty()) {
            Toast.makeText(this, R.string.wp_no_attachment_allowed_error, Toast.LENGTH_SHORT).show();
        } else {
            FileUtil.getFileChooserTypeSelectionForActivity(this, allowedFileChooserTypes);
        }

        return true;
    }

    private void resetFileChooser() {
        if (filePathCallback != null) {
            // An empty array tells the page the upload was cancelled. Nulling the callback stops
            // it being answered again.
            filePathCallback.onReceiveValue(new Uri[] { });
            filePathCallback = null;
        }

        allowedMimeTypes = null;
    }

    @Override public void onUserChoseType(FileChooserType fileChooserType) {
        // A null type is ignored, and the pending callback stays as it is.
        if (fileChooserType == null) {
            return;
        }

        Intent intent = null;

        switch (fileChooserType) {
            case ImageTaker:
                // The camera needs a file first. If it cannot be created, the upload is cancelled
                // right away instead of starting the camera.
                tempImageUri = FileUtil.makeTempImageFile(this);
                if (tempImageUri != null) {
                    intent = FileUtil.getImageTakerIntent(this, tempImageUri);
                } else {
                    resetFileChooser();
                    return;
                }
                break;
            case ImageChooser:
                // The picker intents filter by the MIME types stored in startFileChooser.
                intent = FileUtil.getImageChooserIntent(allowedMimeTypes);
                break;
            case VideoTaker:
                intent = FileUtil.getVideoTakerIntent();
                break;
            case VideoChooser:
                intent = FileUtil.getVideoChooserIntent(allowedMimeTypes);
                break;
            case FileChooser:
                intent = FileUtil.getFileChooserIntent();
                break;
        }

        if (intent != null) {
            // The request code is the type's value, which handleActivityResult maps back with
            // fromValue.
            startActivityForResult(intent, fileChooserType.getValue());
        }
    }

    @Override public void onUserCanceledTypeSelection() {
        resetFileChooser();
    }

    /**
     * WebView JS Deny Geolocation callback.
     */
    @Override
    public void denyGeolocation() {
        if (geolocationCallback != null && geolocationOrigin != null) {
            // The third argument, retain, is false, so WebView does not remember the decision for
            // this origin. Grants pass false too.
            geolocationCallback.invoke(geolocationOrigin, false, false);
        }
    }

    /**
     * WebView JS Grant Geolocation callback - And check for providers
     */
    @Override
    public void onLocationPermissionGranted() {
        try {
            if (geolocationCallback != null && geolocationOrigin != null) {
                // The page is granted first. The provider lookup afterwards only warms up a fix
                // and does not change that answer.
                geolocationCallback.invoke(geolocationOrigin, true, false);

                // Put together the best location provider
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // getBestProvider can return null when no provider is enabled. The catch below
                // then absorbs the resulting exception from getLastKnownLocation.
                String provider = findBestLocationProvider(locationManager);

                // Preload a location query
                Location location = locationManager.getLastKnownLocation(provider);
                if (location == null) {
                    // With no cached fix, one update is requested. It arrives at
                    // onLocationChanged, which does nothing with it.
                    locationManager.requestSingleUpdate(provider, this, null);
                }
            }
        } catch (Exception ex) {
            // Don't let anything nasty reach the WebView
        }
    }

    @Override
    public void onLocationSettingsResult(LocationSettingsResult result) {
        Status status = result.getStatus();
        try {
            // The status is always sent for resolution. The user's choice comes back in
            // onActivityResult under LOCATION_SETTINGS_REQUEST_CODE, and if the resolution cannot
            // start, the page is denied.
            status.startResolutionForResult(this, LOCATION_SETTINGS_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            denyGeolocation();
        }
    }

    /**
     * The listener methods are empty. Registering only serves to get a fix from the provider.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Returns the best enabled location provider for low-power, coarse location.
     *
     * @param locationManager The location manager to query.
     * @return String - The best enabled provider
     */
    private String findBestLocationProvider(LocationManager locationManager) {
        // Asks for a free, low-power, coarse provider. With enabledOnly true, getBestProvider
        // returns only an enabled provider, or null.
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setCostAllowed(false);
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setSpeedRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);

        return locationManager.getBestProvider(criteria, true);
    }

    /**
     * Requests the geolocation permission from the user for the specified activity, origin, and callback.
     * @param activity The activity that is requesting the permission.
     * @param origin The geolocation origin.
     * @param callback The geolocation callback object.
     */
    @SuppressWarnings("WeakerAccess")
    public void requestLocationPermission(MyChartActivity activity, String origin, GeolocationPermissions.Callback callback) {
        PermissionUtil.PermissionRequestMode mode = PermissionUtil.PermissionRequestMode.SHOW_IF_NEVER_ASK_AGAIN;
        // Asks for fine location. The outcome goes to a LocationPermissionListener built from this
        // activity, the page callback and the origin.
        PermissionUtil.requestPermissions(activity,
                         new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                         mode,
                         0,
                         0,
                         new LocationPermissionListener(this, callback, origin));
    }

    public static Intent makeIntent(Context context, String url, ArrayList<String> allowedHosts) {
        // Returns null for a null context or an empty URL. The intent always gets menu type 1 and
        // never a title or POST body.
        if (context == null || StringUtil.isNullOrEmpty(url)) {
            return null;
        }

        Intent intent = new Intent(context, TitledWebViewActivity.class);
        intent.putExtra(TITLED_WEB_URL_KEY, url);
        intent.putExtra(JAVASCRIPT_WEB_BUTTON_KEY, 1);
        if (allowedHosts != null) {
            intent.putExtra(TITLED_WEB_ALLOWED_HOSTS_KEY, allowedHosts);
        }
        return intent;
    }

    /**
     * Keys for saved instance state. They are separate from the intent extra keys below, which
     * readIntentExtras reads.
     */
    private static final String TITLED_WEB_INSTANCE_BASE_URL = "epic.mychart.android.library.customactivities.TitledWebViewActivity#baseurl";
    private static final String TITLED_WEB_INSTANCE_OUT_URL = "epic.mychart.android.library.customactivities.TitledWebViewActivity#outurl";
    private static final String TITLED_WEB_INSTANCE_DID_LOAD_ONCE = "epic.mychart.android.library.customactivities.TitledWebViewActivity#didloadonce";
    private static final String TITLED_WEB_INSTANCE_POST_DATA = "epic.mychart.android.library.customactivities.TitledWebViewActivity#postdata";
    private static final String TITLED_WEB_INSTANCE_ALLOWED_HOSTS = "epic.mychart.android.library.customactivities.TitledWebViewActivity#allowedhosts";
    protected static final String JAVASCRIPT_WEB_TITLE_KEY = "epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#title";
    protected static final String TITLED_WEB_URL_KEY = "titled web url";
    protected static final String TITLED_WEB_ALLOWED_HOSTS_KEY = "titled web allowed hosts";
    protected static final String TITLED_WEB_POST_DATA_KEY = "titled web post data";
    private static final String JAVASCRIPT_WEB_BUTTON_KEY = "epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#button";

    /**
     * Used when TitledWebViewClient opens the PDF viewer, so onActivityResult can finish this
     * activity when the viewer returns.
     */
    public static final int PDF_WEB_VIEW_REQUEST_CODE = 1999;
    private static final int LOCATION_SETTINGS_REQUEST_CODE = 999;


    /**
     * Connection whose stream serves an intercepted HTML document. The next interception
     * disconnects it before replacing it, and TitledWebViewClient.onPageFinished releases it.
     */
    HttpURLConnection contentConnection;

    boolean isHtml(String mimeType) {
        // Exact match ignoring case, so "text/html; charset=UTF-8" is not HTML here.
        return mimeType != null && mimeType.equalsIgnoreCase("text/html");
    }

    private boolean isPdf(String mimeType) {
        return mimeType != null && mimeType.equalsIgnoreCase("application/pdf");
    }

    /**
     * Compares the request host with baseUrl's host ignoring case, and returns false if the
     * request, its URL or its host is null.
     */
    boolean isSameHost(WebResourceRequest request){
        if (request == null) {
            return false;
        }

        if (request.getUrl() == null) {
            return false;
        }

        if (request.getUrl().getHost() == null) {
            return false;
        }

        return request.getUrl().getHost().equalsIgnoreCase(Uri.parse(baseUrl).getHost());
    }

    WebResourceResponse interceptDocumentRequest(WebResourceRequest request) {
        final Uri url = request.getUrl();
        String urlString = url.toString().toLowerCase();
        // Only URLs that contain either marker after lowercasing are probed with a HEAD request.
        // Everything else returns null, and the WebView fetches it normally.
        if (urlString.contains("webblobfile.asp?") || urlString.contains(".pdf")) {
            String mimeType = fetchContentType(url);
            if (mimeType != null) {
                if (isPdf(mimeType)) {
                    // A PDF becomes an empty response with no MIME type. TitledWebViewClient
                    // treats that as non-HTML and opens the viewer.
                    return new WebResourceResponse(null, null, new ByteArrayInputStream(new byte[0]));
                }

                // Because isHtml matches exactly, a content type with parameters such as a charset
                // fails the test, falls to null, and the WebView loads it itself.
                if (isHtml(mimeType)) {
                    if (contentConnection != null) {
                        contentConnection.disconnect();
                    }
                    try {
                        contentConnection = (HttpURLConnection) new URL(request.getUrl().toString()).openConnection();
                        contentConnection.setRequestMethod("GET");
                        contentConnection.connect();
                        // The stream is returned with the HEAD content type. A non-200 status or
                        // an IOException gives null, so the WebView loads the URL on its own.
                        if (contentConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            return new WebResourceResponse(mimeType, null, contentConnection.getInputStream());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

            }
        }
        return null;
    }

    private String fetchContentType(Uri uri) {
        HttpURLConnection headConnection = null;
        try {
            // This blocks on the network. The WebView calls shouldInterceptRequest off the UI
            // thread, which is the only caller here.
            headConnection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            headConnection.setRequestMethod("HEAD");
            headConnection.connect();
            // The content type is returned only for a 200 response, and the finally block
            // disconnects on every path.
            if (headConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return headConnection.getContentType();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (headConnection != null) {
                headConnection.disconnect();
            }
        }
        return null;
    }
}
