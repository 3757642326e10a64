/*
 * Builds a new-lab-results alert from alert info, keeping the lab name, a date made by
 * AlertFactory.fromAlert, and a lab id cut from the key. Launching first tries the single result's
 * detail screen when the count is 1. Failing that, it tries the test-results component's list
 * fragment when the component grants access for the patient. Otherwise it shows an unavailable
 * dialog and returns null. The text includes name and date only when both are present.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertFactory;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.api.alerts.IWPOutpatientLabsAlert;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.springboard.SpringboardItem;
import epic.mychart.android.library.testresults.TestResultDetailActivity;
import epic.mychart.android.library.utilities.ViewTextUtil;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * Alert for new outpatient labs
 *
 */
public class OutpatientLabsAlert extends BaseAlert implements IWPOutpatientLabsAlert {

    private String labName;
    private String labId;
    /**
     * Held as an AlertFactory but handed out through the IWPFormattedDate interface. The same
     * object is passed as a format argument in getDisplayString.
     */
    private AlertFactory labDate;

    public OutpatientLabsAlert(Context context, DummyAlert alert) {
        super(alert);
        labName = alert.getAlertInfo().getValue(AlertInfo.Field.NAME);
        labDate = AlertFactory.fromAlert(context, alert, true);
        String key = alert.getAlertInfo().getValue(AlertInfo.Field.KEY);
        if (!StringUtil.isNullOrWhiteSpace(key)) {
            // The caret is escaped because it is a regex anchor. Key "abc^123" gives labId "abc",
            // and "^x" gives "". A key of only carets such as "^" splits to an empty array, so the
            // length check leaves labId null.
            String[] split = key.split("\\^");
            if (split.length > 0) {
                labId = split[0];
            }
        }
    }

    @Override
    public Intent getLaunchIntent(Context context) {
        Intent intent = null;
        // Any other count, or a null from makeIntent, falls through to the component route below.
        if (getCount() == 1) {
            // launch the test result detail if there's only one
            intent = TestResultDetailActivity.makeIntent(context, getPatientIndex(), getLabId());
        }

        if (intent == null) {
            // The test-results component may be absent, in which case no list intent is built.
            ITestResultsComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if (api != null) {
                PatientContext patientContext = ContextProvider.get().getContext(SessionUtil.getCurrentOrganization(), SessionUtil.getCurrentUser(), getPatient());
                // Needs both a patient context for the current organization, user and patient, and
                // an ACCESS_ALLOWED result; any other access result leaves the intent null.
                if (patientContext != null && api.hasAccessForOutpatientTestResults(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
                    intent = ComponentActivity.makeIntent(context, api.getTestResultsFragment(patientContext, SpringboardItem.TEST_RESULTS_LIST.getName(context)));
                }
            }

            // When neither route gave an intent, this method shows a not-supported dialog as a
            // side effect, and the caller still receives null.
            if (intent == null) {
                DialogHelper.showAlert(context,
                        context.getString(R.string.wp_messagebody_unavailable_alert_title),
                        context.getString(R.string.wp_deeplink_notsupported));
            }
        }

        return intent;
    }

    @Override
    public Bitmap getIconBitmap() {
        return SpringboardItem.TEST_RESULTS_LIST.getBitmap();
    }

    @Override
    public int getIconResource() {
        return R.drawable.branding_springboard_testresults;
    }

    @Override
    protected boolean isServerUnsupported() {
        return false;
    }

    @Override
    public boolean isActionable() {
        return false;
    }

    @Override
    public String getDisplayString(Context context) {
        int count = getCount();
        // Uses the count-only "_2010" wording when the name is blank or the date is missing. E.g.
        // count 2 with a name and a date, and the patient name hidden, formats wp_alert_labs with
        // the name, the date object and 2.
        if (StringUtils.isNullOrWhiteSpace(getLabName()) || getLabDate() == null) {

            return ViewTextUtil.shouldShowPatientName(getPatient())?
                    context.getResources().getQuantityString(R.plurals.wp_alert_labs_pt_2010, count, getPatient().getNickname(), count) :
                    context.getResources().getQuantityString(R.plurals.wp_alert_labs_2010, count, count);

        } else {
            return ViewTextUtil.shouldShowPatientName(getPatient())?
                    context.getResources().getQuantityString(R.plurals.wp_alert_labs_pt, count, getPatient().getNickname(), getLabName(), getLabDate(), count) :
                    context.getResources().getQuantityString(R.plurals.wp_alert_labs, count, getLabName(), getLabDate(), count);
        }
    }

    @Override
    public IWPFormattedDate getLabDate() {
        return labDate;
    }

    @Override
    public String getLabId() {
        return labId;
    }

    @Override
    public String getLabName() {
        return labName;
    }

    @Override
    public boolean isDismissible() {
        return false;
    }

}
