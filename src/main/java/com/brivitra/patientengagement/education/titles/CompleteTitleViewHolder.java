package com.brivitra.patientengagement.education.titles;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.models.EducationTitle;

/**
 * A completed title: the incomplete row plus the completion date and a check mark in the branded
 * tint colour.
 */
class CompleteTitleViewHolder extends IncompleteTitleViewHolder {
    private final TextView completedDateLabel;

    CompleteTitleViewHolder(@NonNull View view, IPETheme theme) {
        super(view);
        this.completedDateLabel = view.findViewById(R.id.completed_date_label);
        ImageView checkMark = view.findViewById(R.id.completed_check_mark);
        if (checkMark != null && theme != null) {
            checkMark.setColorFilter(theme.getBrandedColor(view.getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
    }

    @Override
    void bind(EducationTitle title, EducationTitlesAdapter.OnTitleClickListener clickListener) {
        super.bind(title, clickListener);
        if (completedDateLabel != null) {
            String dateString = DateUtil.getDateString(title.getCompletedDate(), DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR);
            completedDateLabel.setText(itemView.getContext().getString(R.string.wp_education_title_completed_date_label, dateString));
        }
    }
}
