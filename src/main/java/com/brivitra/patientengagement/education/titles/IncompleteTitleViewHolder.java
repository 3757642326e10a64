/*
 * Holds the views of one incomplete-title row and fills them in bind: the title text, the assigned
 * date (long month-date-year form inside a formatted string resource) and a click handler that
 * reports the title. Each view is looked up once in the constructor, and bind skips any view the
 * layout lacks. When clickListener is null, no handler is set, so a recycled view keeps the
 * handler from its earlier bind.
 */
package com.brivitra.patientengagement.education.titles;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.models.EducationTitle;

class IncompleteTitleViewHolder extends RecyclerView.ViewHolder {
    private TextView titleLabel;
    private TextView assignedDateLabel;

    IncompleteTitleViewHolder(@NonNull View view) {
        super(view);
        this.titleLabel = view.findViewById(R.id.title_label);
        this.assignedDateLabel = view.findViewById(R.id.assigned_date_label);
    }

    void bind(EducationTitle title, EducationTitlesAdapter.OnTitleClickListener clickListener) {
        Context context = itemView.getContext();
        if (titleLabel != null) {
            titleLabel.setText(title.getTitle());
        }
        if (assignedDateLabel != null) {
            String dateString = DateUtil.getDateString(title.getAssignedDate(), DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR);
            assignedDateLabel.setText(context.getString(R.string.wp_education_title_assigned_date_label, dateString));
        }
        if (clickListener != null) {
            itemView.setOnClickListener(new TitleClickListener(this, clickListener, title));
        }
    }
}
