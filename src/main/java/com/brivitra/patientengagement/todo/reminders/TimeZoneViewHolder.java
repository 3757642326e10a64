/*
 * Holds one row of the time zone list: bind fills its texts from a TimeZoneInfo, picks the section
 * header the row shows and places the checkmark, and a tap forwards the bound zone to the
 * fragment's selectTimeZone. Header and checkmark colours come from the current organization's
 * theme once, at construction. The adapter computes which position starts the other-zones section
 * and passes it as isHeaderRow; the current and selected headers are chosen here from the zone's
 * own flags.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;

/**
 * View holder for the time zone list row.
 */
public class TimeZoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    private TimeZoneSelectionFragment fragment;
    private final TextView cityNameView;
    private final TextView standardNameView;
    private final TextView headerView;
    private final TextView offsetView;
    private ImageView checkmarkView;
    private final View rowView;
    /**
     * The zone bound last; onClick passes it to the fragment, so it stays null until bind runs.
     */
    private TimeZoneInfo timeZone;

    public TimeZoneViewHolder(View view, TimeZoneSelectionFragment fragment) {
        super(view);
        this.fragment = fragment;
        view.setOnClickListener(this);

        rowView = view;
        cityNameView = (TextView) view.findViewById(R.id.wp_time_zone_city_name_textview);
        standardNameView = (TextView) view.findViewById(R.id.wp_time_zone_standard_name_textview);
        offsetView = (TextView)view.findViewById(R.id.wp_time_zone_offset_textview);
        checkmarkView = (ImageView)view.findViewById(R.id.wp_time_zone_checkmark_imageView);
        headerView = (TextView)view.findViewById(R.id.wp_time_zone_row_header);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        headerView.setTextColor(theme.getBrandedColor(view.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        headerView.setBackgroundColor(theme.getBrandedColor(view.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

        checkmarkView.setColorFilter(theme.getBrandedColor(view.getContext(), IPETheme.BrandedColor.TINT_COLOR));

    }

    /**
     * Binds the view holder with its information.
     * @param timeZone The time zone info for the list row.
     * @param isHeaderRow If the row is the header row, true, otherwise false.
     */
    public void bind(TimeZoneInfo timeZone, boolean isHeaderRow) {
        // Holders are recycled, so the header is made visible again on every bind before the
        // branches decide its text or hide it.
        headerView.setVisibility(View.VISIBLE);

        // The device default header wins whether or not the zone is also selected, so the first
        // two branches show the same text.
        if(timeZone.isDeviceDefault() && timeZone.isSelected()) {
            headerView.setText(R.string.wp_todo_timezonelist_header_current);
        } else if(timeZone.isDeviceDefault() && !timeZone.isSelected()) {
            headerView.setText(R.string.wp_todo_timezonelist_header_current);
        } else if (!timeZone.isDeviceDefault() && timeZone.isSelected()) {
            // A proxy viewer sees the selected header formatted with the patient's nickname;
            // otherwise the plain selected header is used.
            if(this.fragment.getPatientContext().isPatientProxy()) {
                Context context = fragment.getContext();
                String string = String.format(context.getString(R.string.wp_todo_timezonelist_header_selected_subject), fragment.getPatientContext().getPatient().getNickname());
                headerView.setText(string);
            } else {
                headerView.setText(R.string.wp_todo_timezonelist_header_selected);
            }
        } else if(isHeaderRow) {
            headerView.setText(R.string.wp_todo_timezonelist_header_other);
        } else {
            headerView.setVisibility(View.GONE);
        }

        this.timeZone = timeZone;
        cityNameView.setText(timeZone.getCityName());
        String standardName = timeZone.getStandardName();
        String offsetText = timeZone.getOffsetText();
        offsetView.setText(offsetText);
        // When the standard name only repeats the offset text, ignoring case, it is hidden so the
        // row does not show it twice.
        if(standardName.equalsIgnoreCase(offsetText)){
            standardNameView.setVisibility(View.GONE);
        } else {
            standardNameView.setVisibility(View.VISIBLE);
            standardNameView.setText(standardName);
        }

        // Reset on every bind so a recycled row does not keep a checkmark; it is shown only on the
        // row equal to the fragment's selected zone.
        checkmarkView.setVisibility(View.GONE);
        //show which one is selected
        TimeZoneInfo selectedTimeZone = fragment.getSelectedTimeZone();
        if(selectedTimeZone != null) {
            if(this.timeZone.equals(fragment.getSelectedTimeZone())) {
                checkmarkView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        rowView.setEnabled(false);//prevent double-tap from calling this twice
        fragment.selectTimeZone(timeZone);
    }
}
