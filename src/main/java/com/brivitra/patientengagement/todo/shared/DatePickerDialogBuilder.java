/*
 * AlertDialog builder whose create() inflates a date-picker layout, starts it at selectedDate and
 * applies the optional min and max bounds; DatePickerChangeListener reads the package-private
 * fields to clamp picks and forward them to dateChangedListener. setSelectedDate must be called
 * before create(), and bounds set after create() do not reach a picker already built.
 */
package com.brivitra.patientengagement.todo.shared;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.todo.R;

import java.util.Calendar;

public class DatePickerDialogBuilder extends AlertDialog.Builder {

    Calendar selectedDate;
    Calendar minDate;
    Calendar maxDate;

    DatePicker.OnDateChangedListener dateChangedListener;

    public DatePickerDialogBuilder(Context context) {
        super(context);
    }

    public void setDateChangedListener(DatePicker.OnDateChangedListener dateChangedListener) {
        this.dateChangedListener = dateChangedListener;
    }

    /**
     * True when no minimum is set or the calendar is not earlier than minDate, so an equal instant
     * counts as in range.
     */
    protected boolean isAfterMinDate(Calendar calendar) {
        if (minDate != null) {
            return !minDate.after(calendar);
        }
        return true;
    }

    /**
     * Same inclusive rule against maxDate, and true when no maximum is set.
     */
    protected boolean isBeforeMaxDate(Calendar calendar) {
        if (maxDate != null) {
            return !maxDate.before(calendar);
        }
        return true;
    }

    /**
     * Keeps the caller's Calendar by reference; create() reads only its date fields and the change
     * listener only its time zone.
     */
    public void setSelectedDate(Calendar calendar) {
        selectedDate = calendar;
    }

    @Override
    public AlertDialog create() {
        AlertDialog mDialog = super.create();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final FrameLayout frameLayout = new FrameLayout(getContext());

        // Inflating against a throwaway FrameLayout with attachToRoot false lets the root layout
        // parameters resolve without attaching the view anywhere.
        View layout = inflater.inflate(R.layout.wp_date_picker_dialog, frameLayout, false);

        mDialog.setView(layout);

        DatePicker datePicker = (DatePicker) layout.findViewById(R.id.wp_datepickerdialog_datepicker);
        // Throws a NullPointerException if setSelectedDate was never called.
        datePicker.init(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH), new DatePickerChangeListener(this));

        // Below API 22 the side calendar view is hidden, leaving only the spinners.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            datePicker.setCalendarViewShown(false);
        }

        // Bounds go to the picker as epoch milliseconds; min is midnight and max the last
        // millisecond of its day, so both end days stay fully selectable.
        if (minDate != null) {
            datePicker.setMinDate(minDate.getTimeInMillis());
        }

        if (maxDate != null) {
            datePicker.setMaxDate(maxDate.getTimeInMillis());
        }

        return mDialog;
    }

    /**
     * Normalizes to the last millisecond of the given day in the given calendar's zone: 14:30 on
     * day D becomes midnight of D+1 minus 1 ms, that is 23:59:59.999 on D. Null clears the bound.
     */
    public void setMaxDate(Calendar calendar) {

        if (calendar != null) {
            this.maxDate = Calendar.getInstance(calendar.getTimeZone(), LocaleUtil.getFormatterLocale());
            this.maxDate.clear();
            this.maxDate.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            this.maxDate.add(Calendar.DAY_OF_MONTH, 1);
            this.maxDate.add(Calendar.MILLISECOND, -1);
        } else {
            maxDate = null;
        }
    }

    /**
     * Normalizes to 00:00:00.000 of the given day in that calendar's zone, copying only year,
     * month and day; null clears the bound.
     */
    public void setMinDate(Calendar calendar) {
        if (calendar != null) {
            this.minDate = Calendar.getInstance(calendar.getTimeZone(), LocaleUtil.getFormatterLocale());
            this.minDate.clear();
            this.minDate.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            minDate = null;
        }
    }
}
