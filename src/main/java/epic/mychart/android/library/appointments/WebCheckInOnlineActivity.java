/*
 * Web view screen for online check-in on an appointment, reached by three kinds of intent: one
 * built by createIntent, a geofence arrival intent from createGeofenceIntent, or one carrying a
 * queryparameters list. readIntentExtras turns each of them into a csn, an encryption flag, a
 * title and an organization. It then launches the Echeckin page, either in the session for the
 * geofence patient index or with the organization settings. A finished workflow ends with a true
 * result, and an e-visit first opens the wait list screen. When the screen closes it turns off
 * arrival monitoring, dismisses the session's alerts and broadcasts refresh requests for the
 * appointment list and the main page.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.DeepLinkRouter;
import epic.mychart.android.library.general.TextResolver;
import epic.mychart.android.library.location.AppointmentArrivalCoordinator;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

public class WebCheckInOnlineActivity extends JavaScriptWebViewActivity
{
    //Intent parameters
    private static final String CSN_KEY = "epic.mychart.android.library.appointments.WebCheckInOnlineActivity#apptcsnkey";
    private static final String ORG_KEY = "epic.mychart.android.library.appointments.WebCheckInOnlineActivity#apptorgkey";

    /**
     * No null or blank check is made here. isEncrypted is unboxed, so it must not be null. The
     * IsEncrypted extra is added only when it is true, because readIntentExtras tests whether the
     * extra is present, not what its value is.
     */
    public static Intent createIntent(Context context, String csnx, OrganizationInfo organizationInfo, Boolean isInpateint, Boolean isEncrypted, Boolean isEVisit)
    {
        Intent intent = new Intent(context, WebCheckInOnlineActivity.class);
        intent.putExtra(CSN_KEY, csnx);
        intent.putExtra(ORG_KEY, organizationInfo);
        intent.putExtra("isInpateint", isInpateint);
        intent.putExtra("isEVisit", isEVisit);
        if(isEncrypted)
            intent.putExtra("IsEncrypted", "1");
        return intent;
    }

    @Override
    protected void loadWebContent()
    {
        // Set the title
        setTitle( title );
    }

    @Override
    protected void handleWorkflowUrl(String url) {

        Uri u = Uri.parse(url);

        // Only an isEVisit query value of exactly 1 opens the wait list for the URL's csn. In that
        // case this screen finishes with a true result, and the URL is not passed to the base
        // class.
        String value = u.getQueryParameter("isEVisit");
        boolean isEVisit = value!=null && value.equals("1");
        if(isEVisit) {
            Intent intent = FutureAppointmentFragment.createWaitListIntent(this, u.getQueryParameter("csn"), true, null, null, false);
            startActivity(intent);
            finishWithResult(true);
            onCloseMenu();
        }
        else
        {
            finishWithResult(true);
            super.handleWorkflowUrl(url);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Before the workflow starts, back just closes the screen. After that, only the first
        // press acts: it sets backPressedOnce and navigatingBack and then runs checkPopup. Further
        // presses are ignored while backPressedOnce stays set.
        if (!workflowStarted)
        {
            finish();
        }
        else if (!backPressedOnce.getAndSet(true))
        {
            navigatingBack = true;
            checkPopup();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Dismiss alerts for the current session
        AlertManager.getInstance().dismissAlerts(this, SessionUtil.isSessionTypeEnabled(getSessionType()));
        // Sent through LocalBroadcastManager, so only receivers inside this app that are
        // registered for this action get the refresh request.
        Intent refreshFutureAppt = new Intent("epic.mychart.android.library.AppointmentListFragment.Broadcast_Refresh_Future_Appointments");
        LocalBroadcastManager
                .getInstance(this)
                .sendBroadcast(refreshFutureAppt);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Only when the screen is really closing, not on an ordinary pause, is arrival monitoring
        // turned off and the main page asked to refresh.
        if (this.isFinishing())
        {
            AppointmentArrivalCoordinator.setMonitoringActive(false);
            Intent refreshMainPage = new Intent("MyChartWebViewFragmentManager.ACTION_REFRESH");
            LocalBroadcastManager
                    .getInstance(this)
                    .sendBroadcast(refreshMainPage);
        }
    }

    @Override
    protected int getSessionType()
    {
        // For a geofence arrival the session type is the patient index stored in the intent, or
        // the default patient index when that extra is absent.
        if (getIntent() != null && getIntent().getBooleanExtra("geofence#arrivalkey", false))
        {
            // This activity being launched for geofencing arrival. Need to get correct session type
            return getIntent().getIntExtra("geofence#patientIndexKey", SessionUtil.getDefaultPatientIndex());
        }

        return super.getSessionType();
    }

    @Override
    protected String getContinueLaterCheckScript()
    {
        // Extends the base continue-later check with an OR on the count of elements with class
        // echeckincomplete.
        return super.getContinueLaterCheckScript() + "||document.getElementsByClassName('echeckincomplete').length";
    }

    public static Intent createGeofenceIntent(Context context, String csn, int ptIndex)
    {
        // Returns null for a null context or a blank csn. No organization is stored, so
        // readIntentExtras falls back to a default OrganizationInfo.
        if(context == null || StringUtils.isNullOrWhiteSpace(csn))
        {
            return null;
        }

        Intent parentIntent = new Intent(context, WebCheckInOnlineActivity.class);
        parentIntent.putExtra(CSN_KEY, csn);
        parentIntent.putExtra("geofence#patientIndexKey", ptIndex);
        parentIntent.putExtra("geofence#arrivalkey", true);

        return parentIntent;
    }

    @Override
    protected void readIntentExtras(Intent intent)
    {
        boolean isEncrypted = false;
        boolean isInpatient = false;
        boolean isEVisit = false;
        boolean isGeofenceArrival = false;
        String csnx = null;
        OrganizationInfo orgInfo = null;

        // A queryparameters list takes precedence over the individual extras; on that path the
        // e-visit, inpatient and geofence flags stay false.
        if (intent != null && intent.hasExtra("queryparameters"))
        {
            List<Parameter> params = intent.getParcelableArrayListExtra("queryparameters");
            String isCsnEnc = null;

            // Names are matched case-insensitively, and a later duplicate overwrites an earlier
            // one. A csn parameter marks the csn as encrypted unless an isCsnEncrypted value says
            // otherwise. For example, csn=abc with isCsnEncrypted=yes gives false, because
            // Boolean.valueOf is true only for "true" in any case.
            for(Parameter p : params)
            {
                if(p.getName().equalsIgnoreCase("csn"))
                {
                    csnx = p.getValue();
                    isEncrypted = true;
                }
                if(p.getName().equalsIgnoreCase("isCsnEncrypted"))
                {
                    isCsnEnc = p.getValue();
                }
                if(p.getName().equalsIgnoreCase("h2g_org_id"))
                {
                    orgInfo = new OrganizationInfo(p.getValue(), null, true);
                }
            }

            if (isCsnEnc != null)
                isEncrypted = Boolean.valueOf(isCsnEnc);
        }
        else if(intent != null)
        {
            isEVisit = intent.getBooleanExtra("isEVisit", false);
            isInpatient = intent.getBooleanExtra("isInpateint", false);
            csnx = intent.getStringExtra(CSN_KEY);
            orgInfo = intent.getParcelableExtra(ORG_KEY);
            isGeofenceArrival = intent.getBooleanExtra("geofence#arrivalkey", false);
            isEncrypted = intent.hasExtra("IsEncrypted");
        }

        menuType = 2;
        // Title priority: e-visit first, then inpatient, otherwise plain check-in.
        if (isEVisit)
        {
            title = TextResolver.getString(this, TextResolver.TextKey.EVisitTitle);
        }
        else if (isInpatient)
        {
            title = TextResolver.getString(this, TextResolver.TextKey.ECheckInForInpatient);
        }
        else
        {
            title = TextResolver.getString(this, TextResolver.TextKey.ECheckIn);
        }

        // Get the view for the loading indicator
        loadingContainer = findViewById(R.id.Loading_Container);

        // Get info for current org
        if (orgInfo == null)
            organizationInfo = new OrganizationInfo(false);
        else
            organizationInfo = orgInfo;

        // A blank csn shows a server error and launches no page.
        if (StringUtils.isNullOrWhiteSpace(csnx))
            showServerError();
        else
        {
            List<Parameter> params = new ArrayList<>();
            params.add(new Parameter("csn", csnx));
            // isStandaloneSupported=1 is sent on every launch, and IsEncrypted=1 only when the csn
            // was flagged as encrypted.
            params.add(new Parameter("isStandaloneSupported", "1"));

            if (isEncrypted)
                params.add(new Parameter("IsEncrypted", "1"));

            // A geofence arrival skips the organization settings. It loads the page in the stored
            // patient's session and requires a session only when that patient's session type is
            // enabled.
            if (!isGeofenceArrival)
            {
                // Launch the webView.
                launchWebViewWithParams("Echeckin", params, true, organizationInfo.isExternal(), organizationInfo.getOrganizationId());
            }
            else
            {
                int patientIndex = intent.getIntExtra("geofence#patientIndexKey", SessionUtil.getDefaultPatientIndex());
                setSessionRequired(SessionUtil.isSessionTypeEnabled(patientIndex));
                launchWebViewWithSession("Echeckin", params, true, patientIndex);
            }
        }
    }

    @Override
    protected boolean launchPdfViewer(Uri uri)
    {
        String uriString = uri.toString();

        if (uriString.toLowerCase().contains("epichttp://"))
        {
            String deepLink = uriString.substring(uriString.toLowerCase().indexOf("epichttp://"));
            DeepLinkRouter.route(this, deepLink, null);

            return true;
        }
        else
        {
            return super.launchPdfViewer(uri);
        }
    }

    @Override
    protected boolean allowsDownloads()
    {
        return true;
    }

    /**
     * The script returns 1 when any visible element with the classes button and cancelworkflow
     * isn't hidden by display:none. It returns 0 otherwise, or when the script throws.
     */
    @Override
    protected String getCancelWorkflowCheckScript(){
        //allow custom cancel workflow buttons
        return "(function(){try{var n=0;$('.button.cancelworkflow').filter(':visible').each(function(){if($(this).css('display')!=='none'){n=1;return;}});return n;}catch(err){return 0;}})()";
    }
}
