package epic.mychart.android.library.common.viewmodels;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The month, day and weekday of a date, as the date tile of a list row shows them, in the date's
 * time zone (the device's when none is given).
 */
public class DateViewModel {
    private final Date mDate;
    private final TimeZone mTimeZone;

    public DateViewModel(Date date, TimeZone timeZone) {
        mDate = date;
        mTimeZone = timeZone;
    }

    public String getMonthText() {
        return format("MMM").toUpperCase(Locale.getDefault());
    }

    public String getDayText() {
        return format("d");
    }

    public String getWeekdayText() {
        return format("EEE");
    }

    private String format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (mTimeZone != null) {
            format.setTimeZone(mTimeZone);
        }
        return format.format(mDate);
    }
}
