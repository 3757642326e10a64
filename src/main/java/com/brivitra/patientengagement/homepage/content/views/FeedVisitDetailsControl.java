package com.brivitra.patientengagement.homepage.content.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.VisitDisplayDetails;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The date and time of a visit on a feed cell; the year is shown when it is not this year's, or
 * when the cell forces it.
 */
public class FeedVisitDetailsControl extends LinearLayout {

    public FeedVisitDetailsControl(Context context) {
        super(context);
    }

    public FeedVisitDetailsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedVisitDetailsControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAppointment(VisitDisplayDetails visit) {
        showVisit(visit, false);
    }

    public void setVisitDetails(VisitDisplayDetails visit) {
        setAppointment(visit);
    }

    public void setAppointmentWithYear(VisitDisplayDetails visit) {
        showVisit(visit, true);
    }

    private void showVisit(VisitDisplayDetails visit, boolean forceYear) {
        Date date = visit.getDate();
        TextView dateView = findViewById(R.id.wp_visit_date);
        TextView timeView = findViewById(R.id.wp_visit_time);
        if (date == null) {
            dateView.setText(null);
            timeView.setText(null);
            return;
        }
        String datePattern = StackedDateView.shouldShowYear(date, forceYear) ? "MMM d, yyyy" : "MMM d";
        dateView.setText(new SimpleDateFormat(datePattern, Locale.getDefault()).format(date));
        timeView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(date));
    }

    public void setVerticalDateStackTextColor(int color) {
        ((TextView) findViewById(R.id.wp_visit_date)).setTextColor(color);
    }

    public void setTimeTextColor(int color) {
        ((TextView) findViewById(R.id.wp_visit_time)).setTextColor(color);
    }
}
