/*
 * Renders one lab test result as a status row, with the test-result icon, the result text and the
 * result date as subtext. Unknown and pending results hide the view, and a detected result uses
 * the alert colour.
 */
package com.brivitra.patientengagement.infectioncontrol.covidstatus;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.model.LabTestResult;

public class TestResultRow extends CovidStatusRow {
    public TestResultRow(Context context) {
        super(context);
    }

    public void bindTestResult(LabTestResult testResult) {
        String statusText = null;
        Integer color = null;
        int icon = R.drawable.status_test_result;

        switch (testResult.getStatus()) {
            case Unknown:
            case Pending:
                // Returns before setStatus, so the row's text does not change; only the visibility
                // of getRootView() is set.
                getRootView().setVisibility(View.GONE);
                return;
            case NotDetected:
                statusText = getResources().getString(R.string.wp_infection_control_covid_hx_test_not_detected);
                break;
            case Detected:
                statusText = getResources().getString(R.string.wp_infection_control_covid_hx_test_detected);
                color = alertColor;
                break;
        }

        // The result date is formatted in medium month-date-year style.
        super.setStatus(statusText, DateUtil.getDateString(testResult.getResultDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR), icon, color);
    }
}
