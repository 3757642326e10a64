/*
 * Keeps a DatePicker inside the builder's bounds: each change becomes a midnight calendar in the
 * selected date's zone, out-of-range picks are snapped back to the nearer bound, and only in-range
 * dates reach the builder's listener.
 */
package com.brivitra.patientengagement.todo.shared;

import android.widget.DatePicker;

import com.brivitra.patientengagement.core.utilities.LocaleUtil;

import java.util.Calendar;

class DatePickerChangeListener implements DatePicker.OnDateChangedListener {
    final DatePickerDialogBuilder dialog;

    DatePickerChangeListener(DatePickerDialogBuilder dialog){
        this.dialog = dialog;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar newSelectedDate = Calendar.getInstance(dialog.selectedDate.getTimeZone(), LocaleUtil.getFormatterLocale());
        // Clearing drops the time of day, so a pick on the max day at 00:00 stays before maxDate,
        // which ends at 23:59:59.999.
        newSelectedDate.clear();
        newSelectedDate.set(year, monthOfYear, dayOfMonth);

        if (!dialog.isAfterMinDate(newSelectedDate)) {
            // Out-of-range picks are reset on the picker and not forwarded, so the outer listener
            // only sees dates within range.
            view.updateDate(dialog.minDate.get(Calendar.YEAR), dialog.minDate.get(Calendar.MONTH), dialog.minDate.get(Calendar.DAY_OF_MONTH));
        } else {
            if (!dialog.isBeforeMaxDate(newSelectedDate)) {
                view.updateDate(dialog.maxDate.get(Calendar.YEAR), dialog.maxDate.get(Calendar.MONTH), dialog.maxDate.get(Calendar.DAY_OF_MONTH));
            } else {
                //Valid date range
                if (dialog.dateChangedListener != null) {
                    dialog.dateChangedListener.onDateChanged(view, year, monthOfYear, dayOfMonth);
                }
            }
        }
    }
}
