package com.brivitra.patientengagement.happeningsoon.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.happeningsoon.R;

/**
 * Title of a section of an event's details, in the organisation's tint colour where it has a theme.
 */
public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {

    private final TextView mTitleView;

    public SectionHeaderViewHolder(View itemView) {
        super(itemView);
        mTitleView = itemView.findViewById(R.id.event_details_section_header_title);
    }

    public void bind(String title, IPETheme theme) {
        mTitleView.setText(title);
        if (theme != null) {
            mTitleView.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
    }
}
