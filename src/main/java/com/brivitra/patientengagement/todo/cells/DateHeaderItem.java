/*
 * Wraps a date as a To-Do list header item and turns any date into its display text: the localized
 * word for today or tomorrow when DateUtil matches, otherwise a medium month-date-year string.
 */
package com.brivitra.patientengagement.todo.cells;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.ListItem;

import java.util.Date;

/**
 * ListItem class for the date headers in the To-Do
 */

public class DateHeaderItem implements ListItem {

    private final Date date;

    private DateHeaderItem(Date date) {
        this.date = date;
    }
    public static DateHeaderItem of(Date date) {
        return new DateHeaderItem(date);
    }

    @Override
    public boolean isSameItem(ListItem other) {
        // Returns false for every other item, including another header with the same date, so no
        // header is ever matched as the same item.
        return false;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Static, so callers can label a date without building an item; today is checked before
     * tomorrow.
     */
    public static String getDisplayDate(final Context context, Date date) {
        if (DateUtil.isToday(date)) {
            return context.getString(R.string.wp_today);
        }

        if (DateUtil.isTomorrow(date)) {
            return context.getString(R.string.wp_tomorrow);
        }

        return DateUtil.getDateString(date, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
    }
}
