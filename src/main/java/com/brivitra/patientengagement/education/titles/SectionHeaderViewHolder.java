/*
 * Wraps a section-header TextView and colours it once, at creation, with the theme's branded
 * header text colour; setHeaderText only swaps the string resource, so recycled headers keep that
 * colour.
 */
package com.brivitra.patientengagement.education.titles;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;

class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
    private final TextView headerView;

    SectionHeaderViewHolder(TextView textView, IPETheme theme) {
        super(textView);
        this.headerView = textView;
        textView.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
    }

    void setHeaderText(int headerId) {
        headerView.setText(headerId);
    }
}
