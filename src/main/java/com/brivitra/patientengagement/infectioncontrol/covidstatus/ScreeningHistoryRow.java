/*
 * Renders one past screening submission as a status row. It maps the screening status, and for
 * unscored screenings the non-scored status, to a text and an optional alert colour, then shows
 * the answer date as the subtext. NotScreened submissions hide the view instead of filling the
 * row.
 */
package com.brivitra.patientengagement.infectioncontrol.covidstatus;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.model.ScreeningSubmission;

public class ScreeningHistoryRow extends CovidStatusRow {
    public ScreeningHistoryRow(Context context) {
        super(context);
    }

    public void bindScreening(ScreeningSubmission screening) {
        String statusText = null;
        Integer color = null;
        // Every screening that is shown uses the checked clipboard icon; only the text and colour
        // vary.
        int icon = R.drawable.clipboard_with_check;

        switch (screening.getScreeningStatus()) {
            case NotScreened:
                // Returns before setStatus, so the row's text is left untouched; GONE is set on
                // getRootView(), the top of the view hierarchy this row belongs to.
                getRootView().setVisibility(View.GONE);
                return;
            case ScreenedLowRisk:
                statusText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_low_risk);
                break;
            case ScreenedHighRisk:
            // Medium and high risk share the high-risk text and the alert colour.
            case ScreenedMediumRisk:
                statusText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_high_risk);
                color = alertColor;
                break;
            case ScreenedPositiveTest:
                statusText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_positive_test);
                color = alertColor;
                break;
            case ScreenedNoScore:
                // An unscored screening is described by its non-scored status; ScreenedError is
                // the only one shown in the alert colour, the others keep the default colour.
                switch (screening.getNonScoredScreeningStatus()) {
                    case ScreenedError:
                        statusText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_no_score);
                        color = alertColor;
                        break;
                    case ScreenedNoSymptomsOrExposure:
                        statusText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_non_scored_nothing_reported);
                        break;
                    case ScreenedSymptoms:
                        statusText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_non_scored_symptoms_reported);
                        break;
                    case ScreenedExposure:
                        statusText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_non_scored_exposure_reported);
                        break;
                    case ScreenedSymptomsAndExposure:
                        statusText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_non_scored_symptoms_and_exposure_reported);
                        break;
                    case ScreenedNoRiskQuestions:
                        statusText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_non_scored_no_risk_questions);
                        break;
                }
        }

        // The subtext is the answer date in medium month-date-year style; if DateUtil returns a
        // blank string, setStatus hides the subtext line.
        super.setStatus(statusText, DateUtil.getDateString(screening.getAnswerDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR), icon, color);
    }
}
