/*
 * Fills the current-screening detail row from a CovidStatus. bindStatus applies the theme, then
 * picks a title, subtext, icon and optional red text colour from the screening status and passes
 * them to setContent. Scored results add how many hours ago the screening was answered to the
 * title. Unscored screenings go to bindScreeningDetail, which chooses the text from the non-scored
 * status and fills some subtexts with an emergency phone number. Any status not matched, such as
 * NotScreened, shows the not-screened text with the plain clipboard icon.
 */
package com.brivitra.patientengagement.infectioncontrol.covidstatus;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.model.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.model.NonScoredScreeningStatus;

public class ScreeningStatusView extends CovidStatusDetailRow {
    /**
     * The plain clipboard is used only on the default branch of bindStatus; the checked one is
     * used on every other branch.
     */
    private int unscreenedIcon = R.drawable.clipboard;
    private int screenedIcon = R.drawable.clipboard_with_check;

    public ScreeningStatusView(Context context) {
        super(context);
    }

    /**
     * Zero hours uses its own string. Any other count goes through a plural resource with the
     * count also passed as the format argument, so 1 and 5 each pick their plural form and insert
     * 1 or 5.
     */
    private String formatHoursAgo(int hours) {
        if (hours == 0) {
            return getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_zero_hours_ago);
        }

        return getResources().getQuantityString(R.plurals.wp_infection_control_covid_screening_status_screened_hours_ago, hours, hours);
    }

    /**
     * originalAnswerHoursAgo feeds formatHoursAgo and orgEmergencyPhone is the fallback number;
     * the icon is always the checked clipboard.
     */
    private void bindScreeningDetail(NonScoredScreeningStatus nonScoredStatus, int originalAnswerHoursAgo, String orgEmergencyPhone) {
        String titleText;
        String subtextText;
        Integer textColor = null;
        int icon = screenedIcon;

        // Prefer the organization's customized emergency phone number when it is set
        IPEOrganization orgDetails = ContextProvider.get().getContext().getOrganization();
        String orgPhone = orgDetails.getCustomString(getContext(), IPEOrganization.OrganizationCustomString.EmergencyPhoneNumber);
        // A custom string that is null or only spaces counts as unset, so in that case
        // orgEmergencyPhone is used instead.
        String phoneNumber  = !StringUtils.isNullOrWhiteSpace(orgPhone) ? orgPhone : orgEmergencyPhone;

        // Only the symptoms, exposure and combined cases insert phoneNumber into their subtext;
        // ScreenedError alone sets red text.
        switch (nonScoredStatus) {
            case ScreenedError:
                titleText = getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_no_score);
                textColor = RED_COLOR;
                subtextText = getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_no_score_subtext);
                break;
            case ScreenedNoSymptomsOrExposure:
                titleText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_nothing_reported);
                subtextText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_nothing_reported_subtext);
                break;
            case ScreenedSymptoms:
                titleText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_symptoms_reported);
                subtextText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_symptoms_reported_subtext, phoneNumber);
                break;
            case ScreenedExposure:
                titleText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_exposure_reported);
                subtextText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_exposure_reported_subtext, phoneNumber);
                break;
            case ScreenedSymptomsAndExposure:
                titleText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_symptoms_and_exposure_reported);
                subtextText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_symptoms_and_exposure_reported_subtext, phoneNumber);
                break;
            case ScreenedNoRiskQuestions:
            // ScreenedNoRiskQuestions and any other value share this branch, whose subtext embeds
            // the links header string rather than a phone number.
            default:
                titleText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_no_risk_questions);
                subtextText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_no_risk_questions_subtext,
                        getResources().getString(R.string.wp_infection_control_covid_links_header));
                break;
        }
        // The title and the hours-ago phrase are joined with a single space, for example the
        // no-score title, a space, then the zero-hours string when the answer is 0 hours old.
        super.setContent(TextUtils.join(" ", new String[]{titleText, formatHoursAgo(originalAnswerHoursAgo)}), subtextText, icon, textColor);
    }

    public void bindStatus(CovidStatus status, IPETheme theme) {
        String titleText;
        Integer textColor = null;

        int icon = screenedIcon;

        // The theme is applied before the switch so it also takes effect on the ScreenedNoScore
        // path, which returns early.
        super.setTheme(theme);

        String subtextText;
        switch (status.getScreeningStatus()) {
            case ScreenedLowRisk:
                titleText = TextUtils.join(" ", new String[]{getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_low_risk), formatHoursAgo(status.getScreeningAnswerHoursAgo())});
                // Low and higher-risk results use the description that came with the status as
                // subtext, while a positive test uses a fixed string.
                subtextText = status.getScreeningStatusDescription();
                break;
            case ScreenedHighRisk:
            case ScreenedMediumRisk:
                titleText = TextUtils.join(" ", new String[]{getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_high_risk), formatHoursAgo(status.getScreeningAnswerHoursAgo())});
                subtextText = status.getScreeningStatusDescription();
                textColor = RED_COLOR;
                break;
            case ScreenedPositiveTest:
                titleText = TextUtils.join(" ", new String[]{getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_positive_test), formatHoursAgo(status.getScreeningAnswerHoursAgo())});
                subtextText = getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_positive_test_subtext);
                textColor = RED_COLOR;
                break;

            case ScreenedNoScore:
                // Delegates all content for unscored screenings and returns, so the setContent
                // call below does not overwrite it.
                bindScreeningDetail(status.getNonScoredScreeningStatus(), status.getScreeningAnswerHoursAgo(), status.getEmergencyPhoneNumber());
                return;
            // Covers NotScreened and any status not listed above.
            default:
                titleText = getContext().getString(R.string.wp_infection_control_covid_screening_status_not_screened);
                subtextText = getContext().getString(R.string.wp_infection_control_covid_screening_status_not_screened_subtext);
                icon = unscreenedIcon;
                break;
        }
        super.setContent(titleText, subtextText, icon, textColor);
    }
}
