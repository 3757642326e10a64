package epic.mychart.android.library.prelogin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.webkit.WebView;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.general.PatientAccessDisplay;
import epic.mychart.android.library.general.TermsConditionsStatus;
import epic.mychart.android.library.general.TextResolver;
import epic.mychart.android.library.session.SessionCache;
import epic.mychart.android.library.session.SessionHelper;
import epic.mychart.android.library.utilities.DeviceSettingsUtil;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.ViewTextUtil;

import java.util.List;

/** Wrapper activity for terms and conditions workflow. */
public class TermsConditionsActivity extends PreLoginMyChartActivity
{
    /**
     * Set through setTermsData and handed back by getTermsData; loadTermsText reads its text, so
     * it must be set before that runs.
     */
    TermsConditions termsConditions;
    boolean termsRequired;

    /**
     * Becomes true only once setTermsData receives a non-null object and is never cleared here.
     */
    private boolean termsLoaded;
    /**
     * When left true, onDestroy resets SessionHelper and clears SessionCache, so closing this
     * screen drops the session.
     */
    boolean clearOnDestroy = true;

    /**
     * Picks an alert for the current terms status; any status other than the two handled yields
     * "", which onCreate treats as no alert.
     */
    private String getDisclaimerMessage()
    {
        final TermsConditionsStatus memberType = SessionUtil.getTermsConditionsStatus();

        switch (memberType)
        {
            case PROXYDISCLAIMERONLY:
                 return TextResolver.getText(this,TextResolver.TextKey.GrantedPatientAccess);

            case UPDATEDTERMS:
                return getString(R.string.wp_login_updatedtermsconditionsalert);

            default:
                return "";
        }
    }

    /**
     * The callback always reports the workflow as finished, so sendResultBroadcast builds a plain
     * intent and sets result code 10000.
     */
    private void submitTerms(boolean isInitialProxy)
    {
        LoginFlow.completeTerms(isInitialProxy,
                new LoginFlow.CompleteTermsCallback()
                {
                    @Override
                    public void onComplete(LoginFlow.LoginResult loginResult)
                    {  sendResultBroadcast(true, loginResult);  }
                });
    }

    /**
     * Formats the patient list in the text of a Terms and Conditions document
     * by replacing all instances of the placeholder text
     * with a correctly-formatted patient list.
     * This inserts an HTML value and should not be used with arbitrary user input
     * @param document The terms and conditions document in the original format.
     * @return The formatted document.
     */
    final String insertPatientList(String document)
    {
        // Get the list of patients associate with this account
        final List<PatientAccess> patientList = SessionUtil.getPatientAccessList();

        // Format it into a grammatical list
        StringBuilder stringBuilder = new StringBuilder();
        // Builds "A, B and C": a separator goes before every name after the first written one, and
        // " and " goes before the last entry.
        int size = patientList.size();
        for (int i = 0; i < size; i++)
        {
            //Compute separators ", " and " and "
            if(stringBuilder.length() > 0)
            {
                if (i == (size - 1))
                    stringBuilder.append(" " + getString(R.string.wp_general_and) + " ");
                else
                    stringBuilder.append(TextResolver.getText(this, TextResolver.TextKey.ListSeparatorPrimary));
            }

            // For a proxy-only user the first entry is skipped, so with entries A, B, C the output
            // is "B and C" with no leading separator.
            if (i == 0 && SessionUtil.getCurrentUserInfo().isPatientUser() || i > 0)
            {
                stringBuilder.append("<b>");
                // The display name is HTML-escaped before the bold tags wrap it, so only the tags
                // are live markup.
                stringBuilder.append(getPatientDisplayName(patientList.get(i)));
                stringBuilder.append("</b>");
            }
        }

        // Replace the placeholder with the formatted patient list
        return document.replaceAll("\\Q@MYCHART@PATIENTLIST@\\E", stringBuilder.toString());
    }

    @Override
    protected void refreshData()
    {
        // A '%' that is not followed by two hex digits becomes "%25", so "50%" reads "50%25" while
        // "%20" is kept.
        String document = insertPatientList(termsConditions.getText());
        // Encode every '%' that does not start a two-digit hex sequence as '%25'.
        document = document.replaceAll("%(?![0-9a-fA-F]{2})", "%25");

        // Load our terms and conditions into our terms and conditions web view as html data
        final WebView termsConditionsView = (WebView) findViewById(R.id.TermsConditions_Text);
        // The layout may lack the web view; the text is then not shown and nothing fails.
        if(termsConditionsView != null)
        {
            termsConditionsView.loadDataWithBaseURL(null, StringUtil.formatHtml(getApplicationContext(),document), "text/html", "UTF-8", null);
        }
    }

    void acceptTermsForAccount()
    {
        // Clears this account's stored preference before submitting acceptance.
        DeviceSettingsUtil.setAccountPreference(SessionUtil.getAccountId(), null);
        // Acceptance is sent as an initial proxy only when the status is PROXYDISCLAIMERONLY.
        submitTerms(SessionUtil.getTermsConditionsStatus() == TermsConditionsStatus.PROXYDISCLAIMERONLY);
    }

    @Override
    protected boolean isDataLoaded()
    {
        // Terms count as pending once data is loaded or when termsRequired is set.
        return termsLoaded || termsRequired;
    }

    @Override
    protected Object getRetainedState()
    {
        return termsConditions;
    }

    @Override protected void saveInstanceState(Bundle bundle)
    {
        //Nothing to save
    }

    @Override protected void restoreInstanceState(Bundle savedInstanceState)
    {
    }

    @Override
    protected void initializeContent()
    {
        // Setup the "accept" button
        ((Button) findViewById(R.id.TermsConditions_Accept)).setOnClickListener(new AcceptTermsClickListener(this));

        // Setup the "cancel" button
        ((Button) findViewById(R.id.TermsConditions_Decline)).setOnClickListener(new DeclineTermsClickListener(this));
    }

    @Override
    protected boolean allowsNavigation()
    {
        // Back navigation is blocked, so the user has to accept or decline.
        return false;
    }

    @Override
    protected void loadData()
    {
        LoginStatus.loadTermsConditions(new LoginStatus.TermsConditionsListener()
        {
            @Override
            public void onLoaded(TermsConditions tc)
            {
                SessionUtil.putValue(SessionUtil.KEY_TERMS_CONDITIONS_STATUS, tc.getStatus());
                restoreRetainedState(tc);
                dataLoaded();
            }

            @Override
            public void onFailed()
            {
                showFailure(R.string.wp_generic_servererror);
            }
        });
    }

    /**
     * The user declined: the workflow ends unfinished.
     */
    void declineTerms()
    {
        sendResultBroadcast(false, LoginFlow.LoginResult.UserCanceled);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wp_terms_conditions);

        // The disclaimer alert is shown only on a fresh start that was not handled from saved
        // state, so it does not reappear on recreation.
        if(!isFinishing() && !ViewTextUtil.handleSavedInstanceState(savedInstanceState, this))
        {
            // Prepare disclaimer message
            final String disclaimerMessage = getDisclaimerMessage();

            // Show message alert if needed
            if(!StringUtil.isNullOrEmpty(disclaimerMessage))
            {
                showAlert(disclaimerMessage, "", false);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Session state is cleared on every destroy, including configuration changes, unless a
        // caller sets this false first.
        if (clearOnDestroy)
        {
            SessionHelper.reset();
            SessionCache.clear();
        }
    }

    //--------------------------------------------------------------------------------------------------------------------
    // Secondary methods
    //--------------------------------------------------------------------------------------------------------------------

    /**
     * Returns the HTML-escaped patient text for display in terms and conditions text.
     * @param access Patient access
     * @return Escaped patient text
     */
    private String getPatientDisplayName(PatientAccess access)
    {
        // A patient whose access was refused is listed with refusal text in place of the name.
        if(access.isAccessRefused())
        {
            return Html.escapeHtml(PatientAccessDisplay.getRefusalText(this, access, false));
        }
        else
        {
            return Html.escapeHtml(PatientAccessDisplay.getDisplayName(access));
        }
    }

    /**
     * Sets the data to be displayed in the terms and conditions view.
     * @param data Object to be cast as TermsConditions and set as data source
     */
    @Override
    protected boolean restoreRetainedState(Object data)
    {
        // A null argument leaves the earlier data and flag unchanged; the return says whether any
        // data has been loaded so far.
        if(data != null)
        {
            termsConditions = (TermsConditions)data;
            termsLoaded = true;
        }

        return termsLoaded;
    }

    /**
     * Sends the intent that completes this activity.
     * @param isFinished True if the terms workflow is complete.
     */
    private void sendResultBroadcast(boolean isFinished, LoginFlow.LoginResult loginResult)
    {
        final LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(this);
        // A finished workflow sends a bare intent; otherwise the intent carries the login result.
        Intent result = isFinished ? new Intent() : LoginFlow.createResultIntent(loginResult);
        result.setAction("termsConditionsFinished");
        result.putExtra("termsConditionsWorkflowComplete", isFinished);
        localBroadcaster.sendBroadcast(result);
        // The login waits for the outcome as an app-wide broadcast under its own names.
        sendBroadcast(new Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TERMS_AND_CONDITIONS_COMPLETE")
                .setPackage(getPackageName())
                .putExtra("IAuthenticationComponentAPI#EXTRA_TERMS_AND_CONDITIONS_WORKFLOW_COMPLETE", isFinished));
        // Cleanup runs after the broadcast and before the result is set and the activity finishes.
        cleanUpBeforeFinish();

        if (isFinished)
        {
            setResult(WPAPIAuthentication.WP_RESULT_CONTINUE_LOGIN, result);
        }
        else
        {  //Cancelled
            setResult(RESULT_CANCELED, result);
        }

        finish();
    }
}
