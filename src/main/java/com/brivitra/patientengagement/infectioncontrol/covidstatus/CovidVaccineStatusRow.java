/*
 * Turns the vaccine part of a COVID status into the content of the shared detail row.
 * setVaccineStatus restores the headline color and applies the theme. It then picks, per vaccine
 * status, a headline, an optional next-dose line, an optional plain subtext and an icon. For doses
 * already given, it adds a list of VaccineDoseRow views to the base row's collapsible area. An
 * Unknown status also shows a warning banner.
 */
package com.brivitra.patientengagement.infectioncontrol.covidstatus;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.model.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.model.VaccineAdministration;

import java.util.Date;
import java.util.List;

public class CovidVaccineStatusRow extends CovidStatusDetailRow {


    /**
     * The primary text colors of the inflated layout, captured on the first setVaccineStatus call
     * before any green is applied.
     */
    private ColorStateList layoutTextColors;

    public CovidVaccineStatusRow(Context context) {
        super(context);
    }

    /**
     * Exactly one of two doses done uses a separate two-dose wording. Otherwise the next dose
     * number is numDone + 1; for example, 2 done of 3 gives "3".
     */
    private String buildInProgressSubtitle(Date nextDoseDate, int numDone, int numRequired) {
        String nextDate = DateUtil.getDateString(nextDoseDate, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
        if ((numRequired == 2) && (numDone == 1)) {
            return getResources().getString(R.string.wp_infection_control_covid_vaccine_status_in_progress_subtitle_two_doses, nextDate);
        }
        String doseNumber = String.valueOf(numDone + 1);
        return getResources().getString(R.string.wp_infection_control_covid_vaccine_status_in_progress_subtitle, doseNumber, nextDate);
    }

    /**
     * A null or empty list returns without touching the subtext area, so no dose list or toggle is
     * added.
     */
    private void setVaccineSubtext(List<VaccineAdministration> administrations) {
        if (administrations == null || administrations.isEmpty()) {
            return;
        }
        // Dose rows are stacked vertically in list order. setCustomSubtext replaces whatever the
        // subtext area held and sets up the expand toggle.
        LinearLayout layout = new LinearLayout(this.getContext());
        layout.setOrientation(VERTICAL);
        for (VaccineAdministration dose: administrations) {
            VaccineDoseRow doseRow = new VaccineDoseRow(this.getContext());
            doseRow.bindDose(dose);
            layout.addView(doseRow);
        }
        super.setCustomSubtext(layout);
    }

    public void setVaccineStatus(CovidStatus status, boolean shouldShowTopDivider, IPETheme theme) {
        if (layoutTextColors == null) {
            layoutTextColors = primaryText.getTextColors();
        }
        // Undoes the green of an earlier green-light Completed call, so a reused row starts from
        // the layout colors.
        primaryText.setTextColor(layoutTextColors);
        int defaultIcon = R.drawable.syringe;
        // Must run before the switch: in the Unknown case, showInfoBanner colors the banner only
        // when a theme is present. A null theme fails here.
        super.setTheme(theme);
        String vaccineString;
        String nextDoseSubtitle = null;
        String libraryDate = null;
        String doneVaccinations = String.valueOf(status.getVaccineDosesAdministered());
        String requiredVaccinations = String.valueOf(status.getVaccineDosesRequired());

        switch (status.getVaccineStatus()) {
            case NotStarted:
                vaccineString = getContext().getString(R.string.wp_infection_control_covid_vaccine_status_not_started);
                libraryDate = getContext().getString(R.string.wp_infection_control_covid_vaccine_status_not_started_subtext);
                break;
            case InProgress:
                // With more than zero required doses, the headline shows the done and required
                // counts. Otherwise it uses a plural keyed on the administered count.
                if (status.getVaccineDosesRequired() > 0) {
                    vaccineString = getResources().getString(R.string.wp_infection_control_covid_vaccine_status_in_progress, doneVaccinations, requiredVaccinations);
                } else {
                    vaccineString = getResources().getQuantityString(R.plurals.wp_infection_control_covid_vaccine_status_in_progress_no_req_doses, status.getVaccineDosesAdministered(), status.getVaccineDosesAdministered());
                }
                // The next-dose line becomes the bold secondary text. Without a due date it stays
                // null, and the base row hides that text.
                if (status.getNextVaccineDueDate() != null) {
                    nextDoseSubtitle = buildInProgressSubtitle(status.getNextVaccineDueDate(), status.getVaccineDosesAdministered(), status.getVaccineDosesRequired());
                }
                this.setVaccineSubtext(status.getAdministeredVaccines());
                break;
            case Completed:
                vaccineString = getResources().getString(R.string.wp_infection_control_covid_vaccine_status_completed, doneVaccinations, requiredVaccinations);
                this.setVaccineSubtext(status.getAdministeredVaccines());
                if (status.shouldShowVaccineGreenLight()) {
                    // The color is set here because setContentWithSubtext gets a null color and so
                    // keeps it. The text color is reset at the start of each call.
                    primaryText.setTextColor(GREEN_COLOR);
                    defaultIcon = R.drawable.circle_check_icon;
                }
                break;
            case Unknown:
                vaccineString = getResources().getString(R.string.wp_infection_control_covid_vaccine_status_unknown);
                libraryDate = getResources().getString(R.string.wp_infection_control_covid_vaccine_status_unknown_subtext);
                // The true flag picks the warning banner colors and icon.
                super.showInfoBanner(getResources().getString(R.string.wp_infection_control_covid_vaccine_status_incomplete_banner_text), true);
                break;
            // Any other status hides the whole row and skips setting content.
            default:
                this.setVisibility(View.GONE);
                return;
        }

        // NotStarted and Unknown pass a plain subtext, which makes the base row set up its toggle.
        // InProgress and Completed pass a null subtext and rely on the dose list instead. The null
        // color leaves the headline and icon colors as they are.
        super.setContentWithSubtext(vaccineString, nextDoseSubtitle, libraryDate, defaultIcon, null, shouldShowTopDivider);
    }
}
