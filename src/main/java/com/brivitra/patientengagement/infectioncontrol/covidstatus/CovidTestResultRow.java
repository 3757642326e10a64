/*
 * Turns the testing part of a COVID status into the content of the shared detail row.
 * setTestResult applies the theme, picks the first supporting lab result if there is one, and
 * hands it to applyTestResult. applyTestResult chooses a headline, a subtext and a text color for
 * the testing status, then passes them to the base row's divider variant, which tints the headline
 * and icon with that color.
 */
package com.brivitra.patientengagement.infectioncontrol.covidstatus;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.model.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.model.LabTestResult;
import com.brivitra.patientengagement.infectioncontrol.model.TestingStatus;

public class CovidTestResultRow extends CovidStatusDetailRow {

    /**
     * Used for every testing status, so the tint alone shows the state: black, or red for
     * Detected.
     */
    private int defaultIcon = R.drawable.status_test_result;

    public CovidTestResultRow(Context context) {
        super(context);
    }

    private void applyTestResult(TestingStatus status, LabTestResult testResult, String providerName, boolean shouldShowTopDivider) {
        // With no result, name and date fall back to empty strings and the day count to 0.
        boolean hasTestResult = (testResult != null);
        String resultName = hasTestResult ? testResult.getName() : "";
        String resultDate = hasTestResult ? DateUtil.getDateString(testResult.getResultDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR) : "";
        int numDaysAgo = hasTestResult ? DateUtil.getDaysSinceDate(testResult.getResultDate()) : 0;
        // A future result date gives a negative day count, which is clamped so the plural lookup
        // gets 0; for example, -2 becomes 0.
        if (numDaysAgo < 0) {
            numDaysAgo = 0;
        }
        String testingString;
        String testingSubtext;
        int textColor = Color.BLACK;

        switch (status) {
            case Pending:
                testingString = getContext().getString(R.string.wp_infection_control_covid_test_status_pending);
                testingSubtext = getContext().getString(R.string.wp_infection_control_covid_test_status_pending_subtext,
                        resultName, providerName, resultDate);
                break;
            // Detected and NotDetected headlines are two lines joined by a newline: the status
            // label, then the days-ago plural filled with numDaysAgo.
            case Detected:
                testingString = TextUtils.join("\n",
                        new String[]{
                                getResources().getString(R.string.wp_infection_control_covid_test_status_detected),
                                getResources().getQuantityString(R.plurals.wp_infection_control_covid_test_status_daysago, numDaysAgo, numDaysAgo)});
                testingSubtext = getContext().getString(R.string.wp_infection_control_covid_test_status_detected_subtext,
                        providerName, resultDate);
                textColor = RED_COLOR;
                break;
            case NotDetected:
                testingString = TextUtils.join("\n",
                        new String[]{
                                getResources().getString(R.string.wp_infection_control_covid_test_status_not_detected),
                                getResources().getQuantityString(R.plurals.wp_infection_control_covid_test_status_daysago, numDaysAgo, numDaysAgo)});
                testingSubtext = getContext().getString(R.string.wp_infection_control_covid_test_status_not_detected_subtext,
                        providerName, resultDate);
                break;
            // Any other testing status uses fixed unknown texts with no result details.
            default:
                testingString = getContext().getString(R.string.wp_infection_control_covid_test_status_unknown);
                testingSubtext = getContext().getString(R.string.wp_infection_control_covid_test_status_unknown_subtext);
                break;
        }

        // The last flag decides whether the divider under the text is shown. No bold secondary
        // text is passed, so the base row hides it.
        super.setContentWithDivider(testingString, testingSubtext, defaultIcon, textColor, shouldShowTopDivider);
    }

    /**
     * The theme must not be null, since the base row reads a tint color from it at once. Only the
     * first supporting result is used, and an empty list gives an empty provider name.
     */
    public void setTestResult(CovidStatus status, boolean shouldShowTopDivider, IPETheme theme) {
        super.setTheme(theme);
        LabTestResult testResult = (status.getSupportingTestResults().isEmpty()) ? null : status.getSupportingTestResults().get(0);
        applyTestResult(status.getTestingStatus(), testResult, testResult == null ? "" : testResult.getOrderingProviderName(), shouldShowTopDivider);
    }
}
