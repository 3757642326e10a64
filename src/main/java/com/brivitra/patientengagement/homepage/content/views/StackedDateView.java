package com.brivitra.patientengagement.homepage.content.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;

/**
 * A date drawn as month over day, with the year under them when it is needed.
 */
public class StackedDateView extends LinearLayout {

    public StackedDateView(Context context) {
        super(context);
    }

    public StackedDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The year is shown when it is forced or when the date falls in another year than today.
     */
    public static boolean shouldShowYear(Date date, boolean forceYear) {
        if (forceYear) {
            return true;
        }
        if (date == null) {
            return false;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        return then.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR);
    }
}
