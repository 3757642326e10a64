package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.webapp.JavaScriptBridge;

import java.util.HashMap;

/**
 * Hosts the organization's web scheduling page (web mode "makeappt") in a web view: plain
 * scheduling, rescheduling an appointment, scheduling a ticket's visit type, a care team provider
 * or a health advisory topic. The page ends the workflow with a moworkflow query parameter; a
 * "scheduled" end returns RESULT_OK.
 */
public class WebSchedulingActivity extends PostLoginMyChartActivity {
    private static final String PARAMS_KEY = "epic.mychart.android.library.appointments.WebSchedulingActivity#params";
    private static final String PROGRESS_KEY = "epic.mychart.android.library.appointments.WebSchedulingActivity#progress";

    private WebView webView;
    private View loadingContainer;
    private WebSchedulingCallback navigationCallback;

    public static Intent makeIntent(Context context, String csn, OrganizationInfo organizationInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("csn", csn);
        putOrganization(params, organizationInfo == null ? null : organizationInfo.getOrganizationId());
        return makeIntent(context, params, true);
    }

    public static Intent makeTicketSchedulingIntent(Context context, String appointmentType, String providerId,
                                                    String departmentId, OrganizationInfo organizationInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("visittype", appointmentType);
        params.put("provider", providerId);
        params.put("department", departmentId);
        putOrganization(params, organizationInfo == null ? null : organizationInfo.getOrganizationId());
        return makeIntent(context, params, true);
    }

    public static Intent makeCareTeamSchedulingIntent(Context context, IAppointmentComponentAPI.IAppointmentProvider provider) {
        HashMap<String, String> params = new HashMap<>();
        params.put("provider", provider.getId());
        putOrganization(params, provider.getPEOrganization() == null ? null : provider.getPEOrganization().getOrganizationID());
        return makeIntent(context, params, true);
    }

    public static Intent makeHealthAdvisorySchedulingIntent(Context context, String activityName, String organizationID,
                                                            boolean shouldShowProgressBar) {
        HashMap<String, String> params = new HashMap<>();
        params.put("hmtopic", activityName);
        putOrganization(params, organizationID);
        return makeIntent(context, params, shouldShowProgressBar);
    }

    private static void putOrganization(HashMap<String, String> params, String organizationId) {
        params.put("h2g_org_id", organizationId);
    }

    private static Intent makeIntent(Context context, HashMap<String, String> params, boolean showProgressBar) {
        Intent intent = new Intent(context, WebSchedulingActivity.class);
        intent.putExtra(PARAMS_KEY, params);
        intent.putExtra(PROGRESS_KEY, showProgressBar);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_web_view_with_loader);
    }

    @Override
    protected boolean allowsNavigation() {
        return true;
    }

    @Override
    protected void initializeContent() {
        webView = findViewById(R.id.WebView_WebView);
        loadingContainer = findViewById(R.id.Loading_Container);
        webView.getSettings().setJavaScriptEnabled(true);
        // The scheduling pages call Android.closeWindow when the patient leaves them.
        webView.addJavascriptInterface(new JavaScriptBridge(this), "Android");
        webView.setWebViewClient(new SchedulingWebViewClient(this));
        navigationCallback = new WebSchedulingCallback(this);

        @SuppressWarnings("unchecked")
        HashMap<String, String> params = (HashMap<String, String>) getIntent().getSerializableExtra(PARAMS_KEY);
        String url = SessionUtil.getSessionPageUrl("makeappt", params);
        if (url == null) {
            Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (getIntent().getBooleanExtra(PROGRESS_KEY, true)) {
            loadingContainer.setVisibility(View.VISIBLE);
        }
        webView.loadUrl(url);
    }

    /**
     * @return True when the URI ends the scheduling workflow; the screen then closes, with
     * RESULT_OK when a visit was scheduled.
     */
    boolean handleWorkflowUri(Uri uri) {
        String workflow = uri.isHierarchical() ? uri.getQueryParameter("moworkflow") : null;
        if (workflow == null) {
            return false;
        }
        if (workflow.equalsIgnoreCase("scheduled")) {
            Intent data = new Intent();
            data.putExtra("csn", uri.getQueryParameter("csn"));
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
        return true;
    }

    final void runJavascript(String script) {
        webView.loadUrl(script);
    }

    final void checkPreviousStep() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps back through the page's calendar; with nothing left the page closes the window.
        if (navigationCallback != null) {
            navigationCallback.onNavigateBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hides the loading indicator once a page is shown and ends the workflow on its closing URL.
     */
    static class SchedulingWebViewClient extends WebViewClient {
        final WebSchedulingActivity activity;

        SchedulingWebViewClient(WebSchedulingActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return activity.handleWorkflowUri(request.getUrl());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            activity.loadingContainer.setVisibility(View.GONE);
        }
    }
}
