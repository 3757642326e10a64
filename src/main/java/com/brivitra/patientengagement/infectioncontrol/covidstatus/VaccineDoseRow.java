/*
 * Shows the details of one vaccine dose inside the vaccine status row's expandable area. The
 * constructor inflates the layout and binds the text views. bindDose then fills a date line built
 * from the dose number and a medium-format date, the vaccine name, and the manufacturer, lot and
 * location values. A blank optional value hides both its label and its value, and a null dose
 * hides the whole row.
 */
package com.brivitra.patientengagement.infectioncontrol.covidstatus;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.model.VaccineAdministration;

public class VaccineDoseRow extends LinearLayout {

    private TextView doseDateText;
    private TextView manufacturerLabel;
    private TextView lotLabel;
    private TextView locationLabel;
    private TextView nameText;
    private TextView manufacturerText;
    private TextView lotText;
    private TextView locationText;

    public VaccineDoseRow(Context context) {
        super(context);
        bindViews(context);
    }

    private void bindViews(Context context) {
        View root = LinearLayout.inflate(context, getLayoutId(), this);
        doseDateText = root.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_dose_date);
        manufacturerLabel = root.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_manufacturer_label);
        lotLabel = root.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_lot_label);
        locationLabel = root.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_location_label);
        nameText = root.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_name);
        manufacturerText = root.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_manufacturer);
        lotText = root.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_lot);
        locationText = root.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_location);
    }

    /**
     * A null dose leaves every field unset and removes the row from layout.
     */
    public void bindDose(VaccineAdministration dose) {
        if (dose == null) {
            setVisibility(GONE);
            return;
        }
        // The dose number is turned into a string before formatting, so the resource receives both
        // values as text.
        String doseDateString = getResources().getString(
                R.string.wp_infection_control_covid_vaccine_status_dose_subtext_dose_date,
                String.valueOf(dose.getDoseNumber()),
                DateUtil.getDateString(dose.getAdministrationDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR));
        doseDateText.setText(doseDateString);
        nameText.setText(dose.getName());

        // Manufacturer, lot and location follow the same rule: a null or whitespace-only value
        // hides the label together with the value, so no empty field heading is left.
        if (!StringUtils.isNullOrWhiteSpace(dose.getManufacturer())) {
            manufacturerText.setText(dose.getManufacturer());
        } else {
            manufacturerLabel.setVisibility(GONE);
            manufacturerText.setVisibility(GONE);
        }

        if (!StringUtils.isNullOrWhiteSpace(dose.getLotNumber())) {
            lotText.setText(dose.getLotNumber());
        } else {
            lotLabel.setVisibility(GONE);
            lotText.setVisibility(GONE);
        }

        if (!StringUtils.isNullOrWhiteSpace(dose.getLocation())) {
            locationText.setText(dose.getLocation());
        } else {
            locationLabel.setVisibility(GONE);
            locationText.setVisibility(GONE);
        }
    }

    /**
     * Package-private so a subclass in this package can supply another layout. It is called from
     * the constructor, so an override runs before any subclass fields are set.
     */
    int getLayoutId() {
        return R.layout.covid_status_vaccine_dose_subtext;
    }
}
